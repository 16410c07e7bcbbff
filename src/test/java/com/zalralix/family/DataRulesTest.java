package com.zalralix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.zalralix.cache.RegistrantList;
import com.zalralix.family.assistant.AssistPayloadUtils;
import com.zalralix.family.assistant.RemoteStatus;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.weather.WeatherUtils;
import com.zalralix.family.assistant.weather.network.WeatherJsonParser;
import com.zalralix.family.upgrade.FileVerifier;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/** An ignored version stays ignored for automatic checks until its end time passes, never for a manual check. */
	@Test
	public void ignoreLastsUntilItsEndTime() {
		AppVersionInfo v = new AppVersionInfo();
		v.igonreEndTime = System.currentTimeMillis() + 60000;
		assertTrue(v.isIgnoreActive(true));
		assertFalse(v.isIgnoreActive(false));
		v.igonreEndTime = System.currentTimeMillis() - 60000;
		assertFalse(v.isIgnoreActive(true));
	}

	/** A downloaded package is accepted only when its MD5 matches the one the server announced. */
	@Test
	public void packageMd5MustMatch() throws Exception {
		File apk = File.createTempFile("upgrade", ".apk");
		Files.write(apk.toPath(), "zalralix".getBytes(StandardCharsets.UTF_8));
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
		assertTrue(FileVerifier.verifyFileMd5(md5, apk));
		assertFalse(FileVerifier.verifyFileMd5("0123456789abcdef0123456789abcdef", apk));
	}

	/** A handler registered twice is told once; once removed it is told nothing. */
	@Test
	public void registrantsAreToldOncePerHandler() {
		AtomicInteger told = new AtomicInteger();
		Handler h = new Handler(Looper.getMainLooper(), msg -> told.incrementAndGet() > 0);
		RegistrantList list = new RegistrantList();
		list.register(h, 3);
		list.register(h, 3);
		list.notifyWithoutResult();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told.get());
		list.unregister(h);
		list.notifyWithoutResult();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told.get());
	}

	/** Today's high/low agree with the first forecast range; the five day rows keep their a1..a5 order. */
	@Test
	public void weatherHighLowAndDayRows() throws Exception {
		StringBuilder fc = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			fc.append(i > 1 ? "," : "").append("\"a").append(i).append("\":{\"d1\":\"2024-05-0").append(i)
					.append("\",\"d2\":\"0").append(i).append("\",\"d3\":\"2").append(i).append("\",\"d4\":\"N\",\"d5\":\"3\",\"d6\":\"0")
					.append(i - 1).append("\",\"d7\":\"1").append(i).append("\"}");
		}
		WeatherInfo w = WeatherJsonParser.parseWeather("{\"ob\":{\"r1\":\"20\",\"r2\":\"40\",\"r3\":\"N\",\"r4\":\"3\",\"r5\":\"10:00\"},"
				+ "\"aq\":{\"b1\":\"x\",\"b3\":\"1\",\"b5\":\"2\",\"b6\":\"3\",\"b7\":\"4\"},\"fc\":{" + fc + "}}");
		assertEquals(WeatherUtils.formatTemperatureRange(w.temperatureLow, w.temperatureHigh), w.forecastTemperature.split(",")[0]);
		assertEquals("2024-05-01", w.forecastDate);
		assertEquals("01,02,03,04,05,", w.forecastWeather);
		assertEquals("00,01,02,03,04,", w.forecastWeatherNight);
		assertEquals(-1, w.airQualityIndex);
	}

	/** The status payload the child phone builds is read back field by field by the parent. */
	@Test
	public void statusPayloadRoundTrip() {
		Application app = Phone.app();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int[] streams = { AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_VOICE_CALL };
		String[] pct = new String[4];
		for (int i = 0; i < 4; i++) {
			int max = am.getStreamMaxVolume(streams[i]);
			am.setStreamVolume(streams[i], max * (i + 1) / 5, 0);
			pct[i] = String.valueOf((int) (am.getStreamVolume(streams[i]) / (float) max * 100));
		}
		FamilyApplication.batteryLevel = 57;
		RemoteStatus s = AssistPayloadUtils.parseCompleteStatus(AssistPayloadUtils.buildStatusPayload(app, 1));
		assertEquals(2, s.assistStatus);
		assertEquals("57", s.batt);
		assertEquals("1", s.vibrate);
		assertEquals(pct[0], s.soundRingNotifyNum);
		assertEquals(pct[1], s.soundAlarmNum);
		assertEquals(pct[2], s.soundMediaNum);
		assertEquals(pct[3], s.soundCallNum);
	}
}
