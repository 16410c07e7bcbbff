/*
 * Renders the emergency contact list, where entries equal to "primary" or "secondary" are section
 * labels and every other entry is a phone number. The secondary label carries an add button that
 * opens the activity's add dialog unless the list is full. Each number row has a delete icon that
 * asks for confirmation, removes that entry from the adapter and then has the activity call
 * ensureFixedEntries. A new view is inflated on each call; convertView is not reused.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.List;

final class EcmContactAdapter extends ArrayAdapter {
	final EcmEditActivity activity;

	public EcmContactAdapter(EcmEditActivity contactActivity,Context context, List<String> objects) {
		super(context, R.layout.ecm_contact_item, objects);
		this.activity=contactActivity;
	}

	/**
	 * Gets a view for a list item
	 *
	 * @param position position of the item
	 * @param convertView view being recycled
	 * @param parent parent view of the item view
	 * @return new or reused view object to display the item
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		View view=null;
		final String number=(String) getItem(position);
		if(number.equals("primary")){
			view = inflater.inflate(R.layout.ecm_label_item, null);
			TextView primaryView = (TextView) view.findViewById(R.id.label);
			primaryView.setText(this.activity.getString(R.string.ecm_primary_label));
			view.setClickable(false);
		}else if(number.equals("secondary")){
			view = inflater.inflate(R.layout.ecm_label_item, null);
			TextView secondaryView = (TextView) view.findViewById(R.id.label);
			TextView addView = (TextView) view.findViewById(R.id.tv_add);
			secondaryView.setText(this.activity.getString(R.string.ecm_secondary_label));
			addView.setText(this.activity.getText(R.string.ecms_add));
			addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//检查总数
					int count = EcmContactAdapter.this.getCount();
					// getCount includes the label entries, so with 7 or more items in total the
					// add is refused with a toast.
					if (count > 6) {
						Toast.makeText(activity, R.string.ecm_exceed_msg, Toast.LENGTH_LONG).show();
					} else {
						EcmEditActivity.showAddNumberChoiceDialog(activity);
					}
				}

			});
		}else{
			view = inflater.inflate(R.layout.ecm_contact_item, null);
			TextView numberView = (TextView) view.findViewById(R.id.phoneNumber);
			// The formatted number is used for display and for the delete confirmation message,
			// while the list keeps the raw value.
			final String format=PhoneNumberUtils.formatNumber((String) getItem(position));
			EcmEditActivity.logDebug("getView number="+getItem(position));
			EcmEditActivity.logDebug("getView format="+format);
			numberView.setText(format);
			View deleteView = view.findViewById(R.id.deleteIcon);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogBuilder builder = new AlertDialogBuilder(activity,ThemeHelper.resolveTheme());
					builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes by value, using the position captured when this row was
							// built; ArrayAdapter.remove drops the first equal string and notifies
							// the list.
							EcmContactAdapter.this.remove((String) getItem(position));
							EcmContactAdapter.this.activity.ensureFixedEntries();
						}
					});
					builder.setNegativeButton(activity.getString(R.string.cancel_button),null);
					builder.setMessage(activity.getString(R.string.ecm_delete_confirm,format)).create().show();
				}
			});
			if(position==1){
				//位置1的号码不可删除
				deleteView.setVisibility(View.GONE);
				view.setClickable(false);
			}
		}
		return view;
	}

	@Override
    public boolean isEnabled(int position) {
        // Only positions 3 and above report enabled, so rows 0 through 2 do not respond to list
        // item clicks, whatever they contain.
        return position >= 3;
    }
}
