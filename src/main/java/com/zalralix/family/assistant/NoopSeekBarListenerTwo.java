package com.zalralix.family.assistant;

import android.widget.SeekBar;

final class NoopSeekBarListenerTwo
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
    }
}
