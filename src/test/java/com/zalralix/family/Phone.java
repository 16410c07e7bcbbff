package com.zalralix.family;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.service.binder.GeoService;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The phone the app runs on under Robolectric: its host services, the user's hands, and the account server. */
public final class Phone {

	private Phone() {
	}

	/** Registers the phone's own parts that are not this app: its memory card, vendor services, contacts, media, the remote-desktop app. */
	public static void registerHost(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Robolectric.setupContentProvider(host.ContactsProvider.class, host.ContactsProvider.AUTHORITY);
		Robolectric.setupContentProvider(host.MediaScanner.class, MediaStore.AUTHORITY);
		bind(app, host.FamilyService.ACTION, "com.zalralix.familyservice", host.FamilyService.class);
		bind(app, host.CdGeoService.ACTION, GeoService.PACKAGE, host.CdGeoService.class);
		PackageInfo rdp = new PackageInfo();
		rdp.packageName = host.RdpRemoteCareService.PACKAGE;
		rdp.versionCode = 10;
		rdp.versionName = "1.0";
		rdp.applicationInfo = new ApplicationInfo();
		rdp.applicationInfo.packageName = rdp.packageName;
		rdp.applicationInfo.sourceDir = app.getDir("host", 0) + "/" + rdp.packageName + ".apk";
		rdp.applicationInfo.publicSourceDir = rdp.applicationInfo.sourceDir;
		shadowOf(app.getPackageManager()).installPackage(rdp);
		ServiceInfo service = new ServiceInfo();
		service.packageName = rdp.packageName;
		service.name = host.RdpRemoteCareService.class.getName();
		shadowOf(app.getPackageManager()).addOrUpdateService(service);
	}

	private static void bind(Application app, String action, String pkg, Class<? extends android.app.Service> c) {
		Intent intent = new Intent(action).setPackage(pkg);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(pkg, c.getName()), Robolectric.setupService(c).onBind(intent));
	}

	/** Lets the main looper run (and its clock move) until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				if (condition.call()) {
					return true;
				}
				Thread.sleep(50);
			}
			return condition.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void idle(int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts the activity that the last one started, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Follows the activities each screen starts until one stays. */
	public static Activity follow(Activity activity) {
		for (int i = 0; i < 10; i++) {
			idle(2000);
			Activity next = next();
			if (next == null) {
				return activity;
			}
			activity = next;
		}
		return activity;
	}

	/** Whether the user sees the view: laid out with a height, and within its window's height. */
	public static boolean onScreen(View view) {
		idle(200);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
	}

	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName());
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	// ---- the account server, as another phone or a finished sign-in sees it

	public static JSONObject uc(String op, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://service2.example/v1/uc/" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** A member's phone puts a file in the upload store as its app does (upload token, then the upload); returns its URL. */
	public static String upload(byte[] file) throws Exception {
		String ticket = register(newNumber(), "pw").getString("ticket");
		HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/v1/uc/app/token").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"appname\":\"com.zalralix.netdisk\",\"ticket\":\"" + ticket + "\"}").getBytes("UTF-8"));
		}
		JSONObject token;
		try (InputStream in = c.getInputStream()) {
			token = new JSONObject(new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("body"));
		}
		c = (HttpURLConnection) new URL("https://service.example/v1/uc/app/upload/" + token.getString("key")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "image/jpeg");
		c.setRequestProperty("Authorization", "UpToken " + token.getString("token"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(file);
		}
		if (c.getResponseCode() != 200) {
			throw new AssertionError("upload refused: " + c.getResponseCode());
		}
		return token.getString("downloadurl");
	}

	/** The verification code the account server last "sent" to this user. */
	public static String sentCode(String user) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubs.run"), "account.log"));
		Pattern p = Pattern.compile("to " + Pattern.quote(user) + " .*verification code (\\d+)");
		String code = null;
		for (String line : lines) {
			Matcher m = p.matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** A fresh mobile number no earlier run has used. */
	public static String newNumber() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Registers the number on the account server; returns {ticket, caredearid}. */
	public static JSONObject register(String mobile, String password) throws Exception {
		uc("userRegister", "{\"regtype\":\"1\",\"user\":\"" + mobile + "\",\"source\":\"8\",\"password\":\"\"}");
		JSONObject r = uc("userRegister2", "{\"regtype\":\"1\",\"actcode\":\"" + sentCode(mobile) + "\",\"user\":\""
				+ mobile + "\",\"password\":\"" + password + "\",\"sessionid\":\"peer\"}");
		return new JSONObject(r.getString("body"));
	}

	/** This phone signed in as a new user, with its XMPP session up. */
	public static String signIn() throws Exception {
		String mobile = newNumber();
		JSONObject body = register(mobile, "pw");
		AccountInfo info = new AccountInfo();
		info.mobile = mobile;
		info.ticket = body.getString("ticket");
		info.zalralixId = body.getInt("caredearid");
		info.sessionId = "phone";
		AccountProvider.saveAccount(info);
		FamilyApplication.getInstance().onLaunch();
		if (!waitFor(() -> XmppManager.getConnectionState() == 4, 30)) {
			throw new AssertionError("XMPP session did not come up: " + XmppManager.getConnectionState());
		}
		return mobile;
	}

	/** Another phone: a plain XMPP client signed in as a new user. */
	public static XMPPTCPConnection peer() throws Exception {
		String mobile = newNumber();
		JSONObject body = register(mobile, "pw");
		ConnectionConfiguration config = new ConnectionConfiguration("talk2.messaging.example", 5222, AccountHelper.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.connect();
		c.login(mobile, body.getString("ticket"), "peer");
		return c;
	}

	/** The peer asks this phone's user for a mutual subscription (the app accepts and asks back); waits until online. */
	public static String befriend(XMPPTCPConnection peer, String mobile) throws Exception {
		org.jivesoftware.smack.Roster roster = peer.getRoster();
		roster.setSubscriptionMode(org.jivesoftware.smack.Roster.SubscriptionMode.accept_all);
		roster.createEntry(mobile + "@" + AccountHelper.DOMAIN, mobile, null);
		String jid = org.jivesoftware.smack.util.StringUtils.parseBareAddress(peer.getUser());
		if (!waitFor(() -> {
			com.zalralix.family.xmpp.Buddy b = com.zalralix.family.xmpp.BuddyManager.getInstance().getBuddy(jid);
			return b != null && b.online;
		}, 20)) {
			throw new AssertionError("peer " + jid + " never came online");
		}
		return jid;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
