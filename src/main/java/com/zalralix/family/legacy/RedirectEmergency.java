/*
 * Writes a value to the emergency_contact system setting, then opens the system
 * EmergencyContactSettings screen in a new task and closes itself at once. A failure to write the
 * setting is printed and does not stop the launch.
 */
package com.zalralix.family.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.zalralix.family.BaseActivity;

public class RedirectEmergency extends BaseActivity
{

    public RedirectEmergency()
    {
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The outer catch covers the launch, for example when the settings component cannot be
        // found.
        try
        {
            try
            {
                // Wrapped on its own so that a rejected write, such as one without the permission
                // to change system settings, is only printed.
                Settings.System.putString(getContentResolver(), "emergency_contact", "1234");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            // The intent names an explicit settings component, so the custom action string does
            // not decide which activity opens.
            Intent intent = (new Intent("ZALRALIX_ACTION_LAUNCH_EMERGENCY_CONTACTS")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings", "com.android.settings.EmergencyContactSettings");
            startActivity(intent);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }
}
