/*
 * Saves one edit of a family member's mark off the UI thread, then updates the calling
 * FamilyMemberEditActivity on the UI thread. The task gets a single Integer code: 1 stores the
 * activity's newMarkAvatar, 2 stores newMarkName, and 3 clears the custom avatar. Each change goes
 * both to the in-memory member and through FamilyContract. doInBackground returns that code, or 0
 * for any other, and onPostExecute turns it into a toast, refreshes the avatar view and dismisses
 * the activity's progress dialog.
 */
package com.zalralix.family.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalralix.family.R;
import com.zalralix.family.provider.FamilyContract;

/**
 * Asynchronous task for saving family's information like display name or avatar
 * into database.
 */
final class FamilyMemberSaveTask extends AsyncTask {

    final FamilyMemberEditActivity activity;

    FamilyMemberSaveTask(FamilyMemberEditActivity familymemberedit) {
        activity = familymemberedit;
    }

    protected final Object doInBackground(Object aobj[]) {
        Integer result = Integer.valueOf(0);
        // The params array must be an Integer[], so the task is executed with Integer arguments;
        // only index 0 is read.
        int state = ((Integer[]) aobj)[0].intValue();
        if (state == 2) {
            FamilyMemberEditActivity.log("mark family  name");
            activity.member.markName = activity.newMarkName;
            FamilyContract.updateMarkInfo(activity.memberId,activity.newMarkName, null);
            result = Integer.valueOf(2);
        } else if (state == 1) {
            FamilyMemberEditActivity.log("mark family avatar");
            activity.member.setCustomAvatar(activity.newMarkAvatar);
            FamilyContract.updateMarkInfo(activity.memberId,null, activity.newMarkAvatar);
            result = Integer.valueOf(state);
        } else if (state == 3) {
            // reset and save default avatar
            FamilyMemberEditActivity.log("delete family avatar mark");
            activity.member.customAvatar = null;
            FamilyContract.clearAvatar(activity.memberId);
            result = Integer.valueOf(3);
        }
        // The result stays 0 for an unknown code such as 4, which onPostExecute reports as
        // update_failed.
        return result;
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        int messageId = R.string.mark_name_succ;
        int result = ((Integer) obj).intValue();
        activity.dismissProgressDialog();
        if (result == 2) {
            Toast.makeText(activity.context, R.string.mark_name_succ,Toast.LENGTH_SHORT).show();
            // A name change closes the editor after its toast; the other results keep the screen
            // open.
            activity.finish();
        } else if (result == 1) {
            messageId = R.string.mark_avatar_succ;
        } else if (result == 3) {
            messageId = R.string.del_succ;
        } else {
            messageId = R.string.update_failed;
        }
        // This runs for every result, so the view shows the saved bitmap, or the default drawable
        // once code 3 has cleared it.
        if (activity.member.customAvatar != null) {
            activity.avatarView.setImageBitmap(activity.member.customAvatar);
        } else {
            activity.avatarView.setImageResource(R.drawable.big_default_avatar);
        }
        Toast.makeText(activity.context, messageId, Toast.LENGTH_SHORT).show();
    }

    protected final void onPreExecute() {
    }

    protected final void onProgressUpdate(Object aobj[]) {
    }

}
