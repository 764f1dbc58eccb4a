/*
 * Runs a circular dial that is turned by dragging around its centre and maps the swept angle, 0 to
 * 360, onto an integer value from minTemp to maxTemp. onTouchEvent passes angle changes from
 * calcAngle to increaseAngle, which clamps rotateAngle and rounds it to the nearest step to update
 * temperature. On release the angle snaps to that step and OnTempChangeListener gets the value; a
 * tap without movement goes to OnClickListener. onDraw paints a background bitmap, an arc from
 * twelve o'clock sweeping rotateAngle, and the centred value. onSizeChanged must run before
 * drawing because it builds the bitmap.
 */
package com.actions.bluetooth.ota.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.actions.bluetooth.ota.R;
import com.actions.ibluz.util.VolumeUtils;

public class VolumeControlView extends View {


    private Paint dialPaint,arcPaint;
    private Paint buttonPaint;
    private Paint tempPaint,titlePaint,tempFlagPaint;
    //圆盘半径
    private int dialRadius;
    //弧线半径
    private int arcRadius;
    //宽度
    private int width;
    //高度
    private int height;

    private int scaleHeight = dp2px(10);

    private String title = "最高温度设置";

    private int temperature = 15;// 当前设置温度

    private int minTemp = 0;
    private int maxTemp = 31;

    private int angleRate = 1;
    /**
     * Degrees per value step; the default fits the 0 to 31 range, about 11.61 degrees.
     */
    private float angleOne =  360f/31;

    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    //记录绘制的角度
    private float rotateAngle = 90;
    private Bitmap bgImage;

    /**
     * The last touch angle from calcAngle, used to turn each move into a change of angle.
     */
    private float currentAngle;

    /**
     * isDown marks a gesture in progress, and isMove tells a drag from a tap at release.
     */
    private boolean isDown;
    private boolean isMove;
    private boolean canRotate = true;

    public VolumeControlView(Context context) {
        this(context,null);
    }

    public VolumeControlView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VolumeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        //圆盘画笔
        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setStrokeWidth(dp2px(2));
        dialPaint.setStyle(Paint.Style.STROKE);

        //弧线画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        //设置画笔颜色
        arcPaint.setColor(Color.parseColor("#3CB7EA"));
        arcPaint.setStrokeWidth(dp2px(2));
        arcPaint.setStyle(Paint.Style.STROKE);
        //标题画笔
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(sp2px(15));
        titlePaint.setColor(Color.parseColor("#3B434E"));
        titlePaint.setStyle(Paint.Style.STROKE);

