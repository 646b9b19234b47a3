/*
 * Builds a guide panel of five collapsible step areas, copies the values the user picks into
 * static fields of BaseApplication, and keeps the panel in line with events received over
 * EventBus. Construction inflates the layout and wires its controls. Step-change events then
 * expand one area and, for main step 3, switch between two sub-sections, while result events write
 * star, circle and polaris coordinates into text views. The mask angle in
 * BaseApplication.poleRoughMaskDegree is shared by two seek bars and by the volume-key events,
 * which move it within 0 to 360 and re-emit it. The exposure and digital-gain seek bars only
 * forward to listeners set by the owner, and a button toggles a MonitorTask run on AsyncTask's
 * thread pool.
 */
package welvaro.android.ui.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welvaro.android.BaseApplication;
import welvaro.android.R;
import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.MessageEvent;
import welvaro.android.helper.StepHelper;
import welvaro.android.listener.OnSeekbarChangeListener;
import welvaro.android.listener.OnSpinnerChangeListener;
import welvaro.android.task.MonitorTask;
import welvaro.android.ui.component.seekbar.SeekBarView;

/**
 * 引导界面组件，分成5个区域。
 * Guide panel with five areas indexed 0 to 4 by the main step; it follows step and result
 * events from EventBus and writes user settings into BaseApplication fields.
 */
public class GuideView extends LinearLayout {
    private final static String TAG = "GuideView";
    /**
     * Kept as a field because initView inflates through it, so each constructor assigns it before
     * calling init.
     */
    private Context context; //上下文
    /**
     * Shown or hidden opposite poleRoughMaskMatchSection by expandByStep when the main step is 3.
     */
    private View poleRoughSection;

    private Button accurateMonitorBtn; //极军高精度检测按钮
    /**
     * Holds a task only after a start click that found both surface dimensions set; a stop click
     * clears it.
     */
    private MonitorTask monitorTask; //监测任务
    private TextView accuratePoleStarTextView; //极军高精度检测的极军位置
    private TextView accurateAStarPositionTextView; //极军高精度检测的A星位置
    private TextView accurateBStarPositionTextView; //极军高精度检测的B星位置

    private TextView currentPolarisPositionTextView; //当前极星位置
    private TextView expectPolarisPositionTextView; //期望极星位置
    private View guide0ContentView; //步骤0引导内容区域
    private SpinnerView longitudeSpinner;
    private SpinnerView latitudeSpinner;
    private SpinnerView temparetureSpinner;
    private SpinnerView pressureSpinner;
    private CheckBox mqcCheckbox;
    private View guide1ContentView; //步骤1引导内容区域
    private TextView guide1TitleTextView;
    private SeekBarView polarMirrorSettingSeekBarView1;
    private SeekBarView polarMirrorSettingSeekBarView2;
    private RadioGroup pmSettingRadioGroup;
    /**
     * Supplied by the owner and possibly null; while null, callbacks from the first polar-mirror
     * seek bar are dropped.
     */
    private OnSeekbarChangeListener onExposureSeekBarChangeListener;
    /**
     * Supplied by the owner and possibly null; while null, callbacks from the second polar-mirror
     * seek bar are dropped.
     */
    private OnSeekbarChangeListener onDigitalGainSeekBarChangeListener;
    private TextView guide2TitleTextView;
    private View guide2ContentView; //步骤2引导内容区域
    private SeekBarView maskMatchSeekBarView;
    private TextView guide3TitleTextView;
    private View guide3ContentView;
    /**
     * The three star boxes are ticked by onPoleRoughPolarisSelected and cleared by the
     * refind-circle-center event.
     */
    private SmoothCheckBox star1Checkbox;
    private SmoothCheckBox star2Checkbox;
    private SmoothCheckBox star3Checkbox;
    private TextView circleCenterTextView;

