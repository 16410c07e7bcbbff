/*
 * Holds the views of one app row, from icon and title down to download progress, percent and
 * status.
 */
package com.zalralix.family.upgrade;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class AppViewHolder {
    View itemView;
    ImageView iconView;
    TextView titleView;
    TextView versionView;
    TextView sizeView;

    ProgressBar progressBar;
    TextView percentView;
    TextView statusView;
}
