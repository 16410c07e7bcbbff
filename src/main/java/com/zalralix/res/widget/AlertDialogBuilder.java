package com.zalralix.res.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralix.res.AppInfo;
import com.zalralix.res.LayoutIds;
import com.zalralix.res.ViewIds;

/**
 * 构建使用资源库对话框面板的AlertDialog：标题、消息、自定义视图和两个按钮。
 */
public final class AlertDialogBuilder {

	private final Activity activity;

	private final int theme;

	private CharSequence title;

	private CharSequence message;

	private View contentView;

	private CharSequence positiveText;

	private DialogInterface.OnClickListener positiveListener;

	private CharSequence negativeText;

	private DialogInterface.OnClickListener negativeListener;

	private Button positiveButton;

	public AlertDialogBuilder(Activity activity) {
		this(activity, AppInfo.dialogTheme);
	}

	public AlertDialogBuilder(Activity activity, int theme) {
		this.activity = activity;
		this.theme = theme;
	}

	public AlertDialogBuilder setTitle(int titleId) {
		return setTitle(activity.getText(titleId));
	}

	public AlertDialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		return setMessage(activity.getText(messageId));
	}

	public AlertDialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public AlertDialogBuilder setView(View view) {
		this.contentView = view;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		return setPositiveButton(activity.getText(textId), listener);
	}

	public AlertDialogBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		return setNegativeButton(activity.getText(textId), listener);
	}

	public AlertDialogBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}

	/**
	 * @return the custom view set with {@link #setView(View)}
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * @return the positive button of the created dialog
	 */
	public View getView() {
		return positiveButton;
	}

	public AlertDialog show() {
		AlertDialog dialog = create();
		dialog.show();
		return dialog;
	}

	public AlertDialog create() {
		final AlertDialog dialog = new AlertDialog(activity, theme);
		View panel = View.inflate(activity, LayoutIds.alertPanel, null);

		TextView titleView = (TextView) panel.findViewById(ViewIds.alertTitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView messageView = (TextView) panel.findViewById(ViewIds.alertMessage);
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		FrameLayout content = (FrameLayout) panel.findViewById(ViewIds.alertContent);
		if (contentView != null) {
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			content.addView(contentView);
		} else {
			content.setVisibility(View.GONE);
		}

		positiveButton = (Button) panel.findViewById(ViewIds.alertPositive);
		bindButton(dialog, positiveButton, positiveText, positiveListener,
				DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = (Button) panel.findViewById(ViewIds.alertNegative);
		bindButton(dialog, negativeButton, negativeText, negativeListener,
				DialogInterface.BUTTON_NEGATIVE);
		if (positiveText == null && negativeText == null) {
			panel.findViewById(ViewIds.alertButtons).setVisibility(View.GONE);
		}

		dialog.setContentView(panel);
		return dialog;
	}

	private static void bindButton(final AlertDialog dialog, Button button,
			CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				}
				dialog.dismiss();
			}
		});
	}
}
