/*
 * Builds, but does not show, a dialog whose custom view pairs an animated icon with a message. The
 * caller picks the theme and whether the text uses the larger dimension size, and must call show()
 * itself.
 */
package com.zalralix.res.loading;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.res.AnimIds;
import com.zalralix.res.DimenIds;
import com.zalralix.res.LayoutIds;
import com.zalralix.res.ViewIds;
import com.zalralix.res.widget.AlertDialog;
import com.zalralix.res.widget.AlertDialogBuilder;

public final class LoadingDialogs {

	public static Dialog createLoadingDialog(Activity activity, String message, int theme,
			boolean largeText) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity, theme);
		View loadingView = View.inflate(activity, LayoutIds.loadingLayout, null);
		builder.setView(loadingView);
		ImageView progress = (ImageView) loadingView.findViewById(ViewIds.loadingIcon);
		TextView loadingText = (TextView) loadingView.findViewById(ViewIds.loadingText);
		if(largeText){
			// The dimension is read as whole pixels, so the unit is set to pixels rather than the
			// default scaled unit.
			loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
					.getDimensionPixelSize(DimenIds.loadingTextSize));
		}
		Animation mAnimation = AnimationUtils.loadAnimation(activity, AnimIds.loadingAnim);
		progress.startAnimation(mAnimation);
		loadingText.setText(message);
		AlertDialog loadingDialog = builder.create();
		
		// disable cancel with back key
		loadingDialog.setCancelable(false);
		
		// Because back cannot cancel this dialog, the code holding it must dismiss it.
		return loadingDialog;
	}

	
}
