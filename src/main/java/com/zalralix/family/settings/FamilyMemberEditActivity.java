package com.zalralix.family.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.cache.FileUtil;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.res.loading.LoadingDialogs;

/**
 * Edits the mark name and mark avatar of a family member (extra "number").
 */
public class FamilyMemberEditActivity extends BaseActivity implements View.OnClickListener {

	Buddy member;
	String memberId;
	String newMarkName;
	byte[] newMarkAvatar;
	Context context;
	ImageView avatarView;

	private EditText nameInput;
	private Dialog progressDialog;

	static void log(String s) {
		if (FamilyApplication.isDebug) {
			Log.d("FamilyMemberEditActivity", s);
		}
	}

	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private void save(int what) {
		progressDialog = LoadingDialogs.createLoadingDialog(this,
				getString(R.string.my_info_saving), ThemeHelper.resolveTheme(),
				FamilyApplication.isZalralixBrand);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new FamilyMemberSaveTask(this).execute(new Integer[] { what });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		String number = getIntent().getStringExtra("number");
		memberId = AccountHelper.normalizeAccount(number);
		member = BuddyManager.getInstance().getBuddy(memberId);
		log("edit member " + memberId);
		if (member == null) {
			finish();
			return;
		}

		setContentView(R.layout.family_member_edit_activity);
		findViewById(R.id.trightImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tmiddleText)).setText(member.getDisplayName());
		findViewById(R.id.tleftImage).setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		avatarView.setImageBitmap(member.getBigAvatar());
		avatarView.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_number)).setText(number);
		nameInput = (EditText) findViewById(R.id.et_mark_name);
		nameInput.setText(member.markName);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_clear_avatar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.iv_avatar: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.btn_clear_avatar:
			save(3);
			break;
		case R.id.btn_save:
			newMarkName = nameInput.getText().toString().trim();
			save(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri fileUri = FileUtil.getRealPathUri(this, data.getData());
			log("mark avatar uri=" + fileUri);
			Bitmap bitmap = null;
			if (fileUri != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileUri.getPath(), opt);
				int maxSide = Math.max(opt.outWidth, opt.outHeight);
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = Math.max(1, maxSide / 200);
				bitmap = BitmapFactory.decodeFile(fileUri.getPath(), opt);
			}
			if (bitmap == null) {
				Toast.makeText(this, R.string.update_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			newMarkAvatar = ImageUtil.bitmapToBytes(bitmap);
			save(1);
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
