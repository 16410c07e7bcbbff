package com.zalralix.res;

import com.zalralix.family.R;

public final class ViewIds {

	public static final int loadingIcon = R.id.loadingIcon;

	public static final int loadingText = R.id.loadingText;

	public static final int tabGroup = R.id.tabGroup;

	public static final int firstTab = R.id.firstTab;

	public static final int secondTab = R.id.secondTab;

	public static final int thirdTab = R.id.thirdTab;

	public static final int tabPager = R.id.tabPager;

	public static final int alertTitle = R.id.alertTitle;

	public static final int alertMessage = R.id.alertMessage;

	public static final int alertContent = R.id.alertContent;

	public static final int alertButtons = R.id.alertButtons;

	public static final int alertPositive = R.id.alertPositive;

	public static final int alertNegative = R.id.alertNegative;

}
