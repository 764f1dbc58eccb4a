/*
 * Draws a battery gauge, horizontal when orientation is 0 and vertical otherwise, with the charge
 * held in mPower as a percentage. The horizontal style reuses rectangles, paints and scaled
 * charging icons that initPaint builds once onMeasure has stored the size and onSizeChanged fires.
 * After that, setPower only moves the fill's right edge and repaints. The vertical style rebuilds
 * its geometry on every draw from the current size and mColor.
 */
package com.actions.bluetooth.ota.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.actions.bluetooth.ota.R;

public class BatteryView extends View {
    protected final String TAG=getClass().getSimpleName();

    /**
     * 0 selects the horizontal drawing and any other value the vertical one; it is set only from
     * the batteryOrientation attribute.
     */
    private int orientation ;

    /**
     * Horizontal geometry built by initPaint: the outline, the small terminal at the right, and
     * the fill whose right edge follows mPower.
     */
    private RectF mBorderRect;
    private RectF mHeadRect;
    private RectF mPowerRect;

    private Paint mBorderPaint;
    private Paint mPowerPaint;
    private Paint mPowerHeadPaint;

    private float mPowerHeadWidth;
    private float mDensity;

    private int mPower=100;
    private int mColor= Color.RED;


    private int height;
    private int width;

    private boolean isInit=false;
    private Bitmap chargingRed;
    private Bitmap chargingWhite;


    /**
     * Below this percentage the horizontal gauge and its charging icon turn red; otherwise they
     * are white.
     */
    private int warnPercent=30;
    /**
     * Read only in onDraw, and setting it does not call invalidate, so the icon appears or
     * disappears on the next redraw.
     */
    public boolean charging=false;


    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);
        orientation =array.getInt(R.styleable.BatteryView_batteryOrientation,0);
        mPower=array.getInt(R.styleable.BatteryView_batteryPower,100);
        // The view is not measured yet at construction, so these are normally 0 and initPaint
        // below returns early; the real setup happens in onSizeChanged.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        array.recycle();
        initPaint();
    }


    public BatteryView(Context context) {
        super(context);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initPaint();
    }

    private void initPaint(){
        // Without a measured width nothing is built, and the paints and rectangles stay null;
        // drawHorizontalBattery depends on them.
        if(width<=0){
            return;
        }
        mDensity=getResources().getDisplayMetrics().density;
        Bitmap redIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_charging_red);
        // Scales the icon to the full view height and keeps its aspect ratio, e.g. a 20x40 icon in
        // a view 30 px tall becomes 15 px wide.
        int bitmapWidth=(int)((float)height/redIcon.getHeight()*redIcon.getWidth());
        Bitmap whiteIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_charging_white);
        chargingRed = Bitmap.createScaledBitmap(redIcon, bitmapWidth, height,true);
        chargingWhite = Bitmap.createScaledBitmap(whiteIcon, bitmapWidth, height,true);

        mBorderPaint=new Paint();
        mBorderPaint.setColor(Color.RED);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        float strokeWidth=1*mDensity;
        // 2/2 is integer 1, so the terminal is one dp wide, e.g. 3 px at density 3.
        mPowerHeadWidth=2/2 *mDensity;
        // A stroke is centred on the rectangle's edge, so insetting by half the stroke keeps the
        // whole line inside the view.
        float offset=strokeWidth/2;
        mBorderPaint.setStrokeWidth(strokeWidth);
        //矩形坐标 左上右下。
        mBorderRect=new RectF(offset,offset,width-offset-mPowerHeadWidth,height-offset);

        mPowerRect=new RectF(offset,offset,width-offset-mPowerHeadWidth,height-offset);

        // The fill is a share of the whole view width in integer math, e.g. width 200 at power 45
        // gives 90; only at 100 or more is it capped where the terminal starts.
        if(mPower <=0 ){
            mPowerRect.right=width*mPower/100;
        }else if(mPower >=100 ){
            mPowerRect.right=width-mPowerHeadWidth;
        }else{
            mPowerRect.right=width*mPower/100;
        }

        // The terminal covers the middle half of the height at the far right.
        mHeadRect=new RectF(width-mPowerHeadWidth,height/4,width,height*3/4);

        mPowerPaint=new Paint();
        mPowerPaint.setColor(Color.RED);
        mPowerPaint.setStyle(Paint.Style.FILL);

        mPowerHeadPaint=new Paint();
        mPowerHeadPaint.setColor(Color.RED);
        mPowerHeadPaint.setStyle(Paint.Style.FILL);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Storing the measured size here lets onSizeChanged, which runs after measuring, give
        // initPaint a nonzero width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(orientation==0){
            drawHorizontalBattery(canvas);
        }else{
           drawVerticalBattery(canvas);
        }

    }


    private void drawHorizontalBattery(Canvas canvas){
        //如果小于 warnPercent 信号值就显示红色，否则显示白色
        if(mPower < warnPercent){
            mBorderPaint.setColor(Color.RED);
            mPowerPaint.setColor(Color.RED);
            mPowerHeadPaint.setColor(Color.RED);
        }else{
            mBorderPaint.setColor(Color.WHITE);
            mPowerPaint.setColor(Color.WHITE);
            mPowerHeadPaint.setColor(Color.WHITE);
        }

        canvas.drawRect(mPowerRect,mPowerPaint);
        canvas.drawRect(mBorderRect,mBorderPaint);
        canvas.drawRect(mHeadRect,mPowerHeadPaint);

        if(charging){
            // Both icons have the same scaled width, so the red icon's width centres either one;
            // they are drawn from the top edge.
            canvas.drawBitmap(mPower < warnPercent?chargingRed:chargingWhite,width/2-chargingRed.getWidth()/2,0,null);
        }
    }



    private void drawVerticalBattery(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke and terminal scale with the view height: at height 100 the stroke is 5 px and
        // headHeight rounds to 5.
        float strokeWidth = height / 20f;
        float offset = strokeWidth / 2;
        paint.setStrokeWidth(strokeWidth);
        int headHeight = (int) (0.5f + strokeWidth);
        RectF borderRect = new RectF(offset, headHeight + offset, width - offset, height - offset);
        canvas.drawRect(borderRect, paint);
        paint.setStrokeWidth(0f);
        // Empty space from the top of the inner area, e.g. inner height 80 at power 25 gives
        // emptyHeight 60.
        float emptyHeight = (height - headHeight - strokeWidth) * (100 - mPower) / 100f;
        // The fill sits inside the stroke and grows upward from the bottom as mPower rises.
        RectF powerRect = new RectF(strokeWidth, headHeight + strokeWidth + emptyHeight, width - strokeWidth, height - strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(powerRect, paint);

        RectF headRect = new RectF(width / 4f, 0, width * 0.75f, headHeight);
        canvas.drawRect(headRect, paint);
    }

    public void setPower(int power) {
        mPower = power;
        // Before the first sizing only the value is stored; initPaint reads mPower when it builds
        // the rectangle.
        if(mPowerRect==null){
            return;
        }
        if(mPower <=0 ){
            mPowerRect.right=width*mPower/100;
        }else if(mPower >=100 ){
            mPowerRect.right=width-mPowerHeadWidth;
        }else{
            mPowerRect.right=width*mPower/100;
        }
        invalidate();
    }

    /**
     * Changes only the vertical style; the horizontal one always uses red or white.
     */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }


    public int getPower() {
        return mPower;
    }

}
