/*
 * Drops a click on the same view within 600 ms of the last accepted one. A click on a different
 * view is always passed to fastClick and becomes the new reference.
 */
package com.actions.bluetooth.ota.utils;

import android.view.View;

public abstract class OnFastClickListener implements View.OnClickListener {

    private long mLastClickTime;
    private View mView;
    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        long diff = time - mLastClickTime;

        long elapsed = Math.abs(diff);

        //onClick多次回调针对一个view
        if (v == mView) {
            //600毫秒内多次回调
            if (elapsed < 600) {
                return;
            }
            mLastClickTime = time;
        } else {
            mLastClickTime = time;
            mView = v;
        }

        fastClick(v);
    }

    public abstract void fastClick(View v);

}
