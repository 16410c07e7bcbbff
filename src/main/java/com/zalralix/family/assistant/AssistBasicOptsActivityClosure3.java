package com.zalralix.family.assistant;

import android.view.View;
import android.widget.AdapterView;

final class AssistBasicOptsActivityClosure3
    implements android.widget.AdapterView.OnItemClickListener
{
    AssistBasicOptsActivityClosure3(AssistBasicOptsActivity assistbasicoptsactivity)
    {
        super();
        activity = assistbasicoptsactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        AssistBasicOptsActivity.onCommandClicked(activity, i);
    }

    final AssistBasicOptsActivity activity;
}
