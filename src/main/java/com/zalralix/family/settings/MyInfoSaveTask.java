/*
 * Saves one profile change off the UI thread and reports the result. doInBackground takes a
 * request code (1 avatar, 2 nickname, 3 birthday), reads the new value from the activity's fields
 * and passes it to AvatarStore. onPostExecute dismisses the progress dialog, refreshes the
 * matching view from AvatarStore and shows a toast; a nickname success also closes the activity.
 */
package com.zalralix.family.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalralix.family.R;
import com.zalralix.family.xmpp.AvatarStore;

final class MyInfoSaveTask extends AsyncTask
{
	final MyInfoActivity activity; 

    MyInfoSaveTask(MyInfoActivity activity)
    {
    	  this.activity = activity;
    }

    // returns the request type on success, -1 on failure, 0 for an unknown request
    protected final Object doInBackground(Object aobj[])
    {
        // The arguments array must be an Integer[] whose first element is the request code.
        Integer requests[] = (Integer[])aobj;
        Integer result;
        if(requests[0].intValue() == 2)
        {
            MyInfoActivity.log("set nick name");
            // Zero from AvatarStore means success, so a nonzero result maps to -1 and zero maps to
            // 2.
            result = AvatarStore.setNickName(this.activity.nickName) != 0 ? -1 : 2;
        }
        else
        if(requests[0].intValue() == 1)
        {
            MyInfoActivity.log("set avatar");
            result = AvatarStore.setAvatar(this.activity.avatarPath) == 0 ? 1 : -1;
        }
        else
        if(requests[0].intValue() == 3)
        {
            MyInfoActivity.log("set birthday");
            result = AvatarStore.setBirthday(this.activity.birthday) == 0 ? 3 : -1;
        }
        else        
            result = Integer.valueOf(0);
        
        return result;
    }

    protected final void onCancelled()
    {}

    protected final void onPostExecute(Object obj)
    {
        Integer result = (Integer)obj;
        MyInfoActivity.dismissProgress(activity);
        int messageId;
        if(result.intValue() == 2)
        {
            messageId = R.string.update_succ_name;
            activity.nameView.setText(AvatarStore.getNickName());
            // Only a nickname change closes the screen; avatar and birthday changes stay on it.
            activity.finish();
        }
        else
        if(result.intValue() == 1)
        {
            messageId = R.string.update_succ_avatar;
            activity.avatarView.setImageBitmap(AvatarStore.getSelfAvatar());
        }
            else
        if(result.intValue() == 3)
        {
            messageId = R.string.update_succ_date;
            activity.birthdayView.setText(AvatarStore.getBirthday());
        }         
        else
        {
            // Both -1 and 0 end up here.
            messageId = R.string.update_failed;
        }
        
        Toast.makeText(activity.context, messageId, Toast.LENGTH_SHORT).show();
    }

    protected final void onPreExecute()
    {}

    protected final void onProgressUpdate(Object aobj[])
    {}

}
