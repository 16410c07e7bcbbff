/*
 * Sound settings with two check boxes bound to AppPreferences. Each box starts from its stored
 * value and writes back on every change, and tapping a box's surrounding row toggles the box
 * through that same listener. The layout depends on isZalralixBrand, and both layouts must define
 * every id looked up below, or findViewById returns null and the later calls throw.
 */
package com.zalralix.family.assistant;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;

public class SoundSettingActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleText;
	private ImageView leftImage;
	private RelativeLayout missuSoundLayout;
	private CheckBox missuSoundCheckBox;
	private RelativeLayout notificationSoundLayout;
	private CheckBox notificationSoundCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FamilyApplication.isZalralixBrand) {
			setContentView(R.layout.s_sound_setting_list);
		} else {
			setContentView(R.layout.sound_setting_list);
		}
		leftImage = (ImageView) this.findViewById(R.id.tleftImage);
		titleText = (TextView) this.findViewById(R.id.tmiddleText);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.sound_setting));
		missuSoundLayout=(RelativeLayout)findViewById(R.id.rl_missu_sound_id);
		missuSoundCheckBox=(CheckBox)findViewById(R.id.toggle_missu_sound_checkbox_id);
		notificationSoundLayout=(RelativeLayout)findViewById(R.id.rl_notification_sound_id);
		notificationSoundCheckBox=(CheckBox)findViewById(R.id.toggle_notifiy_sound_checkbox_id);
		leftImage.setOnClickListener(this);
		missuSoundLayout.setOnClickListener(this);
		notificationSoundLayout.setOnClickListener(this);
		
		// The stored value is applied before the listener is attached, so loading it does not
		// write it back.
		missuSoundCheckBox.setChecked(AppPreferences.isMissuSoundOn());
		missuSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				AppPreferences.setMissuSoundOn(isChecked);
			}
		});
		
		notificationSoundCheckBox.setChecked(AppPreferences.isNotifySoundOn());
		notificationSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				AppPreferences.setNotifySoundOn(isChecked);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// A row tap inverts its check box, and setChecked then fires the change listener, which
		// persists the new value.
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.rl_notification_sound_id:
			if(notificationSoundCheckBox.isChecked()){
				notificationSoundCheckBox.setChecked(false);
			}else{
				notificationSoundCheckBox.setChecked(true);
			}
			break;
		case R.id.rl_missu_sound_id:
			if(missuSoundCheckBox.isChecked()){
				missuSoundCheckBox.setChecked(false);
			}else{
				missuSoundCheckBox.setChecked(true);
			}
			break;
		default:
			break;
		}
	}
}
