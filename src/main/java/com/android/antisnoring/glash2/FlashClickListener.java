/*
 * Forwards each click on its view to MainActivityFlash.toggleFlash for the activity it holds.
 */
package com.android.antisnoring.glash2;

import android.view.View;

final class FlashClickListener implements View.OnClickListener {
    final MainActivityFlash activity;

    FlashClickListener(MainActivityFlash activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivityFlash.toggleFlash(activity);
    }
}
