package com.zalralix.family.assistant.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Contacts sent to the parent's phone. This phone is the parent (vendor brand) and sends to itself, so the
 * request goes through the XMPP server to the phone's own command handler, which writes its contacts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactsCandidatesActivityTest {

	/** A contact on the phone's contacts provider: name, number and photo. */
	public static void addContact(String name, String number) {
		ContentResolver cr = Phone.app().getContentResolver();
		Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = Long.parseLong(raw.getLastPathSegment());
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.toByteArray());
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static List<String> phoneContacts() {
		List<String> list = new ArrayList<>();
		try (Cursor c = Phone.app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "display_name", "data1" }, null, null, null)) {
			while (c.moveToNext()) {
				list.add(c.getString(0) + ":" + c.getString(1));
			}
		}
		return list;
	}

	private static void startedAndSaved(String name, String number) {
		NewOrEditContactsActivity edit = (NewOrEditContactsActivity) Phone.next();
		((EditText) edit.findViewById(R.id.et_contact_name)).setText(name);
		((EditText) edit.findViewById(R.id.et_contact_number)).setText(number);
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void importCreateEditAndSend() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String mobile = Phone.signIn();
		String me = mobile + "@" + AccountHelper.DOMAIN;
		addContact("Alice", "13800000001");
		addContact("Bob", "13800000002");

		Intent intent = new Intent(Phone.app(), ContactsCandidatesActivity.class).putExtra("TARGET_JID", me);
		ActivityController<ContactsCandidatesActivity> controller =
				Robolectric.buildActivity(ContactsCandidatesActivity.class, intent).setup();
		ContactsCandidatesActivity list = controller.get();

		// import every contact of this phone (its own entry first)
		list.findViewById(R.id.share_contacts_import_contacts).performClick();
		controller.pause();
		ImportContactsActivity importer = (ImportContactsActivity) Phone.next();
		assertTrue(Phone.waitFor(() -> importer.getListView().getAdapter().getCount() == 3, 10));
		// a contact renamed while the screen is open: the list is read again, not added to
		ContentValues rename = new ContentValues();
		rename.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Alicia");
		Phone.app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, rename, "data1 = ?", new String[] { "Alice" });
		assertTrue(Phone.waitFor(() -> importer.candidateList.stream().anyMatch(e -> "Alicia".equals(((ContactEntry) e).name)), 10));
		assertEquals(3, importer.getListView().getAdapter().getCount());
		importer.findViewById(R.id.trightText).performClick();
		importer.findViewById(R.id.import_contacts_ok).performClick();
		assertTrue(Phone.waitFor(importer::isFinishing, 10));

		// create one, then edit Bob
		controller.resume();
		list.findViewById(R.id.share_contacts_create_contacts).performClick();
		controller.pause();
		startedAndSaved("Carol", "13800000003");
		controller.resume();
		assertEquals(4, list.candidates.size());
		int bob = -1;
		for (int i = 0; i < list.candidates.size(); i++) {
			if ("Bob".equals(((ContactEntry) list.candidates.get(i)).name)) {
				bob = i;
			}
		}
		list.adapter.getView(bob, null, new FrameLayout(list)).findViewById(R.id.contactInfo).performClick();
		controller.pause();
		startedAndSaved("Bobby", "13800000002");
		controller.resume();
		assertEquals("4", list.numberText.getText().toString());

		// send: n/total progress, then the parent's contacts hold them and the list shows the sent history
		list.findViewById(R.id.share_contact_bottom_bar).performClick();
		assertTrue(Phone.waitFor(() -> list.progressCountText != null, 10));
		TextView count = list.progressCountText;
		assertTrue(count.getText().toString().endsWith("/4"));
		assertTrue(Phone.waitFor(() -> list.progressDialog == null, 30));
		assertEquals("4/4", count.getText().toString());
		List<String> contacts = phoneContacts();
		assertTrue(contacts.toString(), contacts.contains("Carol:13800000003"));
		assertTrue(contacts.toString(), contacts.contains("Bobby:13800000002"));
		assertTrue(contacts.toString(), contacts.contains(mobile + ":" + mobile));
		ContactEntry header = (ContactEntry) list.candidates.get(0);
		assertTrue(header.isHeader);
		assertTrue(System.currentTimeMillis() - header.timeSent < 60000);
		assertEquals(5, list.candidates.size());
		assertEquals("0", list.numberText.getText().toString());
	}

	@Test
	public void lostRepliesResentThenLateDuplicateIgnored() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		// the parent's phone loses its replies to the first request and to its first resend
		XMPPTCPConnection peer = Phone.peer();
		String parent = StringUtils.parseBareAddress(peer.getUser());
		AtomicInteger requests = new AtomicInteger();
		String reply = "12" + "0000" + AccountHelper.encodeCommand(2) + AccountHelper.encodeOption(2) + "0000"
				+ AccountHelper.encodeFlag(2) + "0";
		peer.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && body.startsWith("110000022") && requests.incrementAndGet() == 3) {
				Message m = new Message(p.getFrom(), Message.Type.chat);
				m.setBody(reply);
				try {
					peer.sendPacket(m);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, new MessageTypeFilter(Message.Type.chat));

		Intent intent = new Intent(Phone.app(), ContactsCandidatesActivity.class).putExtra("TARGET_JID", parent);
		ActivityController<ContactsCandidatesActivity> controller =
				Robolectric.buildActivity(ContactsCandidatesActivity.class, intent).setup();
		ContactsCandidatesActivity list = controller.get();
		list.findViewById(R.id.share_contacts_create_contacts).performClick();
		controller.pause();
		startedAndSaved("Dora", "13800000004");
		controller.resume();
		list.findViewById(R.id.share_contact_bottom_bar).performClick();
		for (int i = 1; i <= 2; i++) {
			int sent = i;
			assertTrue(Phone.waitFor(() -> requests.get() == sent, 15));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		}
		assertTrue(Phone.waitFor(() -> list.progressDialog == null, 15));
		assertEquals("1/1", list.progressCountText.getText().toString());

		// the reply to the first resend arrives late, after the batch is done
		Message late = new Message(me, Message.Type.chat);
		late.setBody(reply);
		peer.sendPacket(late);
		Phone.idle(3000);
		assertEquals(2, list.candidates.size());
		peer.disconnect();
	}
}
