package com.zalralix.family;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;

import org.jivesoftware.smack.util.StringUtils;

public class NotificationHelper {

    private static int nextNotificationId = 100;

    private static int maxRetries = 6;

    NotificationManager notificationManager;

    private static NotificationHelper instance;

    private Context context;

    private NotificationHelper() {
        context = FamilyApplication.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper();
            }
            return instance;
        }
    }

    public final void notifyInvite(String fromUser) {
        Log.e("NotificationMgr", "notifyInvite");
        Context context = FamilyApplication.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MainActivity.targetTabExtra, 0);
        String description = context.getResources().getString(R.string.family_invite_noti_content);
        description = String.format(description, fromUser);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.chat_noti_title))
                .setContentText(description).setSmallIcon(R.drawable.remote_icon).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Uri uri = Uri.parse("android.resource://"
                + FamilyApplication.getInstance().getApplicationContext().getPackageName()
                + "/2131034113");
        builder.setSound(uri, AudioManager.STREAM_MUSIC);

        notificationManager.notify(3, builder.getNotification());
    }

    public final void notifyGalleryMsg() {
        Log.e("NotificationMgr", "notifyGalleryMsg");
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 3 * 1000);
        }
        XmppManager.refreshNotifications();
    }
    
	public final void notifyUnsubscribed(String name) {
		Log.e("NotificationMgr", "notifyUnsubscribed");
		Context context = FamilyApplication.getInstance()
				.getApplicationContext();
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MainActivity.targetTabExtra, 0);
		String description = context.getResources().getString(
				R.string.family_unsubscribe_noti_content);
		description = String.format(description, name);

		Notification.Builder builder = new Notification.Builder(context);
		builder
				.setWhen(System.currentTimeMillis())
				.setContentTitle(context.getString(R.string.chat_noti_title))
				.setContentText(description).setSmallIcon(R.drawable.remote_icon)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		Uri uri = Uri
				.parse("android.resource://"
						+ FamilyApplication.getInstance()
								.getApplicationContext().getPackageName()
						+ "/2131034113");
		builder.setSound(uri, AudioManager.STREAM_MUSIC);

		notificationManager.notify(5, builder.getNotification());
	}

    public final void cancelGalleryNotification() {
        handler.removeMessages(1);

        notificationManager.cancel(1);

        XmppManager.refreshNotifications();
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int count = SnsProviderHelper.getUnreadShareMsgCount();
                    Log.e("NotificationMgr",
                            "realNotify: count=" + count);
                    if (count != 0) {
                        Context context = FamilyApplication.getInstance().getApplicationContext();
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!FamilyApplication.isZalralixBrand) {
                            intent.putExtra(MainActivity.targetTabExtra, 1);
                        } else {
                            intent.putExtra(MainActivity.targetTabExtra, 0);

                        }

                        Notification.Builder builder = new Notification.Builder(context);
                        builder
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(context.getString(R.string.notification_title))
                                .setContentText(context.getString(R.string.notification_content))
                                .setSmallIcon(R.drawable.remote_icon).setAutoCancel(false)
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        if (AppPreferences.isNotifySoundOn()) {

                        	Uri uri = Uri
									.parse("android.resource://"
											+ FamilyApplication
													.getInstance()
													.getApplicationContext()
													.getPackageName()
											+ "/2131034113");

                            builder.setSound(uri, AudioManager.STREAM_MUSIC);

                        }
                        notificationManager.notify(1, builder.getNotification());

                    }
                    break;
            }
        }
    };
    public static String touchUser = null;

    public final void playTouchNotification() {
        Log.e("NotificationMgr", "playTouchNotification");
        if (FamilyApplication.isZalralixBrand && touchUser != null && FamilyApplication.touchNotifyEnabled) {
            String from = null;
            Buddy buddy = BuddyManager.getInstance().getBuddy(touchUser);
            if (buddy != null) {
                from = buddy.getDisplayName();
            } else {
                from = StringUtils.parseName(touchUser);
            }

            Context context = FamilyApplication.getInstance().getApplicationContext();
            String text = context.getResources().getString(R.string.s_statusbar_text);
            text = String.format(text, from);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.s_statusbar_animation_layout);
            remoteViews.setTextViewText(R.id.touchStatusText, text);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.remote_icon).setAutoCancel(false)
                    .setTicker(text, remoteViews);
            Log.e("NotificationMgr", "notify");
            Notification notification = builder.getNotification();
            notification.flags = 512;
            notification.flags |= 0x400;
            notificationManager.notify(nextNotificationId, notification);
            nextNotificationId++;
            touchUser = null;
        }
    }

    /*
     * cancels the invite notification
     */
    public final void cancelInviteNotification() {
        notificationManager.cancel(3);
    }
}