        //温度旗子画笔
        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp2px(25));
        tempFlagPaint.setColor(Color.parseColor("#D3C3DD"));
        tempFlagPaint.setStyle(Paint.Style.STROKE);
        //指针画笔
        buttonPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        //抗锯齿
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        //温度画笔
        tempPaint  = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextAlign(Paint.Align.CENTER);
        tempPaint.setTextSize(sp2px(60));
        tempPaint.setColor(Color.parseColor("#D3C3DD"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dial uses the shorter side so the circle fits, e.g. a 300 x 400 view at density 2
        // gives a 300 px square and dialRadius 146.
        width = h<w?h:w;
        height = width;
        dialRadius = width/2 - dp2px(2);
        arcRadius = dialRadius - dp2px(20);
        initBitmap();
    }

    private void initBitmap(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.control_volume_bg,options);
        //对图像进行缩放
        // 缩放图片的尺寸
        float scaleWidth = (float) getMeasuredWidth() / b.getWidth();
        float scaleHeight = (float) getMeasuredHeight() / b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bgImage = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawTemp(canvas);
    }

    private void drawScale(Canvas canvas){
        canvas.save();
        // Moving the origin to the centre lets the bitmap offset and the arc's bounding square be
        // given as centred values.
        canvas.translate(this.getWidth()/2, this.getHeight()/2);
        //绘制背景图
        canvas.drawBitmap(bgImage,-getWidth()/2,-getHeight()/2,dialPaint);
        dialPaint.setColor(Color.parseColor("#D3C3DD"));
        RectF oval=new RectF();//确定外切矩形范围
        oval.left=-dialRadius;
        oval.top=-dialRadius;
        oval.right=dialRadius;
        oval.bottom=dialRadius;
        // -90 starts at twelve o'clock and a positive sweep runs clockwise, so 90 is a quarter
        // turn and 360 a full circle.
        canvas.drawArc(oval,-90,rotateAngle,false,dialPaint);//绘制圆弧
        canvas.restore();

    }

    private void drawTemp(Canvas canvas){
        Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
        // The offset from the centre line to the baseline that centres the glyphs vertically, e.g.
        // top -60 and bottom 15 give 37.5 - 15 = 22.5.
        float baseY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        VolumeUtils.transformToVolume(temperature);
        canvas.drawText(""+ temperature, getWidth() / 2, getHeight() / 2 + baseY, tempPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!canRotate){
            // When rotation is turned off, View's own handling takes the event.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                currentAngle = calcAngle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                float moveDegrees = calcAngle(event.getX(), event.getY());
                float rotateDegrees = moveDegrees - currentAngle;
                // calcAngle wraps at 0/360, so crossing that line gives a jump near ±360; folding
                // it back keeps the change small, e.g. 350 to 5 gives -345, which becomes +15.
                if(rotateDegrees < -270){
                    rotateDegrees += 360;
                }else if(rotateDegrees > 270){
                    rotateDegrees -= 360;
                }
                increaseAngle(rotateDegrees);
                currentAngle = moveDegrees;
                invalidate();
                // Every event is consumed, including DOWN, so the gesture's MOVE and UP events
                // keep coming to this view.
                return  true;
            // A cancelled gesture ends the same way as a release, so the listeners fire for it
            // too.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(isDown){
                    if(isMove){//滚动事件
                        // Snaps the arc to the rounded value's angle, e.g. value 9 at 360/31
                        // degrees per step gives about 104.5 degrees.
                        rotateAngle =  (temperature-minTemp)*angleRate*angleOne;
                        invalidate();
                        if(onTempChangeListener != null)
                            onTempChangeListener.change(temperature);
                        isMove = false;
                    }else{//触摸事件
                        if(onClickListener != null){
                            onClickListener.onClick(temperature);
                        }
                    }
                    isDown = false;
                }
                break;
        }
        return true;
    }

    /**
     * 计算触点相对于控件中心的角度（单位：度）
     */
    private float calcAngle(float x,float y){
        // Measured from the view's centre, where drawScale draws the dial.
        x = x - getWidth() / 2;
        y = y - getHeight() / 2;
        double angrad = 0;
        // Gives 0 to 360 clockwise from the positive x axis, since screen y grows downward; on the
        // vertical axis it gives 90 below the centre and -90 above it or at it.
        if (x != 0) {
            float tan = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0){angrad = Math.atan(tan);}
                else {angrad = Math.PI * 2 - Math.atan(tan);}
            }else{
                if (y >= 0){angrad = Math.PI - Math.atan(tan);}
                else {angrad = Math.PI + Math.atan(tan);}
            }
        }else{
            if(y>0){angrad = Math.PI/2;}
            else{angrad = -Math.PI/2;}
        }
        return (float) (angrad * 180 / Math.PI);
    }

    private void increaseAngle(float angle){
        rotateAngle+=angle;
        if(rotateAngle < 0){
            rotateAngle = 0;
        }else if(rotateAngle > 360){
            rotateAngle = 360;
        }

        // Rounds to the nearest step, e.g. 100 degrees with angleOne 360/31 and rate 1 is 8.61
        // steps, so 9 above minTemp; 360 degrees maps to maxTemp.
        temperature = (int)(rotateAngle/angleOne/angleRate + 0.5) + minTemp;
    }

    public void setAngleRate(int angleRate) {
        this.angleRate = angleRate;
    }

    public void setTemp(int temp){
        setTemp(minTemp, maxTemp, temp);
    }

    public void setTemp(int minTemp, int maxTemp, int temp){
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        temperature = temp >= minTemp ? temp : minTemp;
        // angleOne is divided by angleRate only here, so setAngleRate must be called before
        // setTemp. The rate then cancels out and each step is 360/(maxTemp-minTemp) degrees, e.g.
        // 3.6 for 0 to 100, which puts 40 at 144 degrees.
        this.angleOne = 360f/(maxTemp-minTemp);
        this.angleOne/=angleRate;
        this.rotateAngle = (temp-minTemp)*angleRate*angleOne;
        Log.e("设置音量"," 音量设置百分比： "+temp+" rotateAngle： "+rotateAngle);
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public boolean getCanRotate(){
        return canRotate;
    }

    /**
     * 温度变化接口
     */
    public interface OnTempChangeListener {
        void change( int temp);
    }

    private OnTempChangeListener onTempChangeListener;

    public void setOnTempChangeListener(OnTempChangeListener onTempChangeListener){
        this.onTempChangeListener = onTempChangeListener;
    }

    public interface OnClickListener {
        void onClick(int temp);
    }
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener listener){
        onClickListener = listener;
    }

    public int dp2px(float dpVal)
    {
        // Truncates to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }
}
