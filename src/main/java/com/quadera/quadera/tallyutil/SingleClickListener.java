package com.quadera.quadera.tallyutil;

import android.os.SystemClock;
import android.view.View;

/**
 * A View.onClickListener that prevents multiple rapid clicks, subsequent to the initial
 * click, from being delivered.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    /**
     * Clicks arriving within 500 ms of the previous click are dropped.
     */
    private static final long THRESHOLD_MILLIS = 500L;

    private long lastClickMillis;


    @Override
    public void onClick(View v) {
        long clickMillis = SystemClock.elapsedRealtime();
        long diff = clickMillis - lastClickMillis;
        if (diff > THRESHOLD_MILLIS) {
            onClicked(v);
        }
        // Updated even for dropped clicks, so steady tapping faster than 500 ms keeps every tap
        // after the first blocked.
        lastClickMillis = clickMillis;
    }

    public abstract void onClicked(View v);
}
