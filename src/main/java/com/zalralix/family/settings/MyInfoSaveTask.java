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
        Integer ainteger[] = (Integer[])aobj;
        Integer integer;
        if(ainteger[0].intValue() == 2)
        {
            MyInfoActivity.log("set nick name");
            integer = AvatarStore.setNickName(this.activity.nickName) != 0 ? -1 : 2;
        }
        else
        if(ainteger[0].intValue() == 1)
        {
            MyInfoActivity.log("set avatar");
            integer = AvatarStore.setAvatar(this.activity.avatarPath) == 0 ? 1 : -1;
        }
        else
        if(ainteger[0].intValue() == 3)
        {
            MyInfoActivity.log("set birthday");
            integer = AvatarStore.setBirthday(this.activity.birthday) == 0 ? 3 : -1;
        }
        else        
            integer = Integer.valueOf(0);
        
        return integer;
    }

    protected final void onCancelled()
    {}

    protected final void onPostExecute(Object obj)
    {
        Integer integer = (Integer)obj;
        MyInfoActivity.dismissProgress(activity);
        int i;
        if(integer.intValue() == 2)
        {
            i = R.string.update_succ_name;
            activity.nameView.setText(AvatarStore.getNickName());
            activity.finish();
        }
        else
        if(integer.intValue() == 1)
        {
            i = R.string.update_succ_avatar;
            activity.avatarView.setImageBitmap(AvatarStore.getSelfAvatar());
        }
            else
        if(integer.intValue() == 3)
        {
            i = R.string.update_succ_date;
            activity.birthdayView.setText(AvatarStore.getBirthday());
        }         
        else
        {
            i = R.string.update_failed;
        }
        
        Toast.makeText(activity.context, i, 0).show();
    }

    protected final void onPreExecute()
    {}

    protected final void onProgressUpdate(Object aobj[])
    {}

}
