package com.zalralix.family.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.cache.FileUtil;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.widget.CdDialogs;
import com.zalralix.family.xmpp.AvatarStore;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.Calendar;

/**
 * The user's own profile: nick name, avatar and birthday, stored in the own vCard.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	String nickName;
	String avatarPath;
	String birthday;
	TextView nameView;
	TextView birthdayView;
	ImageView avatarView;
	Context context;

	private Dialog progressDialog;

	static void log(String s) {
		if (FamilyApplication.isDebug) {
			Log.d("MyInfoActivity", s);
		}
	}

	static void dismissProgress(MyInfoActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		activity.progressDialog = null;
	}

	private void showProgress() {
		progressDialog = LoadingDialogs.createLoadingDialog(this,
				getString(R.string.my_info_saving), ThemeHelper.resolveTheme(),
				FamilyApplication.isZalralixBrand);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void save(int what) {
		showProgress();
		new MyInfoSaveTask(this).execute(new Integer[] { what });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_info_activity);
		context = this;

		findViewById(R.id.trightImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tmiddleText)).setText(R.string.my_info_title);
		findViewById(R.id.tleftImage).setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tv_nick);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		((TextView) findViewById(R.id.tv_account)).setText(AppPreferences.getAccountName());

		nameView.setText(AvatarStore.getNickName());
		birthdayView.setText(AvatarStore.getBirthday());
		avatarView.setImageBitmap(AvatarStore.getSelfAvatar());

		findViewById(R.id.rl_nick).setOnClickListener(this);
		findViewById(R.id.rl_avatar).setOnClickListener(this);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		findViewById(R.id.logout_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.logout_button:
			CdDialogs.showLogoutDialog(this);
			break;
		case R.id.rl_nick: {
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			input.setText(AvatarStore.getNickName());
			new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
					.setTitle(R.string.my_info_nick)
					.setView(input)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = input.getText().toString().trim();
							if (TextUtils.isEmpty(text)) {
								return;
							}
							nickName = text;
							save(2);
						}
					})
					.setNegativeButton(R.string.cancel_button, null).create().show();
			break;
		}
		case R.id.rl_avatar: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.rl_birthday: {
			Calendar calendar = Calendar.getInstance();
			String current = AvatarStore.getBirthday();
			try {
				String[] parts = current.split("-");
				calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
						Integer.parseInt(parts[2]));
			} catch (Exception e) {
				// no birthday yet
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					birthday = String.format("%04d-%02d-%02d", year, month + 1, day);
					save(3);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri fileUri = FileUtil.getRealPathUri(this, data.getData());
			log("avatar uri=" + fileUri);
			if (fileUri == null) {
				Toast.makeText(this, R.string.update_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			avatarPath = fileUri.getPath();
			save(1);
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress(this);
		super.onDestroy();
	}
}
