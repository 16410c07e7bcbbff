package com.zalralix.family.assistant.provider;

import android.text.TextUtils;

import com.zalralix.family.account.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public final class SelectionBuilder {
  
  public StringBuilder selection = new StringBuilder();
  public List selectionArgs = new ArrayList();

  public SelectionBuilder() {
    String family_account = AppPreferences.getAccountName();
    if(!TextUtils.isEmpty(family_account)) {
    	selection.append("(uid=?)");
    	selectionArgs.add(family_account);
    }
  }

  public final void addClause(String additionalClause, Object... additionalArgs) {
    if (additionalClause != null && !additionalClause.isEmpty()) {
      if (selection.length() != 0) {
        selection.append(" AND ");
      }
      selection.append("(");
      selection.append(additionalClause);
      selection.append(")");
      if (additionalArgs != null) {
        for (Object object : additionalArgs) {
          selectionArgs.add(object.toString());
        }

      }
    }
  }

  public final String[] getSelectionArgs() {
    String args[] = new String[selectionArgs.size()];
    selectionArgs.toArray(args);
    return args;
  }
}
