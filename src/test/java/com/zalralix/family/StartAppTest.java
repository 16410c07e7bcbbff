package com.zalralix.family;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The start command lands a fresh install on the guide, for either role. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAppTest {

	@After
	public void clearRole() {
		System.clearProperty("role");
	}

	@Test
	public void parentStartPrintsItsLandingScreen() throws Exception {
		System.setProperty("role", "parent");
		String printed = run();
		assertTrue(printed, printed.startsWith("[parent] com.zalralix.family.guide.GuideActivity"));
		assertTrue(FamilyApplication.isZalralixBrand);
	}

	@Test
	public void assistantStartPrintsItsLandingScreen() throws Exception {
		System.setProperty("role", "assistant");
		String printed = run();
		assertTrue(printed, printed.startsWith("[assistant] com.zalralix.family.guide.GuideActivity"));
		assertTrue(printed, printed.contains("Skip"));
	}

	private static String run() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			new StartApp().start();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
