/*
 * Lets the user disable location sharing and remote assist through two checkboxes whose checked
 * state is the inverse of AppPreferences' public flags. Unchecking a box applies at once. Checking
 * one first shows a confirmation dialog: onClick records the waiting setting in pendingSetting,
 * and the shared confirmListener applies it only on the positive button, then resets
 * pendingSetting to -1.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

public class AssistSettingActivity extends BaseActivity
    implements android.view.View.OnClickListener
{

    /**
     * The confirmation listener is built once and shared by both dialogs; pendingSetting tells it
     * which checkbox and preference to update.
     */
    public AssistSettingActivity()
    {

        pendingSetting = -1;
        confirmListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int i)
            {
                switch(pendingSetting)
                {
                // -1 means no setting is waiting, so a callback in that state changes nothing.
                case -1: 
                default:
                    break;

                case 0:
                    // Any other button leaves the checkbox unchecked and the preference as it was.
                    // pendingSetting is reset below either way.
                    if(i == DialogInterface.BUTTON_POSITIVE)
                    {
                        locationCheckBox.setChecked(true);
                        AppPreferences.setPublicLocation(false);
                    }
                    break;

                case 1:
                    if(i == DialogInterface.BUTTON_POSITIVE)
                    {
                        assistCheckBox.setChecked(true);
                        AppPreferences.setPublicAssist(false);
                    }
                    break;
                }
                pendingSetting = -1;
            }
        };
    }

    @Override
    public void onClick(View view)
    {
        // Clicks come from the title's back icon and the two setting rows. A null view or an
        // unknown id is ignored.
        if(view != null)
        {
            switch(view.getId())
            {
            default:
                return;

            case R.id.tleftImage:
                finish();
                return;

            case R.id.disable_location_item:
                if(locationCheckBox != null)
                {
                    // A checked box means the feature is off, so unchecking it makes it public
                    // again with no confirmation.
                    if(locationCheckBox.isChecked())
                    {
                        locationCheckBox.setChecked(false);
                        AppPreferences.setPublicLocation(true);
                    } else
                    {
                        (new AlertDialogBuilder(this, ThemeHelper.resolveTheme())).setMessage(R.string.s_dlg_msg_turn_off_locate).setPositiveButton(R.string.s_confirm, confirmListener).setNegativeButton(R.string.s_cancel, null).create().show();
                        // This is set right after show(). Dialog button clicks arrive later on the
                        // same UI thread, so the listener sees the new value.
                        pendingSetting = 0;
                    }
                    return;
                }
                // When the checkbox is null, the click falls through and nothing changes.
                break;

            case R.id.disable_assist_item:
                if(assistCheckBox != null)
                {
                    if(assistCheckBox.isChecked())
                    {
                        assistCheckBox.setChecked(false);
                        AppPreferences.setPublicAssist(true);
                    } else
                    {
                        (new AlertDialogBuilder(this, ThemeHelper.resolveTheme())).setMessage(R.string.s_dlg_msg_turn_off_assist).setPositiveButton(R.string.s_confirm, confirmListener).setNegativeButton(R.string.s_cancel, null).create().show();
                        pendingSetting = 1;
                    }
                    return;
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        boolean flag;
        super.onCreate(bundle);
        // This comes before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        if(!FamilyApplication.isZalralixBrand)
            setContentView(R.layout.assist_setting_activity);
        else 
            setContentView(R.layout.s_assist_setting_activity);
        preferences =context.getSharedPreferences("assist_setting", Context.MODE_PRIVATE);
        View view = findViewById(R.id.title_view);
        if(view != null)
        {
            final ImageView backButton = (ImageView)view.findViewById(R.id.tleftImage);
            TextView textview = (TextView)view.findViewById(R.id.tmiddleText);
            textview.setText(R.string.s_assist_setting);
            backButton.setOnClickListener(this);
        }
        locationItem = findViewById(R.id.disable_location_item);
        assistItem = findViewById(R.id.disable_assist_item);
        locationCheckBox = (CheckBox)findViewById(R.id.disable_location_checkbox);
        assistCheckBox = (CheckBox)findViewById(R.id.disable_assist_checkbox);
        // The boxes start inverted from the stored flags: a public location shows an unchecked
        // disable box.
        flag = AppPreferences.isPublicLocation();
        locationCheckBox.setChecked(!flag);
        flag = AppPreferences.isPublicAssist();
        assistCheckBox.setChecked(!flag);
        // The listeners sit on the whole rows, so a row tap goes through onClick rather than
        // toggling the box directly.
        locationItem.setOnClickListener(this);
        assistItem.setOnClickListener(this);
    }

    Context context;
    View locationItem;
    View assistItem;
    CheckBox locationCheckBox;
    CheckBox assistCheckBox;
    SharedPreferences preferences;
    /**
     * 0 for location and 1 for assist while a confirmation waits; confirmListener sets it back to
     * -1.
     */
    int pendingSetting;
    private android.content.DialogInterface.OnClickListener confirmListener;

}
