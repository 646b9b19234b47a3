/*
 * Turns touch input on a surface into EventBus messages and draws step-dependent overlays for a
 * star-alignment workflow onto canvases. Down, up and move touches and double taps become Point
 * objects handed to EventEmitter, while incoming events are received only between surfaceCreated
 * and surfaceDestroyed, where they update mask rotation angles or trigger a black redraw on a step
 * change. The public draw methods take a canvas from their caller and read shared static state
 * from BaseApplication: the current step string ("2", "3-1" to "3-9", "4-…"), picked star points,
 * the pole circle and monitoring flags. A worker thread is attached with setThread and started
 * with loop.
 */
package welvaro.android.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welvaro.android.BaseApplication;
import welvaro.android.R;
import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.BitmapHelper;
import welvaro.android.helper.Constants;
import welvaro.android.helper.MessageEvent;
import welvaro.android.helper.PaintHelper;
import welvaro.android.task.SurfaceViewThread;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Kept from construction for the PaintHelper calls in drawPoleRough and drawScalePanel.
     */
    private Context context;
    private SurfaceHolder holder;
    /**
     * Radius in pixels of each ring in drawMask; unlike the star offsets it is not multiplied by
     * scaleRate, so rings keep their size on any screen.
     */
    private static final float MASK_STAR_RADIUS = 25;
    private static final int STAR_MASK_CENTER_STAR_X_ORIGIN = 492;
    private static final int STAR_MASK_CENTER_STAR_Y_ORIGIN = 270;
    /**
     * Stroke width shared by the star rings and the connecting lines of the mask.
     */
    private static final float STAR_MASK_STAR_STROKE_WIDTH = 2;
    private static final String TAG = "CustomSurfaceView";
    /**
     * Radius of the green pole-star dot; the red pole-circle centre dot is drawn 3 pixels larger,
     * at 11.
     */
    private static final float POLE_ROUGH_CIRCLE_CENTER_RADIUS=8;
    /**
     * Radius of the filled dots marking the three picked rough-alignment stars.
     */
    private static final float POLE_ROUGH_STAR_RADIUS=8;
    private GestureDetector gestureDetector;
    /**
     * Set through setThread and started only by loop.
     */
    private SurfaceViewThread thread;

    /**
     * Angle from TYPE_MASK_MATCH_SEEKBAR_CHANGE events, applied by drawMaskMatch in step "2".
     */
    private int maskRotateDegree = 0;
    /**
     * Angle from TYPE_POLE_ROUGH_MASK_SEEKBAR_CHANGE events.
     */
    private int poleRoughMaskRotateDegree = 0;

    /**
     * All four constructors end in init; the four-argument form passes defStyleAttr but not
     * defStyleRes on to it.
     */
    public CustomSurfaceView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }


    /**
     * Wires the holder callback and gesture detector, then publishes the view size to
     * BaseApplication.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        this.holder = getHolder();
        // Without this callback surfaceCreated never runs, so the view would never register with
        // EventBus and would receive no step or seekbar events.
        this.holder.addCallback(this);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        // During construction the view has not been laid out, so getWidth and getHeight normally
        // return 0 here; surfaceCreated writes the size again.
        BaseApplication.surfaceViewWidth = this.getWidth();
        BaseApplication.surfaceViewHeight = this.getHeight();
    }


    // 手势监听内部类
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener() {
            super();
        }

        /**
         * Sends the double-tap position in view coordinates; it arrives alongside the down and up
         * events that onTouchEvent already emitted for both taps.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            Log.d(TAG, "Double tapped at: (" + x + "," + y + ")");
            Point point = new Point();
            point.setX(x);
            point.setY(y);
            EventEmitter.emitSurfaceViewDoubleClickMessageEvent(point);
            return true;
        }
    }

    /**
     * Emits one event per ACTION_DOWN, ACTION_UP or ACTION_MOVE using the first pointer's
     * coordinates; other actions such as cancel or secondary pointers emit nothing. Returning true
     * claims the gesture, so the view keeps receiving its later move and up events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "Down:");
            Point point = new Point();
            point.setX(x);
            point.setY(y);
            EventEmitter.emitSurfaceViewTouchDownMessageEvent(point);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "UP:");
            Point point = new Point();
            point.setX(x);
            point.setY(y);
            EventEmitter.emitSurfaceViewTouchUpMessageEvent(point);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "Move:");
            Point point = new Point();
            point.setX(x);
            point.setY(y);
            EventEmitter.emitSurfaceViewTouchMoveMessageEvent(point);
        }
        // The detector has to see every event, including the down, to recognise a double tap.
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Reached only through onStepChange, which runs only while registered with EventBus, i.e.
     * after surfaceCreated, so the surface exists when the canvas is locked.
     */
    private void redraw() {
        // The locked canvas has to go back through unlockCanvasAndPost to show the frame and
        // release the surface lock.
        Canvas canvas = this.holder.lockCanvas();

        // 设置画板的颜色
        Paint bgPaint = PaintHelper.getBlackPaint(this.getContext());
        // Paints the whole view black so nothing from the previous frame remains under the new
        // drawing.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), bgPaint);

        // 绘制图像
        drawCamera(canvas);

        // 提交画布
        this.holder.unlockCanvasAndPost(canvas);
    }


    private void drawCamera(Canvas canvas) {
    }

    /**
     * Draws the alignment overlays in a fixed layer order: rotate icon, picked stars, pole circle,
     * pole star, the animated expected-star marker, the mask, and the monitoring boxes. Each layer
     * checks its own step and state on its own, so several can appear in one frame.
     */
    public void drawPoleRough(Canvas canvas) {
        String curStep = BaseApplication.curStep;


        if (curStep != null) {

            if (curStep.equals("3-2") || curStep.equals("3-4")) {
                // Target icon size is a tenth of the view height, e.g. 1080 → 108 pixels.
                int desiredWidHei = (int) (this.getHeight() / 10.0f);
                Bitmap rotateIconBitmap = null;
                int rotateIconOriginWidHei = 0;
                // The icon position is fixed in pixels and does not scale with the view.
                float rotateIconLeft=10;
                float rotateIconTop=130;

                // 先只读取图标尺寸，据此计算采样率
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth without allocating pixels, giving the source
                // size for the sample rate.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_rotate, bmOptions);
                rotateIconOriginWidHei = bmOptions.outWidth;
                // Sample rate is the source width over the target, rounded up, e.g. 512 / 108 →
                // ceil(4.74) = 5; BitmapFactory rounds inSampleSize down to a power of two, so 4
                // is used, and inScaled adds density scaling on top.
                int scale = (int) Math.ceil((double)rotateIconOriginWidHei/desiredWidHei);
                // Must be reset or the second decode would again return only bounds and no bitmap.
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inScaled=true;
                bmOptions.inSampleSize = scale;
                rotateIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_rotate, bmOptions);
                // decodeResource can return null, in which case the icon is skipped.
                if (rotateIconBitmap != null) {
                    Paint paint = PaintHelper.getWhitePaint(context);
                    canvas.drawBitmap(rotateIconBitmap, rotateIconLeft, rotateIconTop, paint);
                }
            }

            // 如果当前步骤处于粗对极轴的步骤，绘制各个恒星的星座
            if (curStep.equals("3-1") || curStep.equals("3-2") || curStep.equals("3-3") || curStep.equals("3-4") || curStep.equals("3-5")) {
                // 如果粗对极轴的恒星1不为空，则绘制粗对极轴恒星1
                if (BaseApplication.getPoleRoughStar1() != null) {
                    // Star 1 uses the helper's white paint, while stars 2 and 3 build their own.
                    Paint paint = PaintHelper.getWhitePaint(this.getContext());
                    float centerX = BaseApplication.getPoleRoughStar1().getX();
                    float centerY = BaseApplication.getPoleRoughStar1().getY();
                    canvas.drawCircle(centerX, centerY, POLE_ROUGH_STAR_RADIUS, paint);
                }

                // 如果粗对极轴的恒星2不为空，则绘制粗对极轴恒星2
                if (BaseApplication.getPoleRoughStar2() != null) {
                    // A freshly built Paint has the default FILL style, so this dot is solid.
                    Paint paint = new Paint();
                    paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    float centerX = BaseApplication.getPoleRoughStar2().getX();
                    float centerY = BaseApplication.getPoleRoughStar2().getY();
                    canvas.drawCircle(centerX, centerY, POLE_ROUGH_STAR_RADIUS, paint);
                }

                // 如果粗对极轴的恒星3不为空，则绘制粗对极轴恒星3
                if (BaseApplication.getPoleRoughStar3() != null) {
                    Paint paint = new Paint();
                    paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    float centerX = BaseApplication.getPoleRoughStar3().getX();
                    float centerY = BaseApplication.getPoleRoughStar3().getY();
                    canvas.drawCircle(centerX, centerY, POLE_ROUGH_STAR_RADIUS, paint);
                }
            }
        }

        // 绘制粗对极轴中获取到的极圈圆心和极圈
        Paint redPaint = PaintHelper.getRedPaint(this.getContext());
        Paint greenPaint = PaintHelper.getGreenPaint(this.getContext());
        Paint greenStrokePaint = PaintHelper.getGreenStrokePaint(this.getContext());
        Circle poleRoughCircle = BaseApplication.getPoleRoughCircle();
        // The centre dot shows in 3-6 to 3-9 and in every 4- step; the green outline of the circle
        // only in 3-6, 3-8 and 3-9.
        if (curStep != null && (curStep.equals("3-6") || curStep.equals("3-7") || curStep.equals("3-8") || curStep.equals("3-9") || curStep.startsWith("4-"))) {
            if (poleRoughCircle != null) {
                Point centerPoint = poleRoughCircle.getCenter();
                if (centerPoint != null) {
                    canvas.drawCircle(centerPoint.getX(), centerPoint.getY(), POLE_ROUGH_CIRCLE_CENTER_RADIUS + 3, redPaint);
                    if (!curStep.equals("3-7") && !curStep.startsWith("4-")) {
                        canvas.drawCircle(centerPoint.getX(), centerPoint.getY(), poleRoughCircle.getRadius(), greenStrokePaint);
                    }
                }
            }
        }

        // 监控中时绘制极星位置
        Point poleStar = BaseApplication.poleStar;
        // The detected pole star is marked only while monitoring is on.
        if (poleStar != null && BaseApplication.isMonitoring) {
            canvas.drawCircle(poleStar.getX(), poleStar.getY(), POLE_ROUGH_CIRCLE_CENTER_RADIUS, greenPaint);
        }


        // 绘制蒙板上 期望所获取的星体的朝向
        Point expectPolarisPoint = BaseApplication.expectPolarisPoint;
        if (expectPolarisPoint != null && BaseApplication.showExpectPolarisPoint) {
            Paint yellowPaint = PaintHelper.getYellowPaint(this.getContext());
            Paint yellowStrokePaint = PaintHelper.getYellowStrokePaint(this.getContext());
            yellowPaint.setStrokeWidth(4);
            yellowStrokePaint.setStrokeWidth(4);
            // The marker angle lives in BaseApplication so it persists across frames; a null angle
            // starts at 0.
            if(BaseApplication.expectPolarisPointDegree==null){
                BaseApplication.expectPolarisPointDegree = 0;
            }else{
                // Checked before adding, so the sequence runs 20, 40, … 360, then resets to 0 and
                // gives 20 again: one turn every 18 calls, so the spin speed follows how often
                // this method runs.
                if (BaseApplication.expectPolarisPointDegree >= 360) {
                    BaseApplication.expectPolarisPointDegree = 0;
                }
            }
            // The ring is drawn before rotating; only the cross spins.
            canvas.drawCircle(expectPolarisPoint.getX(), expectPolarisPoint.getY(), 20, yellowStrokePaint);
            BaseApplication.expectPolarisPointDegree += 20;
            // Rotating around the marker point turns the 20-pixel cross in place; the rotation is
            // undone right after, so later layers are drawn unrotated.
            canvas.rotate(BaseApplication.expectPolarisPointDegree, expectPolarisPoint.getX(), expectPolarisPoint.getY());
            canvas.drawLine(expectPolarisPoint.getX() - 10, expectPolarisPoint.getY(), expectPolarisPoint.getX() + 10, expectPolarisPoint.getY(), yellowPaint);
            canvas.drawLine(expectPolarisPoint.getX(), expectPolarisPoint.getY() - 10, expectPolarisPoint.getX(), expectPolarisPoint.getY() + 10, yellowPaint);
            canvas.rotate(-BaseApplication.expectPolarisPointDegree, expectPolarisPoint.getX(), expectPolarisPoint.getY());
        }

        Point poleRoughPolaris = BaseApplication.poleRoughPolaris;
        // Copied to a local, so defaulting a null angle to 0 does not write back to
        // BaseApplication.
        Integer poleRoughMaskDegree = BaseApplication.poleRoughMaskDegree;
        // 绘制蒙板
        if (poleRoughPolaris != null && (curStep.equals("3-7") || curStep.equals("3-9"))) {
            if(poleRoughMaskDegree==null){
                poleRoughMaskDegree = 0;
            }
            drawMask(canvas, poleRoughPolaris, poleRoughMaskDegree);
        }

        // 画点控制框
        Boolean isMonitoring = BaseApplication.isMonitoring;
        // isMonitoring is a Boolean, so null is tested before unboxing.
        if (isMonitoring != null && isMonitoring) {
            if (curStep != null && curStep.startsWith("4-")) {
                Point aStarPoint = BaseApplication.aStarPoint;
                Point bStarPoint = BaseApplication.bStarPoint;
                // 点控制框半径
                int radius = 20;
                Paint whiteStrokePaint = PaintHelper.getWhitePaint(this.getContext());
                // Switching the returned paint to STROKE draws the boxes as outlines only.
                whiteStrokePaint.setStyle(Paint.Style.STROKE);
                // Each box is a 40 × 40 square around its star. If either point is null the
                // exception is caught and logged, and a null aStarPoint also skips the second box
                // because control leaves the block.
                try {
                    canvas.drawRect(aStarPoint.getX() - radius, aStarPoint.getY() - radius, aStarPoint.getX() + radius, aStarPoint.getY() + radius, whiteStrokePaint);
                    canvas.drawRect(bStarPoint.getX() - radius, bStarPoint.getY() - radius, bStarPoint.getX() + radius, bStarPoint.getY() + radius, whiteStrokePaint);
                }catch (Exception e){
                    Log.e("Error",e.getMessage());
                }

            }
        }
    }

    /**
     * Draws a constellation template: rings at fixed offsets from centerPoint, given in
     * reference-mask pixels and multiplied by scaleRate, with the whole figure turned by
     * rotateDegree around the centre. The southern-sky layout has seven rings joined by lines; any
     * other direction, including null, gets six rings without lines.
     */
    private void drawMask(Canvas canvas, Point centerPoint, int rotateDegree) {

        Paint starCirclePaint = new Paint();
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        starCirclePaint.setStrokeWidth(STAR_MASK_STAR_STROKE_WIDTH);
        starCirclePaint.setStyle(Paint.Style.STROKE);
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(STAR_MASK_STAR_STROKE_WIDTH);
        int width = getWidth();
        int height = getHeight();
        // Aspect ratio of about 4:3, used to get the mask width from its height.
        float startRate = 1.3333334f;
        float currentRate = Constants.MASK_SIZE_RATIO;
        // The mask height is the view height times the configured ratio, and the width follows as
        // height × 4/3, e.g. 1080 × 1 → 1080 tall and 1440 wide.
        int currentHeight = (int) (height * currentRate);

        // 根据图片宽高比，计算出图像本来的宽度
        int currentWidth = Math.round(currentHeight * startRate);
        // 以1280宽度为基准的缩放比例
        float scaleRate = (float) currentWidth / Constants.STAR_MASK_WIDTH;
        if(BaseApplication.skyDirection!=null && BaseApplication.skyDirection.equals(BaseApplication.SKY_DIRECTION_SOUTH)){
            float centerStarX = centerPoint.getX();
            float centerStarY = centerPoint.getY();

            // Rotating the canvas first makes every offset below turn with the template; no
            // save/restore is used, so this must stay paired with the opposite rotation at the end
            // of the branch.
            canvas.rotate(rotateDegree, centerStarX, centerStarY);
            // The centre ring is amethyst; the other coloured rings (nephritis, orange) single out
            // particular stars among the white ones.
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_amethyst, null));
            canvas.drawCircle(centerStarX, centerStarY, MASK_STAR_RADIUS, starCirclePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            // E.g. with scaleRate 0.5, star 2 sits 22 pixels right of and 101 pixels above the
            // centre before rotation.
            float star2X = centerStarX + 44 * scaleRate;
            float star2Y = centerStarY - 202 * scaleRate;
            canvas.drawCircle(star2X, star2Y, MASK_STAR_RADIUS, starCirclePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            float star3X = centerStarX + 225 * scaleRate;
            float star3Y = centerStarY - 282 * scaleRate;
            canvas.drawCircle(star3X, star3Y, MASK_STAR_RADIUS, starCirclePaint);

            linePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            // The four lines form a closed loop: centre → star 2 → star 3 → star 6 → centre.
            canvas.drawLine(star2X,star2Y,centerStarX,centerStarY,linePaint);
            linePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            canvas.drawLine(star2X,star2Y,star3X,star3Y,linePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_nephritis, null));
            float star4X = centerStarX-173*scaleRate;
            float star4Y = centerStarY+68*scaleRate;
            canvas.drawCircle(star4X, star4Y, MASK_STAR_RADIUS, starCirclePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            float star5X = centerStarX-105*scaleRate;
            float star5Y = centerStarY+75*scaleRate;
            canvas.drawCircle(star5X, star5Y, MASK_STAR_RADIUS, starCirclePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            float star6X = centerStarX+164*scaleRate;
            float star6Y = centerStarY+97*scaleRate;
            canvas.drawCircle(star6X, star6Y, MASK_STAR_RADIUS, starCirclePaint);
            linePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            canvas.drawLine(star3X,star3Y,star6X,star6Y,linePaint);
            linePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            canvas.drawLine(centerStarX,centerStarY,star6X,star6Y,linePaint);
            starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_orange, null));
            float star7X = centerStarX - 172*scaleRate;
            float star7Y = centerStarY + 226*scaleRate;
            canvas.drawCircle(star7X, star7Y, MASK_STAR_RADIUS, starCirclePaint);


            // Undoes the rotation so later layers drawn on this canvas are not turned.
            canvas.rotate(-rotateDegree, centerStarX, centerStarY);
        }else{

        float centerStarX = centerPoint.getX();
        float centerStarY = centerPoint.getY();

        // Same rotate-draw-unrotate pattern as the southern branch, but with six rings and no
        // lines.
        canvas.rotate(rotateDegree, centerStarX, centerStarY);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_amethyst, null));
        canvas.drawCircle(centerStarX, centerStarY, MASK_STAR_RADIUS, starCirclePaint);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_nephritis, null));
        float star2X = centerStarX + 45 * scaleRate;
        float star2Y = centerStarY - 182 * scaleRate;
        canvas.drawCircle(star2X, star2Y, MASK_STAR_RADIUS, starCirclePaint);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        float star3X = centerStarX - 342 * scaleRate;
        float star3Y = centerStarY + 49 * scaleRate;
        canvas.drawCircle(star3X, star3Y, MASK_STAR_RADIUS, starCirclePaint);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.fbutton_color_orange, null));
        float star4X = centerStarX + 248 * scaleRate;
        float star4Y = centerStarY + 95 * scaleRate;
        canvas.drawCircle(star4X, star4Y, MASK_STAR_RADIUS, starCirclePaint);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        float star5X = centerStarX - 119 * scaleRate;
        float star5Y = centerStarY + 300 * scaleRate;
        canvas.drawCircle(star5X, star5Y, MASK_STAR_RADIUS, starCirclePaint);
        starCirclePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        float star6X = centerStarX + 208 * scaleRate;
        float star6Y = centerStarY + 298 * scaleRate;
        canvas.drawCircle(star6X, star6Y, MASK_STAR_RADIUS, starCirclePaint);

        canvas.rotate(-rotateDegree, centerStarX, centerStarY);
        }
    }

    /**
     * In step "2" only, draws the mask around the polar star picked for mask matching, turned by
     * the latest seekbar angle; nothing is drawn until a star is picked.
     */
    public void drawMaskMatch(Canvas canvas) {
        String curstep = BaseApplication.curStep;

        // 步骤2 蒙板匹配
        if (curstep.equals("2")) {
            // 如果北极星不存在，则退出
            if (BaseApplication.getMaskMatchSelectedPolaris() == null) {
                return;
            }

            Point maskMatchSelectedPolaris = BaseApplication.getMaskMatchSelectedPolaris();

            drawMask(canvas, maskMatchSelectedPolaris, this.maskRotateDegree);

        }

    }

    /**
     * Registering here and unregistering in surfaceDestroyed keeps the subscription tied to the
     * surface; EventBus throws if the same object is registered twice.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        EventBus.getDefault().register(this);
        // Set again here because init ran before layout, when the size was still 0.
        BaseApplication.surfaceViewWidth = this.getWidth();
        BaseApplication.surfaceViewHeight = this.getHeight();
    }

    /**
     * Size changes are not copied to BaseApplication; the values stay as captured in
     * surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // After this, step changes no longer trigger redraw, so the surface is not locked once it
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取消息事件Message Event
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Log.i(TAG, "### 获取事件 ScanResultMessageEvent,Type:" + messageEvent.getType());
        if (messageEvent != null) {
            String type = messageEvent.getType();

            // Types are matched by string; the branches with empty bodies and any unlisted type
            // leave the view unchanged.
            if (type.equals("TYPE_MASK_MATCH_SEEKBAR_CHANGE")) {
                // The event data must be an Integer for the seekbar types, or the cast fails.
                Integer rotateDegree = (Integer) messageEvent.getData();
                this.maskRotateDegree = rotateDegree;
            } else if (type.equals("TYPE_POLE_ROUGH_POLARIS_SELECTED")) {
            } else if (type.equals("TYPE_POLE_ROUGH_BASE_STAR_SELECTED")) {
            }else if (type.equals("TYPE_MASK_MATCH_POLARIS_SELECTED")) {
            } else if (type.equals("TYPE_STEP_CHANGE")) {
                // The step string arrives as the event data and only drives a redraw; drawing code
                // reads the step from BaseApplication.
                String curStep = (String) messageEvent.getData();
                this.onStepChange(curStep);
            } else if (type.equals("TYPE_POLE_ROUGH_CIRCLE_CACULATED")) {
            }else if (type.equals("TYPE_POLE_ROUGH_MASK_SEEKBAR_CHANGE")) {
                Integer rotateDegree = (Integer) messageEvent.getData();
                this.poleRoughMaskRotateDegree = rotateDegree;
            }
        }

    }

    /**
     * A null step is ignored; otherwise the surface is cleared to black.
     */
    private void onStepChange(String curStep) {
        if (curStep == null) {
            return;
        }

        this.redraw();
    }

    /**
     * Must be called before loop, or loop does nothing.
     */
    public void setThread(SurfaceViewThread thread) {
        this.thread = thread;
    }

    /**
     * Starts the thread and runs its USB reading task on the shared pool executor, so it runs
     * alongside other AsyncTasks instead of queuing on the default serial executor. Calling it
     * twice would start the same Thread again, which throws.
     */
    public void loop() {
        if (this.thread != null) {
            this.thread.start();
            this.thread.getReadUsbAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Draws a magnifier in the bottom-left corner: picks the point relevant to the current step,
     * crops a small area around it from srcBitmap, enlarges it and frames it with a yellow
     * crosshair and border. Steps without a point of interest draw nothing.
     */
    public void drawScalePanel(Canvas c, Bitmap srcBitmap, Paint p) {
        String curStep = BaseApplication.curStep;
        Point centerPoint = null;

        if (curStep == null) {
            return;
        }

        // 如果处于校准恒星步骤，则取当前接近的恒星
        if (curStep.equals("2")) {
            centerPoint = BaseApplication.getMaskMatchSelectedPolaris();
        } else if (curStep.equals("3-1")) {
            centerPoint = BaseApplication.getPoleRoughStar1();
        } else if (curStep.equals("3-3")) {
            centerPoint = BaseApplication.getPoleRoughStar2();
        } else if (curStep.equals("3-5")) {
            centerPoint = BaseApplication.getPoleRoughStar3();
        } else if (curStep.equals("3-7")) { // 如果处于微调恒星的步骤
            centerPoint = BaseApplication.getPoleRoughPolaris();
        } else if (curStep.equals("3-9")) { // 如果处于粗对极轴最后的步骤
            centerPoint = BaseApplication.getPoleRoughPolaris();
        }else if(curStep.equals("4-1")){
            // In 4-1 the magnifier centres on the computed pole circle centre, and returns early
            // until that centre exists.
            if(BaseApplication.getPoleRoughCircle()==null || BaseApplication.getPoleRoughCircle().getCenter()==null){
                return;
            }
            centerPoint = BaseApplication.getPoleRoughCircle().getCenter();
        } else {
            return;
        }

        // Half-size of the crop window in canvas pixels, giving a 40 × 40 window.
        int radius = 20;

        // 如果绘制小窗口的时候，图片画面超过了边缘，则移近画面
        int canvasWidth = c.getWidth();
        int canvasHeight = c.getHeight();

        // 原图宽度
        int srcWidth = srcBitmap.getWidth();
        // 原图高度
        int srcHeight = srcBitmap.getHeight();
        // 裁剪宽度
        int cropWidth = radius * 2;
        // 裁剪高度
        int cropHeight = radius * 2;
        float centerPointCropWindowLeft;
        float centerPointCropWindowTop;
        // 如果窗口左侧距离小于半径，左侧坐标直接为0
        if (centerPoint.getX() < radius) {
            centerPointCropWindowLeft = 0;
        } else if (centerPoint.getX() + radius > canvasWidth) { // 如果窗口右侧超出边界，则窗口坐标以画布宽度扣除窗口宽度
            centerPointCropWindowLeft = canvasWidth - radius * 2;
        } else {
            centerPointCropWindowLeft = centerPoint.getX() - radius;
        }

        if (centerPoint.getY() < radius) {
            centerPointCropWindowTop = 0;
        } else if (centerPoint.getY() + radius > canvasHeight) { // 如果窗口下侧超出边界，则窗口坐标以画布高度扣除窗口高度
            centerPointCropWindowTop = canvasHeight - radius * 2;
        } else {
            centerPointCropWindowTop = centerPoint.getY() - radius;
        }
        // Canvas and source bitmap may differ in size, so window coordinates are mapped into
        // source pixels, e.g. a 640-wide source on a 1280-wide canvas gives 0.5 and left 1240 →
        // 620.
        double widthRatio = (double) srcWidth / (double) canvasWidth;
        double heightRatio = (double) srcHeight / (double) canvasHeight;
        int cropLeft = (int) (centerPointCropWindowLeft * widthRatio);
        int cropTop = (int) (centerPointCropWindowTop * heightRatio);

        // The smaller ratio keeps the crop square, e.g. ratios 0.5 and 0.5 give min 10 and a 20 ×
        // 20 crop.
        int min = (int) (radius * Math.min(widthRatio, heightRatio));

        Bitmap bitmap = BitmapHelper.cropCircleBitmap(srcBitmap, cropLeft, cropTop, min * 2, min * 2);
        int scaleRate = 20;
        // 放大倍数
        Bitmap bitmap1 = BitmapHelper.scaleUp(bitmap, scaleRate, true);
        // The enlarged bitmap's own size, not the crop's, places the panel flush with the bottom
        // edge.
        int top = canvasHeight - bitmap1.getHeight();
        c.drawBitmap(bitmap1, 0, top, p);

        Paint yellowPaint = PaintHelper.getYellowPaint(context);
        yellowPaint.setStrokeWidth(4);
        // A yellow cross, 40 pixels across, marks the centre of the panel, which matches the
        // tracked point unless the window was clamped at an edge.
        c.drawLine(bitmap1.getWidth() / 2.0f - 20, canvasHeight - bitmap1.getHeight() / 2.0f, bitmap1.getWidth() / 2.0f + 20, canvasHeight - bitmap1.getHeight() / 2.0f, yellowPaint);
        c.drawLine(bitmap1.getWidth() / 2.0f, canvasHeight - bitmap1.getHeight() / 2.0f - 20, bitmap1.getWidth() / 2.0f, canvasHeight - bitmap1.getHeight() / 2.0f + 20, yellowPaint);

        // Set after the cross is drawn, so the thicker stroke and outline style apply only to the
        // frame.
        yellowPaint.setStrokeWidth(6);
        yellowPaint.setStyle(Paint.Style.STROKE);
        // Frames the whole panel.
        c.drawRect(0, canvasHeight - bitmap1.getHeight(), bitmap1.getWidth(), canvasHeight, yellowPaint);
    }
}
