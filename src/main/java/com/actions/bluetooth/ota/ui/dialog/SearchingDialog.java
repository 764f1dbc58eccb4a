/*
 * Shows a centered searching popup whose view with id animat spins continuously while the popup is
 * visible.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.lxj.xpopup.core.CenterPopupView;

public class SearchingDialog extends CenterPopupView {
    /**
     * The pivot is at half the view's width and height, so the view turns about its own centre
     * from 0 to 360 degrees.
     */
    RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    public SearchingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // One turn every 2000 ms at constant speed, repeated up to Integer.MAX_VALUE times.
        anim.setRepeatCount(Integer.MAX_VALUE);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
    }

    @Override
    protected void onShow() {
        findViewById(R.id.animat).startAnimation(anim);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_searching_device;
    }
}
