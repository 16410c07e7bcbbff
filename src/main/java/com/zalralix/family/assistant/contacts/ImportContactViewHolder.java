/*
 * Holds the name, number, avatar and checkbox views of one import list row, so the adapter can
 * rebind a recycled row without looking them up again.
 */
package com.zalralix.family.assistant.contacts;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ImportContactViewHolder {

  public TextView nameView;
  public TextView numberView;
  public ImageView avatarView;
  public CheckBox checkBox;
  final ImportContactsAdapter owner;

  ImportContactViewHolder(ImportContactsAdapter owner) {
    this.owner = owner;
  }

}
