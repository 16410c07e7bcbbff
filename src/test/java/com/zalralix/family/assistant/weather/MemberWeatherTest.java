package com.zalralix.family.assistant.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.family.Phone;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.provider.WeatherTable;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberWeatherTest {

	@Test
	public void memberLocationFillsItsWeatherRow() throws Exception {
		String mobile = Phone.signIn();
		XMPPTCPConnection peer = Phone.peer();
		String member = Phone.befriend(peer, mobile);

		// the member's phone answers a location request: lat/lng/country/province/city/district
		Message reply = new Message(mobile + "@" + AccountHelper.DOMAIN, Message.Type.chat);
		reply.setBody("1" + AccountHelper.encodeKind(2) + "0000" + AccountHelper.encodeCommand(1)
				+ AccountHelper.encodeOption(1) + "0000" + AccountHelper.encodeFlag(2)
				+ "31.22/121.54/中国/上海市/上海市/浦东新区");
		peer.sendPacket(reply);

		assertTrue(Phone.waitFor(() -> "25".equals(WeatherTable.loadWeather(member).temperature), 15));
		WeatherInfo row = WeatherTable.loadWeather(member);
		assertEquals("上海", row.city);
		assertEquals("101020100", row.cityId);
		Buddy buddy = BuddyManager.getInstance().getBuddy(member);
		assertTrue(Phone.waitFor(() -> buddy.weather != null && "101020100".equals(buddy.weather.cityId), 5));
		peer.disconnect();
	}
}
