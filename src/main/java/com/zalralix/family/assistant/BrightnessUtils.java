/*
 * Sets and reads the screen brightness as a percentage of the PowerManager's brightness range,
 * whose bounds are fetched by reflection on its minimum and maximum setting methods. setBrightness
 * parses a request, switches the brightness mode and writes the scaled level into system settings.
 * getBrightnessPercent reverses that scaling, and isAutoBrightness reports the mode. Failures are
 * caught and logged or printed rather than thrown.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class BrightnessUtils {

	public static void setBrightness(Context context, String payload) {
		
		if (!TextUtils.isEmpty(payload)) {
			try {
				// The payload is "<autoFlag>/<percent>", e.g. "0/50"; a payload without a slash
				// throws ArrayIndexOutOfBoundsException here, and a non-numeric percent throws
				// below, both caught by the outer catch and logged.
				String[] temp = payload.split("/");
				String autoFlag = temp[0];// 1自动调节，其他手动
				String percentText = temp[1];// 0-100百分比
				boolean isAuto;
				if (TextUtils.isEmpty(autoFlag) || TextUtils.isEmpty(percentText)) {
					BrightnessUtils
							.log("bad setBrightness request payload=" + payload);
					return;
				}

				isAuto = autoFlag.equals("1") ? true : false;
				int brightnessPercent = Integer.valueOf(percentText);

				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				try {
					Method getMinimumScreenBrightnessSetting = pm.getClass()
							.getMethod("getMinimumScreenBrightnessSetting");
					int minBightness = (Integer) getMinimumScreenBrightnessSetting
							.invoke(pm);// 获取屏幕数字范围中下限的值
					Method getMaximumScreenBrightnessSetting = pm.getClass()
							.getMethod("getMaximumScreenBrightnessSetting");
					int maxBightness = (Integer) getMaximumScreenBrightnessSetting
							.invoke(pm);// 获取屏幕数字范围中上限的值（即获取最大亮度值）

					// Linear scale into [min, max]: with min 10, max 255 and 50 percent, 245 * 0.5
					// = 122.5 truncates to 122, plus 10 gives 132.
					int result = (int) ((maxBightness - minBightness) * (brightnessPercent / 100f))
							+ minBightness;

					if (isAuto) {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					} else {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

						// In manual mode the level is also passed to the power manager service's
						// temporary brightness override, with -1 instead of the level when the
						// screen is off. Any reflection failure here is printed, and the settings
						// write below still runs.
						try {
							int value = pm.isScreenOn() ? result : -1;
							Class<?> pmClass = Class
									.forName(pm.getClass().getName());
							Field mService = pmClass
									.getDeclaredField("mService");
							mService.setAccessible(true);
							Object iPM = mService.get(pm);
							Class<?> iPMClass = Class.forName(iPM.getClass()
									.getName());
							Method setTempOverride = iPMClass
									.getDeclaredMethod(
											"setTemporaryScreenBrightnessSettingOverride",
											int.class);
							setTempOverride.setAccessible(true);
							setTempOverride.invoke(iPM, value);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// The level is written in both modes; if the min/max lookup above failed,
					// neither the mode nor the level is written.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				BrightnessUtils.log("handleStatusResponse exception =" + ex);
			}
		}
	}
	
	private static void log (String str){
		if(FamilyApplication.isDebug){
			Log.d("FamilyApplication.BrightnessSetup", str);
		}
		
	}
	/**
	 * 判断屏幕亮度模式是否为自动
	 * @param context 参考的上下文
	 */
	public static boolean isAutoBrightness(Context context) {
		// Defaults to false when the mode setting is missing; any stored mode other than manual
		// counts as automatic.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(context.getContentResolver(),  
					Settings.System.SCREEN_BRIGHTNESS_MODE) !=   
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}
	
	/**
	 * 获取当前亮度值（百分比）
	 * @param context 参考的上下文
	 * @return 当前亮度值，-1为获取失败
	 */
	public static int getBrightnessPercent(Context context) {
		int percent = -1;
		int brigntness = -1;
		try {
			PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		    Class<?> pmClass = mPowerManager.getClass();
			Method getMinimumScreenBrightnessSetting = pmClass.getMethod("getMinimumScreenBrightnessSetting");
			int minBightness = (Integer)getMinimumScreenBrightnessSetting.invoke(mPowerManager);//获取屏幕数字范围中下限的值 	
			Method getMaximumScreenBrightnessSetting = pmClass.getMethod("getMaximumScreenBrightnessSetting");
			int maxBightness = (Integer)getMaximumScreenBrightnessSetting.invoke(mPowerManager);//获取屏幕数字范围中上限的值（即获取最大亮度值）	
			
			try {
				brigntness = Settings.System.getInt(context.getContentResolver(),  
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (SettingNotFoundException e) {
				log("SettingNotFoundException");
				// A missing brightness setting is treated as the minimum, which gives 0 percent.
				brigntness = minBightness;
			}
			
			// Inverse of the setBrightness scaling, truncated: level 132 with min 10 and max 255
			// gives 122 / 245 * 100 = 49.79, reported as 49, so a set-then-get round trip can read
			// one lower.
			percent = (int) (((float)(brigntness - minBightness)) / (maxBightness - minBightness) * 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}
}