    private View poleRoughMaskMatchSection;
    private TextView guide4TitleTextView;
    private View guide4ContentView; //步骤4引导内容区域
    private SeekBarView poleRoughMaskMatchSeekBarView;
    /**
     * Every constructor stores the context before init, since initView reads the field rather than
     * its argument.
     */
    public GuideView(Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs, defStyle);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    /**
     * The attribute set and style are accepted but not read; only the child views are built.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        initView();
    }

    /**
     * Inflating with attachToRoot true puts the layout's children inside this view and returns
     * this view, so every lookup below searches the inflated tree. Each control is found once here
     * and kept in a field, so the event handlers can reach them later.
     */
    private void initView() {
        //渲染View
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_guide, this, true);
        poleRoughSection = contentView.findViewById(R.id.poleRoughSection);
        //获取控件
        guide0ContentView = contentView.findViewById(R.id.guide0ContentView);
        // Each spinner writes its new float straight into the matching BaseApplication field on
        // every change, with no range check here, so other code reads whatever value was last
        // picked.
        longitudeSpinner = guide0ContentView.findViewById(R.id.longitudeSpinner);
        longitudeSpinner.setOnSpinnerChangeListener(new OnSpinnerChangeListener(){
                                                        @Override
                                                        public void onChange(float newValue) {
                                                            BaseApplication.mqcLongitude = newValue;
                                                        }});

        latitudeSpinner = guide0ContentView.findViewById(R.id.latitudeSpinner);
        latitudeSpinner.setOnSpinnerChangeListener(new OnSpinnerChangeListener(){
            @Override
            public void onChange(float newValue) {
                BaseApplication.mqcLatitude = newValue;
            }});

        temparetureSpinner = guide0ContentView.findViewById(R.id.temparetureSpinner);
        temparetureSpinner.setOnSpinnerChangeListener(new OnSpinnerChangeListener(){
            @Override
            public void onChange(float newValue) {
                BaseApplication.mqcTempareture = newValue;
            }});

