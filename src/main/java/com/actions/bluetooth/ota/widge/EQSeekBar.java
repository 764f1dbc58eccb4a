/*
 * Turns a two-thumb range seek bar into a centre-zero slider. Both values rest at 50, and only one
 * thumb is shown at a time: the left one for values below 50 and the right one for values above.
 * setProgress picks the current thumb and the draw overrides hide the other one. onRangeChanged
 * puts the opposite thumb back to 50 when a user drag moves one side off centre.
 */
package com.actions.bluetooth.ota.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class EQSeekBar extends RangeSeekBar implements OnRangeChangedListener {
    public EQSeekBar(Context context) {
        super(context);
    }

    public EQSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSeekBar(AttributeSet attrs) {
        super.initSeekBar(attrs);
        currTouchSB = leftSB;
        // Starts centred with the left thumb current, so only the left thumb is drawn before any
        // input.
        setProgress(50f,50f);
    }

    @Override
    protected void drawLeftSB(Canvas canvas) {
        if(currTouchSB != null && currTouchSB.equals(leftSB)){
            super.drawLeftSB(canvas);
        }
    }

    @Override
    public void setProgress(float leftValue, float rightValue) {
        // When neither condition holds, e.g. (50, 50), the current thumb stays as it was.
        if(leftValue< 50f){
            currTouchSB = leftSB;
        }else if(rightValue > 50f){
            currTouchSB = rightSB;
        }
        super.setProgress(leftValue, rightValue);
    }

    /**
     * 触点与当前旋钮位置相距超过 60 时视为在旋钮之外
     */
    @Override
    protected void canControlOutsideThumb(MotionEvent event) {
        isOutSide = Math.abs(getOffSet() - getEventX(event)) > 60f;
    }

    @Override
    protected void drawRightSB(Canvas canvas) {
        if(currTouchSB != null && currTouchSB.equals(rightSB)){
            super.drawRightSB(canvas);
        }
    }

    /**
     * 处理由旋钮自身拖动导致的未经过当前位置的旋钮跳越情况。
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        if(isFromUser){
            // E.g. a user drag of the left thumb to 30 while the right one sits at 70 becomes
            // setProgress(30, 50), which also makes the left thumb current.
            if(view.isLeftSB() && leftValue < 50f && rightValue != 50f){
                setProgress(leftValue, 50f);
            }else if(rightValue > 50f && leftValue != 50f){
                setProgress(50f, rightValue);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }
}
