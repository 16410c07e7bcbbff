package com.zalralix.family.simple;

import com.zalralix.family.BaseActivity;

public class SHomeNavActivity extends BaseActivity {

	private int selectedIndex = 0;

	private int retryCount = 0;

	final private boolean isOffline = false;

	final private double latitude = 32.102807;

	final private double longitude = 118.806447;

	final private boolean isVisible = false;

}
