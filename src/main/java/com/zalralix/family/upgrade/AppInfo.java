/*
 * Plain holder for one managed app's resource ids, package name and installed version details.
 */
package com.zalralix.family.upgrade;

public final class AppInfo {
	public int appNameResId;
	public int iconResId;

	public String pkgName;
	/**
	 * A value of 0 or less is read by the list adapter as not installed.
	 */
	public int verCodeCur;
	public String verNameCur;
	public long appSizeCur;

	@Override
	public final String toString() {
		String str = "";
		try {
			str = "AppInfo [appNameResId=" + appNameResId
					+ ", iconResId=" + iconResId + ", pkgName=" + pkgName
					+ ", verCodeCur=" + verCodeCur + ", verNameCur="
					+ verNameCur + ", appSizeCur=" + appSizeCur + "]";
		} catch (Exception e) {

		}
		return str;
	}

}
