package com.zalralix.family.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/** Sign-in brings the session up and hides the bar; a dropped connection shows "connection error" and comes back. */
	@Test
	public void sessionComesUpDropsAndReconnects() throws Exception {
		Phone.registerHost(Phone.app());
		Phone.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = main.findViewById(R.id.myNetworkStatus);
		assertEquals(View.GONE, bar.getVisibility());

		// what the bar says each time the state changes (the activity's handler runs first)
		List<String> shown = new ArrayList<>();
		XmppManager.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				shown.add(bar.getVisibility() == View.VISIBLE
						? ((TextView) main.findViewById(R.id.myNetworkText)).getText().toString() : "");
			}
		}, 0);
		// the server goes away: the bar says so while Smack retries in vain
		Path pid = Paths.get(System.getProperty("stubs.run"), "prosody.pid");
		new ProcessBuilder("kill", new String(Files.readAllBytes(pid)).trim()).start().waitFor();
		try {
			assertTrue(Phone.waitFor(() -> shown.contains(main.getString(R.string.connection_error)), 30));
		} finally {
			new ProcessBuilder("stubs/start").inheritIO().start().waitFor();
		}
		assertTrue(Phone.waitFor(() -> XmppManager.getConnectionState() == 4, 60));
		Phone.idle(300);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