        pressureSpinner = guide0ContentView.findViewById(R.id.pressureSpinner);
        pressureSpinner.setOnSpinnerChangeListener(new OnSpinnerChangeListener(){
            @Override
            public void onChange(float newValue) {
                BaseApplication.mqcPressure = newValue;
            }});
        // The check box state is mirrored into BaseApplication.mqcEnable on each toggle, not read
        // back at startup.
        mqcCheckbox = guide0ContentView.findViewById(R.id.mqcCheckbox);
        mqcCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                BaseApplication.mqcEnable = isChecked;
            }
        });

        guide1TitleTextView = contentView.findViewById(R.id.guide1TitleTextView);

        guide1ContentView = contentView.findViewById(R.id.guide1ContentView);
        polarMirrorSettingSeekBarView1 = guide1ContentView.findViewById(R.id.polarMirrorSettingSeekBarView1);
        polarMirrorSettingSeekBarView2 = guide1ContentView.findViewById(R.id.polarMirrorSettingSeekBarView2);
        pmSettingRadioGroup = guide1ContentView.findViewById(R.id.pmSettingRadioGroup);

        // Both polar-mirror seek bars only relay their three callbacks to whatever listener the
        // owner set. The null checks let the bars be moved before any setter has been called.
        polarMirrorSettingSeekBarView1.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onChange(int progress, int source) {
                if(onExposureSeekBarChangeListener != null){
                    onExposureSeekBarChangeListener.onChange(progress,source);
                }
            }

            @Override
            public void onStartTrackingTouch(int progress) {
                if(onExposureSeekBarChangeListener != null){
                    onExposureSeekBarChangeListener.onStartTrackingTouch(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if(onExposureSeekBarChangeListener != null){
                    onExposureSeekBarChangeListener.onStopTrackingTouch(progress);
                }
            }
        });
        polarMirrorSettingSeekBarView2.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onChange(int progress, int source) {

                if(onDigitalGainSeekBarChangeListener != null){
                    onDigitalGainSeekBarChangeListener.onChange(progress,source);
                }
            }

            @Override
            public void onStartTrackingTouch(int progress) {
                if(onDigitalGainSeekBarChangeListener != null){
                    onDigitalGainSeekBarChangeListener.onStartTrackingTouch(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if(onDigitalGainSeekBarChangeListener != null){
                    onDigitalGainSeekBarChangeListener.onStopTrackingTouch(progress);
                }
            }
        });
        // Only the two known ids change skyDirection; a check change to any other id leaves the
        // previous direction in place.
        pmSettingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.northSky){
                    Log.i(TAG, "## select north sky ##");
                    BaseApplication.skyDirection = BaseApplication.SKY_DIRECTION_NORTH;
                }else if(checkedId == R.id.southSky){
                    Log.i(TAG, "## select south sky ##");
                    BaseApplication.skyDirection = BaseApplication.SKY_DIRECTION_SOUTH;
                }
            }
        });

        guide2TitleTextView = contentView.findViewById(R.id.guide2TitleTextView);

        guide2ContentView = contentView.findViewById(R.id.guide2ContentView);


        maskMatchSeekBarView = guide2ContentView.findViewById(R.id.maskMatchSeekBarView);
        // Shares BaseApplication.poleRoughMaskDegree with the pole-rough seek bar, so moving
        // either bar overwrites the other's angle. The new value is broadcast through EventEmitter
        // with the mask-match event.
        maskMatchSeekBarView.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onChange(int progress, int source) {
                Log.i(TAG,"maskMatchSeekBarView change:" + progress);

                BaseApplication.poleRoughMaskDegree = progress;
                EventEmitter.emitMaskMatchSeekbarChangeMessageEvent(progress);
            }

            @Override
            public void onStartTrackingTouch(int progress) {

            }

            @Override
            public void onStopTrackingTouch(int progress) {

            }
        });

        guide3TitleTextView = contentView.findViewById(R.id.guide3TitleTextView);
        guide3ContentView = contentView.findViewById(R.id.guide3ContentView);
        star1Checkbox = contentView.findViewById(R.id.star1Checkbox);
        star2Checkbox = contentView.findViewById(R.id.star2Checkbox);
        star3Checkbox = contentView.findViewById(R.id.star3Checkbox);
        circleCenterTextView = contentView.findViewById(R.id.circleCenterTextView);

        guide4TitleTextView = contentView.findViewById(R.id.guide4TitleTextView);
        guide4ContentView = contentView.findViewById(R.id.guide4ContentView);
        poleRoughMaskMatchSection = contentView.findViewById(R.id.poleRoughMaskMatchSection);
        poleRoughMaskMatchSeekBarView = contentView.findViewById(R.id.poleRoughMaskMatchSeekBarView);

        // Writes the same shared mask angle as maskMatchSeekBarView but announces it through the
        // pole-rough mask event instead.
        poleRoughMaskMatchSeekBarView.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onChange(int progress, int source) {
                BaseApplication.poleRoughMaskDegree = progress;
                Log.d(TAG,"" + BaseApplication.poleRoughMaskDegree);
                //发出事件
                EventEmitter.emitPoleRoughMaskSeekbarChangeMessageEvent(progress);
            }

            @Override
            public void onStartTrackingTouch(int progress) {

            }

            @Override
            public void onStopTrackingTouch(int progress) {

            }
        });

        currentPolarisPositionTextView = contentView.findViewById(R.id.currentPolarisPositionTextView);
        expectPolarisPositionTextView = contentView.findViewById(R.id.expectPolarisPositionTextView);
        accurateAStarPositionTextView = contentView.findViewById(R.id.accurateAStarPositionTextView);
        accurateBStarPositionTextView = contentView.findViewById(R.id.accurateBStarPositionTextView);
        accurateMonitorBtn =  contentView.findViewById(R.id.accurateMonitorBtn);
        accuratePoleStarTextView =  contentView.findViewById(R.id.accuratePoleStarTextView);
        // Toggles monitoring: the shared BaseApplication.isMonitoring flag decides the direction,
        // and the button label is switched to match.
        accurateMonitorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized (BaseApplication.isMonitoring){
                    if(BaseApplication.isMonitoring){
                        // Stopping clears the flag and drops the task reference; the task itself
                        // is not cancelled here.
                        BaseApplication.isMonitoring = false;
                        accurateMonitorBtn.setText(getResources().getString(R.string.startMoinitor));
                        //释放监测任务的引用
                        monitorTask = null;
                        // Only a request; the runtime may ignore it.
                        System.gc();
                    }else{
                        // The flag and label change even when no task can start: if either surface
                        // dimension is still null, monitoring reads as on, but nothing runs.
                        BaseApplication.isMonitoring = true;
                        accurateMonitorBtn.setText(getResources().getString(R.string.stopMoinitor));
                        //启动监测任务
                        if(BaseApplication.surfaceViewWidth != null
                                && BaseApplication.surfaceViewHeight != null) {
                            monitorTask
                                    = new MonitorTask(BaseApplication.surfaceViewWidth,
                                    BaseApplication.surfaceViewHeight);

                            //在线程池中执行监测任务
                            monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });

    }

    //收缩所有，展开第几个
    public void expandByIndex(int index){
        // Collapsing first leaves at most one area open. An index outside 0 to 4, for example 5,
        // leaves all five areas hidden.
        collapseAll();
        if(index == 0){
            guide0ContentView.setVisibility(VISIBLE);
        }else if(index == 1){
            guide1ContentView.setVisibility(VISIBLE);
        }else if(index == 2){
            guide2ContentView.setVisibility(VISIBLE);
        }else if(index == 3){
            guide3ContentView.setVisibility(VISIBLE);
        }else if(index == 4){
            guide4ContentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden areas take no space in the layout.
     */
    private void collapseAll() {
        guide0ContentView.setVisibility(GONE);
        guide1ContentView.setVisibility(GONE);
        guide2ContentView.setVisibility(GONE);
        guide3ContentView.setVisibility(GONE);
        guide4ContentView.setVisibility(GONE);
    }

    /**
     * 挂载到容器View
     */
    @Override
    public void onViewAdded(View view) {
        // ViewGroup calls this each time a child is added to this layout, including the children
        // attached during inflation in initView, so registration follows child insertion rather
        // than window attachment.
        super.onViewAdded(view);
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * 从容器View中移除
     */
    @Override
    public void onViewRemoved(View view) {
        // Unregisters whenever a child is taken out of this layout.
        super.onViewRemoved(view);
        //注销事件
        EventBus.getDefault().unregister(this);

    }

    /**
     * 从窗口移除(界面关闭)时注销事件
     */
    @Override
    protected void onDetachedFromWindow() {
        // Also unregisters when the view leaves the window, so a closed screen stops receiving
        // events.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    //event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // ThreadMode.MAIN delivers on the UI thread, which lets each branch below update views
        // directly. Events are dispatched by comparing their type string, and an unknown type does
        // nothing.
        Log.i(TAG, "### 获取事件 ScanResultMessageEvent,Type:" + event.getType());
        if(event != null) {
            String eventType = event.getType();
            if (eventType.equals("TYPE_STEP_CHANGE")) {
                // The step-change event carries the new step string as its data.
                String curStep = (String)(event.getData());
                expandByStep(curStep);
            }else if(eventType.equals("TYPE_POLE_ROUGH_BASE_STAR_SELECTED")) {
                onPoleRoughPolarisSelected();
            }else if(eventType.equals("TYPE_POLE_ROUGH_REFIND_CIRCLE_CENTER")){
                // Clears only the boxes that are checked, with animation, so the star selection
                // can begin again.
                if(star1Checkbox.isChecked()){
                    star1Checkbox.setChecked(false,true);
                }
                if(star2Checkbox.isChecked()){
                    star2Checkbox.setChecked(false,true);
                }
                if(star3Checkbox.isChecked()){
                    star3Checkbox.setChecked(false,true);
                }
            }else if (eventType.equals("TYPE_POLE_ROUGH_POLARIS_SELECTED")){
                // Restores the pole-rough bar from the shared angle, with null treated as 0,
                // before showing the polaris position read from BaseApplication.
                poleRoughMaskMatchSeekBarView.setProgress(BaseApplication.poleRoughMaskDegree == null ? 0 : BaseApplication.poleRoughMaskDegree.intValue());
                //根据返回的结果更新位置
                Point curPolaris = BaseApplication.poleRoughPolaris;
                if(curPolaris != null){
                    // Coordinates are cast to int, which drops fractions: a point at (123.7, 45.2)
                    // is shown as (123,45).
                    String curPolarisText = getResources().getString(R.string.cur_polaris_position_text) + ":("+(int)curPolaris.getX()+","+(int)curPolaris.getY()+")";
                    currentPolarisPositionTextView.setText(curPolarisText);
                }
            }else if (eventType.equals("TYPE_POLE_ROUGH_CIRCLE_CACULATED")){
                //中点位置
                Circle circle = ((Circle)event.getData());
                // The event data is the fitted circle; its center is shown with truncated int
                // coordinates, and a null circle or center leaves the old text.
                if(circle != null && circle.getCenter() != null){
                    circleCenterTextView.setText("("+((int)(circle.getCenter().getX())) + "," + (int)circle.getCenter().getY()+")");
                }
            }else if(eventType.equals("TYPE_POLE_STAR_CALCULATE_DONE")){
                //此事件无需处理
            }else if(eventType.equals("TYPE_EXPECT_POLARIS_CALCULATE_DONE")){
                // Reads the expected position from BaseApplication rather than from the event
                // data.
                Point curExpectPolaris = BaseApplication.expectPolarisPoint;
                if(curExpectPolaris != null){
                    String expectPolarisText = getResources().getString(R.string.expect_polaris_position_text) + ":("+(int)curExpectPolaris.getX()+","+(int)curExpectPolaris.getY()+")";
                    expectPolarisPositionTextView.setText(expectPolarisText);
                }
            }else if(eventType.equals("TYPE_A_STAR_CALCULATE_DONE")){
                // The A and B star events carry their Point as event data, shown with truncated
                // coordinates.
                Point aStar = (Point)event.getData();
                String aStarText = getResources().getString(R.string.ReferenceStartAText) + "："+"("+(int)aStar.getX()+","+(int)aStar.getY()+")";
                accurateAStarPositionTextView.setText(aStarText);
            }else if(eventType.equals("TYPE_B_STAR_CALCULATE_DONE")){
                Point bStar = (Point)event.getData();
                String bStarText = getResources().getString(R.string.ReferenceStartBText) + "："+"("+(int)bStar.getX()+","+(int)bStar.getY()+")";
                accurateBStarPositionTextView.setText(bStarText);
            }else if (eventType.equals("TYPE_VOLUMN_UP")){
                // Volume up adds one degree to the shared mask angle and keeps it at or below 360:
                // 359 becomes 360, while 360 stays. The main step decides which bar is moved and
                // which event is sent: step 2 uses the mask-match bar, step 3 the pole-rough bar.
                // Any other step only turns a null angle into 0.
                String curStep =  BaseApplication.curStep;
                Integer mainStep = StepHelper.getMainStep(curStep);
                // A mask angle that has not been set yet counts as 0.
                if(BaseApplication.poleRoughMaskDegree == null){
                    BaseApplication.poleRoughMaskDegree = 0;
                }
                if(mainStep == 2){
                    if(BaseApplication.poleRoughMaskDegree.intValue() < 360){
                        BaseApplication.poleRoughMaskDegree ++;
                        maskMatchSeekBarView.setProgress(BaseApplication.poleRoughMaskDegree);
                        //发出指令
                        EventEmitter.emitMaskMatchSeekbarChangeMessageEvent(BaseApplication.poleRoughMaskDegree);
                    }
                }else if(mainStep == 3){
                    if(BaseApplication.poleRoughMaskDegree.intValue() < 360){
                        BaseApplication.poleRoughMaskDegree ++;
                        poleRoughMaskMatchSeekBarView.setProgress(BaseApplication.poleRoughMaskDegree);
                        //发出指令
                        EventEmitter.emitPoleRoughMaskSeekbarChangeMessageEvent(BaseApplication.poleRoughMaskDegree);
                    }
                }
            }else if (eventType.equals("TYPE_VOLUMN_DOWN")){
                String curStep =  BaseApplication.curStep;
                // Volume down mirrors volume up with a floor of 0: 1 becomes 0, while 0 stays and
                // sends nothing.
                Integer mainStep = StepHelper.getMainStep(curStep);
                if(BaseApplication.poleRoughMaskDegree == null){
                    BaseApplication.poleRoughMaskDegree = 0;
                }
                if(mainStep == 2){
                    if(BaseApplication.poleRoughMaskDegree.intValue() > 0){
                        BaseApplication.poleRoughMaskDegree --;
                        maskMatchSeekBarView.setProgress(BaseApplication.poleRoughMaskDegree);
                        EventEmitter.emitMaskMatchSeekbarChangeMessageEvent(BaseApplication.poleRoughMaskDegree);
                    }
                }else if(mainStep == 3){
                    if(BaseApplication.poleRoughMaskDegree.intValue() > 0){
                        BaseApplication.poleRoughMaskDegree --;
                        poleRoughMaskMatchSeekBarView.setProgress(BaseApplication.poleRoughMaskDegree);
                        EventEmitter.emitPoleRoughMaskSeekbarChangeMessageEvent(BaseApplication.poleRoughMaskDegree);
                    }
                }
            }
        }
    }

    /**
     * Ticks the box for each pole-rough star that BaseApplication already holds, and only while a
     * current step is set. Boxes are never unticked here, so stars found earlier stay marked.
     */
    private void onPoleRoughPolarisSelected() {
        //当前步骤
        String curStep =  BaseApplication.curStep;
        //获取各颗星的信息
        Point poleStar1 = BaseApplication.getPoleRoughStar1();
        Point poleStar2 = BaseApplication.getPoleRoughStar2();
        Point poleStar3 = BaseApplication.getPoleRoughStar3();
        if(curStep != null) {
            if(poleStar1 != null){
                if(star1Checkbox != null &&!star1Checkbox.isChecked()){
                    star1Checkbox.setChecked(true,true);
                }
            }
            if(poleStar2 != null){
                if(star2Checkbox != null &&!star2Checkbox.isChecked()){
                    star2Checkbox.setChecked(true,true);
                }
            }
            if(poleStar3 != null){
                if(star3Checkbox != null &&!star3Checkbox.isChecked()){
                    star3Checkbox.setChecked(true,true);
                }
            }
        }
    }

    private void expandByStep(String step){
        // The main step picks the open area through expandByIndex; a step that yields no main step
        // changes nothing.
        Integer mainStep =  StepHelper.getMainStep(step);
        if(mainStep != null){
            //展开主步骤
            expandByIndex(mainStep);
            Integer subStep = StepHelper.getSubStep(step);
            if(subStep != null){
                // Inside main step 3, sub step 1 shows the rough section and sub steps 7 and 9
                // show the mask-match section. Other sub steps keep whichever section was last
                // shown.
                if(mainStep.intValue() == 3){
                    if(subStep.intValue() == 1){
                        poleRoughSection.setVisibility(VISIBLE);
                        poleRoughMaskMatchSection.setVisibility(GONE);
                    }else if(subStep.intValue() == 7){
                        poleRoughSection.setVisibility(GONE);
                        poleRoughMaskMatchSection.setVisibility(VISIBLE);
                    }else if(subStep.intValue() == 9){
                        poleRoughSection.setVisibility(GONE);
                        poleRoughMaskMatchSection.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Can be called at any time, or with null; the seek bar relay set up in initView reads the
     * field on each callback.
     */
    public void setOnExposureSeekBarChangeListener(OnSeekbarChangeListener onExposureSeekBarChangeListener) {
        this.onExposureSeekBarChangeListener = onExposureSeekBarChangeListener;
    }

    public void setOnDigitalGainSeekBarChangeListener(OnSeekbarChangeListener onDigitalGainSeekBarChangeListener) {
        this.onDigitalGainSeekBarChangeListener = onDigitalGainSeekBarChangeListener;
    }

    /**
     * Moves the first polar-mirror bar from code, for example to show a stored exposure value.
     */
    public void setExposureSeekbarProgress(int progress){
        polarMirrorSettingSeekBarView1.setProgress(progress);
    }

    public void setDigitalGainProgress(int progress){
        polarMirrorSettingSeekBarView2.setProgress(progress);
    }

}
