package com.zalralix.res;

import com.zalralix.family.R;

public final class LayoutIds {

	public static final int loadingLayout = R.layout.loading_layout;

	public static final int threeTab = R.layout.three_tab;

	public static final int alertPanel = R.layout.alert_dialog_panel;

}
