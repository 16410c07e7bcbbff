/*
 * Per-cell tag that caches the cell's button, so recycled views skip findViewById.
 */
package com.zalralix.family.widget;

import android.widget.Button;

final class MenuItemHolder {

    Button nameButton;

}
