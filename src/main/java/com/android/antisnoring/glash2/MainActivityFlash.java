/*
 * Runs the flash screen, where a button toggles the torch and a seek bar sets the strobe interval.
 * toggleFlash creates the FlashController when it is first needed and keeps it in a field. The
 * static getters hand that controller and the offset to the click and seek listeners, and to
 * tests. While the activity is resumed it is registered on the shared Otto bus, so a posted
 * FlashErrorEvent shows a toast. onPause undoes that registration, and onDestroy releases the
 * controller if one was made.
 */
package com.android.antisnoring.glash2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.antisnoring.ViewIds;
import com.squareup.otto.Subscribe;

import strobe.light.R;

/**
 * Flash screen: a button that toggles the torch and a bar that sets the strobe interval.
 */
public final class MainActivityFlash extends AppCompatActivity {
    /**
     * FlashTest expects bar progress 70 to give an 80 ms interval, which is 100 − 70 plus this
     * offset of 50.
     */
    private final int strobeOffset = 50;
    private FlashController flashController;

    public static final void toggleFlash(MainActivityFlash activity) {
        // The controller is created on the first tap.
        if (activity.flashController == null) {
            activity.flashController = FlashController.Companion.create(activity);
        }
        activity.flashController.toggleTorch();
    }

    public static final int getStrobeOffset(MainActivityFlash activity) {
        return activity.strobeOffset;
    }

    public static final FlashController getFlashController(MainActivityFlash activity) {
        return activity.flashController;
    }

    public final View findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        findViewById(R.id.flash_button).setOnClickListener(new FlashClickListener(this));
        SeekBar bar = findViewById(ViewIds.stroboscope_bar);
        // The bar takes the stored progress before its listener is attached, so a new activity
        // shows the position an earlier one left.
        bar.setProgress(FlashConfigKt.loadConfig(this).getProgress());
        bar.setOnSeekBarChangeListener(new StroboscopeSeekListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlashInstanceHolder.INSTANCE.getBus().register(this);
    }

    @Override
    protected void onPause() {
        FlashInstanceHolder.INSTANCE.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onFlashError(FlashErrorEvent event) {
        Toast.makeText(this, "Ошибка Камеры", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (flashController != null) {
            flashController.release();
        }
        super.onDestroy();
    }
}
