/*
 * Collects free-text feedback and sends it as an XMPP chat message to the service account on the
 * app's domain, with device and app version details prepended. onCreate picks a brand layout,
 * turns the title bar's right text into a send button and attaches a text watcher to the input.
 * Sending builds the message and, if its XML fits and a service exists, hands it to the XMPP
 * service through obtainMessage with code 4. It then reports success and closes the screen only
 * when the connection state reads 4; otherwise it reports failure.
 */
package com.zalralix.family.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;

public class FeedBackActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleView;
	private TextView sendButton;
	EditText inputText;
	Toast toast = null;
	TextView wordCountView;
	/**
	 * Logcat tag taken from the class's simple name.
	 */
	private static String tag = FeedBackActivity.class.getSimpleName();

	static void logDebug(String s) {
		if (FamilyApplication.isDebug) {
			Log.d(tag, s);
		}
	}

	// Reuses a single toast so repeated messages replace each other.
	void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FamilyApplication.isZalralixBrand) {
			this.setContentView(R.layout.s_feedback_activity);
		} else {
			this.setContentView(R.layout.activity_feedback);
		}
		backButton = (ImageView) this.findViewById(R.id.tleftImage);
		titleView = (TextView) this.findViewById(R.id.tmiddleText);
		
		titleView.setText(R.string.feedback);
		// Hides the title-bar icon so that only the send text shows on the right.
		findViewById(R.id.trightImage).setVisibility(View.GONE);
		sendButton = (TextView) this.findViewById(R.id.trightText);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.btn_send_feedback);
		wordCountView = (TextView) this.findViewById(R.id.tv_num);
		inputText = (EditText) this.findViewById(R.id.et_input);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inputText.addTextChangedListener(new FeedbackTextWatcher(this, inputText));
		sendButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input is ignored with no toast and no message.
				if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
					return;
				} else {
					// Builds a header of Android release, model, versionCode and versionName on
					// separate lines, ending with "Content:" and a newline, after which the user's
					// text is appended.
					String deviceInfo = "Device version: Android " + Build.VERSION.RELEASE + "\n" + " Device model: " + android.os.Build.MODEL
					    + "\n App versionCode: " + FamilyApplication.versionCode + "\n App versionName: " + FamilyApplication.versionName + "\n Content: \n";
					String feedContent = "";
					if (deviceInfo.equals("")) {
						feedContent += "deviceInfo is null";
					}
					// The text is appended untrimmed, so the trim above only decides emptiness.
					feedContent += deviceInfo + inputText.getText();
					try {
						Message message = new Message("service@" + AccountHelper.DOMAIN, Type.chat);
						message.setBody(feedContent);
						logDebug("send packet:" + feedContent);
						XmppService service = XmppManager.getInstance().getXmppService();
						// Measures the whole XML stanza, not just the body; above 65535 characters
						// the message is only logged and not sent, and a null service likewise
						// sends nothing.
						int messageSize = message.toXML().length();
						if (messageSize > 65535) {
							logDebug("packet size exceed!size=" + messageSize);
						} else if (service != null) {
							service.sendMessage(service.obtainMessage(4, message));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feedback_fail), Toast.LENGTH_LONG).show();
						return;
					}
					// Success is judged by connection state after queuing, not by any delivery
					// acknowledgement; on failure the activity stays open with the text intact so
					// it can be sent again.
					if (XmppManager.getInstance().getConnectionState() == 4) {
						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
						FeedBackActivity.this.finish();
						return;
					} else {
						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feedback_fail), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		});
	}
}
