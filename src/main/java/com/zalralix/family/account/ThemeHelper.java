/*
 * Picks the theme style by brand flag, caches it in themeResId and returns it; the field is 0
 * before the first call.
 */
package com.zalralix.family.account;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

public final class ThemeHelper {

	public static int themeResId = 0;

	public static int resolveTheme() {
		if (FamilyApplication.isZalralixBrand) {
			themeResId = R.style.theme_zalralix;
		} else {
			themeResId = R.style.theme_default;
		}
		return themeResId;

	}

}
