package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class AssistBasicOptsActivityClosure7
    implements android.content.DialogInterface.OnClickListener
{
    AssistBasicOptsActivityClosure7(AssistBasicOptsActivity assistbasicoptsactivity)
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
