/*
 * Turns the stroboscope seek bar position into the strobe interval, so a higher position gives a
 * shorter interval. The value goes straight to the controller, when one exists, and is saved to
 * the config together with the position.
 */
package com.android.antisnoring.glash2;

import android.widget.SeekBar;

import com.android.antisnoring.ViewIds;

public final class StroboscopeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivityFlash activity;

    StroboscopeSeekListener(MainActivityFlash activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SeekBar seekBarView = (SeekBar) activity.findView(ViewIds.stroboscope_bar);

        // For example, with a max of 1000, progress 800 and an offset of 50, the interval is 250
        // ms.
        long delayMs = (long) (
                seekBarView.getMax() - progress
                        + MainActivityFlash.getStrobeOffset(activity)
        );

        FlashController flashController = MainActivityFlash.getFlashController(activity);
        if (flashController != null) {
            flashController.setIntervalMs(delayMs);
        }
        FlashConfigKt.loadConfig(activity).setIntervalMs(delayMs);
        FlashConfigKt.loadConfig(activity).setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
