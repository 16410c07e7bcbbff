package com.zalralix.res;

public final class AppInfo {

	public static final int dialogTheme = MiscIds.dialogPanel;

}
