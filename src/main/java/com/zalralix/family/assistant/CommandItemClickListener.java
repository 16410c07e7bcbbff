/*
 * Forwards a tap on the command list, with its position, to
 * AssistBasicOptsActivity.onCommandClicked, the same entry point BasicOptsViewHandler uses for
 * message 1.
 */
package com.zalralix.family.assistant;

import android.view.View;
import android.widget.AdapterView;

final class CommandItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    CommandItemClickListener(AssistBasicOptsActivity assistbasicoptsactivity)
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
