package com.zalralix.family.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppManager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	private static boolean toasted(Activity activity, int text) {
		return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Nick name, avatar and birthday go to my vCard, show on my profile page and reach a family member. */
	@Test
	public void editMyInfo() throws Exception {
		Phone.registerHost(Phone.app());
		String me = AccountHelper.normalizeAccount(Phone.signIn());
		XMPPTCPConnection peer = Phone.peer();
		FamilyMemberAddTest.acceptInvites(peer);
		XmppManager.addBuddy(StringUtils.parseBareAddress(peer.getUser()));
		assertTrue(Phone.waitFor(() -> FamilyMemberAddTest.family(peer, me), 15));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		android.view.View profile = main.findViewById(R.id.personal_setting);
		profile.performClick();
		MyInfoActivity info = (MyInfoActivity) Phone.next();

		File png = new File(Phone.app().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		info.findViewById(R.id.rl_avatar).performClick();
		Intent pick = shadowOf(Phone.app()).getNextStartedActivity();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(Phone.waitFor(() -> toasted(info, R.string.update_succ_avatar), 15));

		info.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1948, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.waitFor(() -> toasted(info, R.string.update_succ_date), 15));
		assertEquals("1948-05-06", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());

		info.findViewById(R.id.rl_nick).performClick();
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) ((FrameLayout) nick.findViewById(R.id.alertContent)).getChildAt(0)).setText("Grandpa Li");
		nick.findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(info::isFinishing, 15));
		assertTrue(toasted(info, R.string.update_succ_name));

		assertEquals("Grandpa Li", ((TextView) profile.findViewById(R.id.name)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) profile.findViewById(R.id.icon)).getDrawable()).getBitmap());

		VCard seen = new VCard();
		seen.load(peer, me);
		assertEquals("Grandpa Li", seen.getNickName());
		assertEquals("1948-05-06", seen.getOrganization());
		assertArrayEquals(Files.readAllBytes(png.toPath()), seen.getAvatar());
		peer.disconnect();

		// sign out: after the question, the account is gone, the session ended and the app's screens close
		profile.performClick();
		MyInfoActivity again = (MyInfoActivity) Phone.next();
		again.findViewById(R.id.logout_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		Phone.idle(300);
		assertNull(AppPreferences.getAccountName());
		assertTrue(Phone.waitFor(() -> !XmppManager.getConnection().isConnected(), 15));
		assertTrue(main.isFinishing() && again.isFinishing());
	}
}
