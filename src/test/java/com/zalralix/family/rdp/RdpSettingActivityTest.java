package com.zalralix.family.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

/** The remote-desktop settings: relay and logger switches, log upload to the log store, log delete. */
@RunWith(RobolectricTestRunner.class)
public class RdpSettingActivityTest {

	@Test
	public void switchesAreStoredAndTheLogIsUploadedAndDeleted() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		RdpSettingActivity settings = Robolectric.buildActivity(RdpSettingActivity.class).setup().get();

		// both switches ask first, then store
		settings.findViewById(R.id.enable_rdp_relay_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		settings.findViewById(R.id.enable_rdp_logger_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(AppPreferences.isRdpRelayMode() && settings.rdpRelayCheckBox.isChecked());
		assertTrue(AppPreferences.isRdpLoggerMode());
		assertEquals(View.VISIBLE, settings.loggerSwitchLayout.getVisibility());

		// the remote-desktop app's log, uploaded with a note
		File log = new File(Environment.getExternalStorageDirectory(), "com.zalralix.rdp/logs/" + me + ".txt");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "rdp session log line\n".getBytes(StandardCharsets.UTF_8));
		((EditText) settings.findViewById(R.id.note_edt)).setText("screen froze");
		settings.findViewById(R.id.rdp_logger_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		String success = settings.getString(R.string.rdp_logger_upload_success);
		assertTrue(Phone.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(success), 20));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("B"));
		assertFalse(log.exists());
		assertFalse(AppPreferences.isRdpLoggerMode());
		Path stored = Files.list(Paths.get(System.getProperty("stubs.run"), "ftp"))
				.filter(p -> p.getFileName().toString().startsWith(me + "_")).findFirst().get();
		String text;
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(stored.toFile()))) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(text, text.contains("Note:screen froze") && text.contains("rdp session log line"));

		// a log gone before the upload is confirmed: the upload fails
		AppPreferences.setRdpLoggerMode(true);
		settings = Robolectric.buildActivity(RdpSettingActivity.class).setup().get();
		Files.write(log.toPath(), "rdp session log line\n".getBytes(StandardCharsets.UTF_8));
		settings.findViewById(R.id.rdp_logger_upload).performClick();
		log.delete();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		String fail = settings.getString(R.string.rdp_logger_upload_fail);
		assertTrue(Phone.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 20));

		// delete the log
		Files.write(log.toPath(), "again\n".getBytes(StandardCharsets.UTF_8));
		settings.findViewById(R.id.rdp_logger_delete).performClick();
		assertFalse(log.exists());
		assertEquals(settings.getString(R.string.rdp_logger_deleted), ShadowToast.getTextOfLatestToast());
	}
}
