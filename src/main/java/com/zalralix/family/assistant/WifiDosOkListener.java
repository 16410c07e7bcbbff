/*
 * Dialog button listener that keeps a reference to the basic-options activity; its onClick takes
 * no action.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class WifiDosOkListener
    implements android.content.DialogInterface.OnClickListener
{
    WifiDosOkListener(AssistBasicOptsActivity assistbasicoptsactivity)
    {
        super();
        activity = assistbasicoptsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final AssistBasicOptsActivity activity;
}
