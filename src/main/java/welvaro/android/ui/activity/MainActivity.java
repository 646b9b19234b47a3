/*
 * Runs a guided alignment screen on top of a USB camera feed. Camera startup is a chain of
 * callbacks. A scan through the presenter returns a result to onLoadCameraDeviceDone. USB
 * permission comes from a check or from mUsbReceiver, then firmware is downloaded, the device is
 * scanned again, and renderCameraView starts a SurfaceViewThread. expandGuide walks the steps "0",
 * "1", "2", "3-1" to "3-9" and "4-1". Each call stores the step in BaseApplication.curStep and
 * rewires the action bar text and both buttons. Touches on the surface view, the direction pad and
 * the computed circle and pole results all read or write static BaseApplication fields. Those
 * results are announced through EventEmitter. One Timer runs the startup scan, the delayed camera
 * commands and the periodic full-screen refresh.
 */
package welvaro.android.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.andretietz.android.controller.DirectionView;
import com.andretietz.android.controller.InputView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welvaro.android.BaseApplication;
import welvaro.android.R;
import welvaro.android.contract.MainContract;
import welvaro.android.dto.CameraDevice;
import welvaro.android.dto.CameraHandler;
import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.AlertHelper;
import welvaro.android.helper.CalculateHelper;
import welvaro.android.helper.CameraDeviceHelper;
import welvaro.android.helper.CircleCenterHelper;
import welvaro.android.helper.Constants;
import welvaro.android.helper.MessageEvent;
import welvaro.android.helper.SharedPreferencesHelper;
import welvaro.android.helper.StarDegreeHelper;
import welvaro.android.helper.StepHelper;
import welvaro.android.listener.OnSeekbarChangeListener;
import welvaro.android.presenter.MainPresenter;
import welvaro.android.task.SurfaceViewThread;
import welvaro.android.ui.component.CustomSurfaceView;
import welvaro.android.ui.component.GuideView;
import welvaro.android.ui.component.SpinnerView;

/**
 * Acts as the view side of MainContract. Device scan and firmware results come back as
 * MessageEvents through onMessageEvent, which dispatches them by type string.
 */
public class MainActivity extends BaseActivity implements MainContract.View {

    View actionBar;
    /**
     * Receives the camera frames once initCamera attaches a SurfaceViewThread. Its height also
     * sets the scale used when the pole point is computed.
     */
    CustomSurfaceView surfaceView;
    /**
     * Direction pad used to nudge the point selected for the current step one pixel at a time.
     * expandGuide shows it only in the steps where a point is being placed.
     */
    DirectionView directionView;

    //Language startzh
    String step0Msg;
    /**
     * Prompt strings and button labels for each guide step. expandGuide copies one matching set
     * into the action bar each time the step changes.
     */
    String step1Msg;
    String step2Msg;
    /**
     * Toast shown when step 2 is confirmed before any point has been selected on the surface view.
     */
    String step2ToastSelectPolaris;

    String step3_1Msg;
    String step3_2Msg;
    /**
     * Toast shown when step 3-1 or 3-2 is confirmed while no first star is set in BaseApplication.
     */
    String step3_2ToastSelectStar1;
    String step3_3Msg;
    String step3_4Msg;
    /**
     * Toast shown when step 3-3 or 3-4 is confirmed while no second star is set.
     */
    String step3_4ToastSelectStar2;
    String step3_5Msg;
    String step3_6Msg;
    String step3_7Msg;
    String step3_8Msg;
    String step3_9Msg;

    String step0ActionBtnText;
    String step1ActionBtnText;
    String step2ActionBtnText;
    String step3_1ActionBtnText;
    String step3_2ActionBtn1Text;
    String step3_2ActionBtn2Text;
    String step3_3ActionBtnText;
    String step3_4ActionBtn1Text;
    String step3_4ActionBtn2Text;
    String step3_5ActionBtn1Text;
    String step3_5ActionBtn2Text;
    String step3_6ActionBtn1Text;
    String step3_6ActionBtn2Text;
    String step3_7ActionBtn1Text;
    String step3_8ActionBtn1Text;
    String step3_9ActionBtn1Text;

    /**
     * Labels for the longitude, latitude, pressure and temperature readouts.
     */
    String label_longitudeText; //经度
    String label_latitudeText; //纬度
    String label_pressureText; //气压
    String label_temparetureText; //温度

    /**
     * Strings for a notice about the GPS provider being switched off.
     */
    String gps_NotifyMsgText;
    String gps_notifyTitleText; //GPS未开启
    String gps_settingText; //设置
    String gps_cancelText; //取消

    /**
     * Title and body of the confirm dialog offered in step 2 when all three star positions from an
     * earlier run are stored in preferences.
     */
    String useSavedCircleCenterDialogTitle;
    String useSavedCircleCenterDialogContent;
    //Language endzh

    TextView actionBarTextView;
    /**
     * Primary action button. setOnClickListener replaces any earlier listener, so after each
     * expandGuide call only the listener for the current step is live.
     */
    Button actionBtn1;
    /**
     * Secondary action button, used in steps 3-2 and 3-4 to 3-6 and hidden in the others.
     */
    Button actionBtn2;

    /**
     * These four readouts are looked up in initData. updateLocation writes longitude, latitude and
     * altitude into the first three.
     */
    private SpinnerView longitudeSpinner;
    private SpinnerView latitudeSpinner;
    private SpinnerView pressureSpinner; //气压
    private SpinnerView temparetureSpinner; //温度

    /**
     * One background thread for every scheduled task in this class. After onDestroy cancels it,
     * any further schedule call throws IllegalStateException.
     */
    Timer timer = new Timer();

    private static final String TAG = "MainActivity";
    private GuideView guideView;
    /**
     * Set from the scan result in onLoadCameraDeviceDone and looked up again by vendor and product
     * id in initCamera.
     */
    private CameraDevice cameraDevice;
    /**
     * Kept from the scanned device so that initCamera can find the same device again after the
     * firmware download and rescan.
     */
    private Integer vendorId;
    private Integer productId;
    /**
     * Starts the device scan and the firmware download. Both results return as MessageEvents
     * handled in onMessageEvent.
     */
    private MainPresenter presenter;
    private boolean isDeviceReady = false;

    private volatile int refresh_rate = 0;
    private int display_actual_fps = 0;

    /**
     * Action of the broadcast that carries the USB permission result. The same string is used for
     * the PendingIntent in checkUsbDevicePermission and for the receiver filter in onStart.
     */
    private static final String ACTION_USB_PERMISSION =
            "welvaro.android.USB_CAMERA_PERMISSION";
    /**
     * Receives the answer to usbManager.requestPermission. It continues startup when permission is
     * granted, or blocks the screen with an exit-only dialog when it is refused.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // These extras were put on the intent by checkUsbDevicePermission. getIntExtra
                    // gives 0 when an extra is missing.
                    Integer vid = intent.getIntExtra(Constants.EXTRA_KEY_VENDOR_ID, 0);
                    Integer pid = intent.getIntExtra(Constants.EXTRA_KEY_PRODUCT_ID, 0);
                    // UsbManager adds this flag to the permission broadcast. A missing flag counts
                    // as refused.
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted) {
                        Log.d(TAG, "Permission Granted");
                        // Continues with the cameraDevice field from the last scan, not with the
                        // ids read from the intent.
                        onUsbCameraPermissionGranted(cameraDevice);
                    } else {
                        // Not cancelable and has only an exit button, so the app cannot go on
                        // without USB access.
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.title_no_device_permission)
                                .setMessage(R.string.msg_no_device_permission)
                                .setCancelable(false)
                                .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Ends the whole process, not just this activity.
                                        System.exit(0);
                                    }
                                }).show();
                    }
                }
                // Puts immersive mode back after the system permission prompt, which can bring the
                // system bars back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFullScreen();
                    }
                });
            }
        }
    };
    int videoTmpFileIndex = 0;
    /**
     * Created in initCamera and cancelled in clean. It is null until a camera has been opened.
     */
    private SurfaceViewThread surfaceViewThread;
    /**
     * Holds the open USB connection. Every camera command and the close calls check it and its
     * connection for null first, because no camera may be open yet.
     */
    private CameraHandler cameraHandler;
    private String outputFormat = null;
    private int GPS_REQUEST_CODE = 10;

    /**
     * The order matters here. The layout must exist before ButterKnife binds views, and the
     * presenter must exist before the timed reloadDevice runs. An exception anywhere in the try
     * block is only logged, and the steps after it are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);
            setFullScreen();
            ButterKnife.bind(this);
            presenter = new MainPresenter(this);
            // Keeps the display on while the camera feed is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            initView();
            initExpandList();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // The first device scan runs one second after creation on the timer thread. reloadDevice
        // ignores it if a scan is already running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reloadDevice();
            }
        }, 1000);

        initData();

        // Set here and used by the Dexter check in onStart. onStart always runs after onCreate, so
        // the field is set by then.
        permissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Location is read only when both location permissions are granted. Otherwise a
                // toast is posted to the UI thread.
                if (report.areAllPermissionsGranted()) {
                    GPSLocation();
                } else {
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Toast.makeText(MainActivity.this, getResources().getString(R.string.pls_open_gps), //"Please open gps"
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                           PermissionToken token) {
                // Cancels the pending request instead of showing an explanation, so the listener
                // gets a report without the user being asked again.
                token.cancelPermissionRequest();
            }
        };

    }

    /**
     * Both volume keys are consumed by returning true, so the system volume does not change. Each
     * key emits an EventEmitter event instead. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.e("btn Event:", "Up");
                EventEmitter.emitVolumnDownEvent();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.e("btn event:", "Down");
                EventEmitter.emitVolumnUpEvent();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    MultiplePermissionsListener permissionsListener;

    /**
     * Binds the four readout spinners by id. It must run after setContentView, and before
     * updateLocation can write to them.
     */
    private void initData() {
        longitudeSpinner = findViewById(R.id.longitudeSpinner);
        latitudeSpinner = findViewById(R.id.latitudeSpinner);
        temparetureSpinner = findViewById(R.id.temparetureSpinner);
        pressureSpinner = findViewById(R.id.pressureSpinner);
    }

    /**
     * Set in GPSLocation. onPause removes the listener only when both are set, so nothing is
     * removed if GPSLocation returned early.
     */
    private LocationManager locationManager;
    private Location location;
    private LocationListener locationListener;

    /**
     * 检测GPS是否打开
     *
     * @return
     */
    private boolean checkGPSIsOpen() {
        // Checks only the GPS provider. Whether network location is enabled has no effect here.
        boolean isOpen;
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    private void openGPSSettings() {
    }

    /**
     * Gives up silently when the GPS provider is off or neither location permission is held.
     * Otherwise it takes a last-known fix as a quick first value, registers for GPS updates and
     * shows that first value.
     */
    private void GPSLocation() {
        //启动服务获取经纬度
        boolean isOpen = checkGPSIsOpen();
        //GPS未打开则不定位
        if (!isOpen) {
            return;
        }

        // Stored in the field so that onPause can remove the updates later.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 先用getLastKnownLocation缩短等待
        location = getBestLocation(locationManager);
        //查找权限
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "statusChange");
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Shows the location field, which holds the last-known fix taken when the listener
                // was registered, not a new reading.
                updateLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }

        };
        //每2秒获取一次GPS信息, 移动1米后刷新
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListener);

        //获取到location之后,用updateLocation去解析
        updateLocation(location);
    }

    /**
     * 设置经度、纬度文本
     *
     * @param location
     */
    private void updateLocation(Location location) {
        if (location != null) {
            try {
                // For example, a longitude of 116.39741 is shown as 116.4.
                longitudeSpinner.setValue(floatFormat(location.getLongitude()));
                latitudeSpinner.setValue(floatFormat(location.getLatitude()));
                // The altitude reading goes into the pressure readout.
                pressureSpinner.setValue(floatFormat(location.getAltitude()));
                Log.i("我的位置", "########海拔是:" + floatFormat(location.getAltitude()));
            } catch (Exception ex) {
                Log.i("error get location", ex.getMessage());
            }
        } else {
            Log.i("yao", "没有获取到定位对象Location");
        }
    }

    /**
     * Rounds to two decimals by formatting and parsing, so 116.39741 becomes "116.40" and then
     * 116.4f, with a decimal point in every locale. If parsing fails, 0.0 is returned.
     */
    public float floatFormat(double param) {
        // DecimalFormat rounds HALF_EVEN by default, so 0.125 formats as "0.12" and 0.135 as
        // "0.14". Locale.ROOT keeps '.' as the separator so that Float.valueOf can parse the
        // result.
        DecimalFormat myformat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)); //保留2位
        try {
            String result = myformat.format(param);
            return Float.valueOf(result);
        } catch (RuntimeException ex) {
            Log.i("Float Type", "Float Format error");
            // Any parse failure gives 0.0, so a failed format and a real zero look the same to
            // callers.
            return Float.valueOf("0.0");
        } catch (Exception ex) {
            Log.i("Float Type", "Other Exception.");
            return Float.valueOf("0.0");
        }

    }

    /**
     * 获取最后已知的Location, 优先网络定位
     *
     * @param locationManager
     * @return
     */
    private Location getBestLocation(LocationManager locationManager) {
        Location bestLocation = null;
        if (locationManager != null) {
            // ACCESS_FINE_LOCATION和ACCESS_COARSE_LOCATION是两个不同的权限
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Returning here keeps getLastKnownLocation from being called without permission,
                // which would throw SecurityException.
                return null;
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }else
                return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Reached only when locationManager is null, and bestLocation is still null at that point.
        return bestLocation;
    }

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE without STICKY lets the bars stay visible after a swipe until the
     * flags are set again. That is why the flags are set again from onStart, after dialogs, from
     * the receiver and every 3 s from FullScreenTimerTask.
     */
    private void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    /**
     * Only one scan runs at a time. The flag is set before the scan starts and cleared at the end
     * of onLoadCameraDeviceDone. It can be called from the timer thread or from the UI thread.
     */
    private void reloadDevice() {
        if (presenter != null && !isLoadingDevice) {
            isLoadingDevice = true;
            presenter.loadCameraDevice();
        }
    }

    private boolean isLoadingDevice = false;

    /**
     * The pad reports a button bitmask. Only the low byte is read, and only the single values 4
     * (up), 64 (down), 1 (left) and 16 (right) act. For example, 5 matches no case and is ignored.
     */
    private void initView() {
        directionView.setOnButtonListener(new InputView.InputEventListener() {

            @Override
            public void onInputEvent(View view, int buttons) {
                switch (buttons & 0xff) {
                    case 4:
                        //紧准星/极轴点上移
                        if (BaseApplication.curStep.startsWith("2")) {
                            Point selectPoint = BaseApplication.getMaskMatchSelectedPolaris();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-1")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar1();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-3")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar2();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-5")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar3();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-7")
                                || BaseApplication.curStep.equals("3-9")) {
                            // Only steps 3-7 and 3-9 announce the new position. In the other steps
                            // the stored Point is changed in place and no event follows.
                            if (BaseApplication.poleRoughPolaris != null) {
                                BaseApplication.poleRoughPolaris.setY(BaseApplication.poleRoughPolaris.getY() - 1);
                                EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(BaseApplication.poleRoughPolaris);
                            }
                        }
                        break;
                    case 64:
                        //紧准星/极轴点下移
                        if (BaseApplication.curStep.startsWith("2")) {
                            Point selectPoint = BaseApplication.getMaskMatchSelectedPolaris();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-1")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar1();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-3")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar2();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-5")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar3();
                            if (selectPoint != null) {
                                selectPoint.setY(selectPoint.getY() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-7")
                                || BaseApplication.curStep.equals("3-9")) {
                            if (BaseApplication.poleRoughPolaris != null) {
                                BaseApplication.poleRoughPolaris.setY(BaseApplication.poleRoughPolaris.getY() + 1);
                                EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(BaseApplication.poleRoughPolaris);
                            }
                        }
                        break;
                    case 1:
                        //紧准星/极轴点左移
                        if (BaseApplication.curStep.startsWith("2")) {
                            Point selectPoint = BaseApplication.getMaskMatchSelectedPolaris();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-1")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar1();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-3")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar2();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-5")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar3();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() - 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-7")
                                || BaseApplication.curStep.equals("3-9")) {
                            if (BaseApplication.poleRoughPolaris != null) {
                                BaseApplication.poleRoughPolaris.setX(BaseApplication.poleRoughPolaris.getX() - 1);
                                EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(BaseApplication.poleRoughPolaris);
                            }
                        }
                        break;
                    case 16:
                        //紧准星/极轴点右移
                        if (BaseApplication.curStep.startsWith("2")) {
                            Point selectPoint = BaseApplication.getMaskMatchSelectedPolaris();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-1")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar1();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-3")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar2();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-5")) {
                            Point selectPoint = BaseApplication.getPoleRoughStar3();
                            if (selectPoint != null) {
                                selectPoint.setX(selectPoint.getX() + 1);
                            }
                        } else if (BaseApplication.curStep.equals("3-7")
                                || BaseApplication.curStep.equals("3-9")) {
                            if (BaseApplication.poleRoughPolaris != null) {
                                BaseApplication.poleRoughPolaris.setX(BaseApplication.poleRoughPolaris.getX() + 1);
                                EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(BaseApplication.poleRoughPolaris);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wires the exposure and digital gain seek bars. A value is saved to preferences and sent to
     * the camera only while a USB connection is open. The method then opens the guide at step "0",
     * so it must run after the action bar views are bound.
     */
    private void initExpandList() {
        guideView = this.findViewById(R.id.guideView);
        guideView.setOnExposureSeekBarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(int progress) {
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    SharedPreferencesHelper.put(getApplicationContext(), "KEY_EXPOSURE", progress);
                    // Exposure progress is scaled by 1000 before it is sent. For example, progress
                    // 35 is sent as 35000, and restoreCameraSetting uses the same scaling.
                    setCameraExposure(progress * 1000);
                }
            }

            @Override
            public void onChange(int progress, int source) {
                Log.d(TAG, "change source:" + source);
                // Applies immediately only for button-driven changes. Drag changes are applied
                // once, in onStopTrackingTouch.
                if (source == SOURCE_CLICK_BTN && cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    SharedPreferencesHelper.put(getApplicationContext(), "KEY_EXPOSURE", progress);
                    setCameraExposure(progress * 1000);
                }
            }
        });
        guideView.setOnDigitalGainSeekBarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(int progress) {
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    SharedPreferencesHelper.put(getApplicationContext(), "KEY_DIGITAL_GAIN", progress);
                    setCameraDigitalGain(progress);
                }
            }

            @Override
            public void onChange(int progress, int source) {
                Log.d(TAG, "change source:" + source);
                if (source == SOURCE_CLICK_BTN && cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    SharedPreferencesHelper.put(getApplicationContext(), "KEY_DIGITAL_GAIN", progress);
                    setCameraDigitalGain(progress);
                }
            }
        });
        //初始化
        String step = "0";
        // The guide always starts at step "0" when the activity is created.
        expandGuide(step);
    }

    /**
     * Sends the gain 100 ms later on the timer thread, so the USB transfer does not block the UI
     * thread. The connection is checked again when the task runs, because it may have been closed
     * in the meantime.
     */
    private void setCameraDigitalGain(final int progress) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    UsbDeviceConnection con = cameraHandler.getUsbDeviceConnection();
                    // The same progress value is passed in all three value slots.
                    CameraDeviceHelper.CCC_A4(con, 2, 2, 2, progress, progress, progress);
                }
            }
        }, 100);
    }

    /**
     * Same scheme as setCameraDigitalGain. A 100 ms delay on the timer thread and a connection
     * check when the task runs.
     */
    private void setCameraExposure(final int exposureValue) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                    // exposureValue already includes the ×1000 scaling applied by the callers.
                    CameraDeviceHelper.CCC_A3(cameraHandler.getUsbDeviceConnection(), exposureValue);
                }
            }
        }, 100);
    }

    /**
     * 切换到指定引导步骤
     *
     * @param step
     */
    private void expandGuide(String step) {
        // The step is stored and announced before the views change, so any handler that reads
        // curStep during this call already sees the new step.
        BaseApplication.curStep = step;
        EventEmitter.emitStepChangeMessageEvent(step);
        // StepHelper splits steps such as "3-5" into a main step and a sub-step. For "3-5",
        // mainStep selects the step 3 branch.
        int mainStep = StepHelper.getMainStep(step);
        // Steps 0 and 1 each show one button that moves on to the next main step.
        if (mainStep == 0) {
            actionBarTextView.setText(step0Msg);
            actionBtn1.setText(step0ActionBtnText);
            actionBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandGuide("1");
                }
            });
            actionBtn1.setVisibility(View.VISIBLE);
            actionBtn2.setVisibility(View.GONE);
        } else if (mainStep == 1) {
            actionBarTextView.setText(step1Msg);
            actionBtn1.setText(step1ActionBtnText);
            actionBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandGuide("2");
                }
            });
            actionBtn1.setVisibility(View.VISIBLE);
            actionBtn2.setVisibility(View.GONE);
        } else if (mainStep == 2) {
            actionBarTextView.setText(step2Msg);
            actionBtn1.setText(step2ActionBtnText);
            actionBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Step 2 cannot be left until a point has been selected on the surface view in
                    // this step.
                    if (BaseApplication.getMaskMatchSelectedPolaris() == null) {
                        Toast.makeText(getApplicationContext(), step2ToastSelectPolaris, Toast.LENGTH_SHORT).show();
                    } else {
                        directionView.setVisibility(View.GONE);
                        Context ctx = getApplicationContext();
                        // -1f marks a position that was never saved. Float.equals compares exact
                        // values, so any real coordinate, even 0, counts as saved.
                        final Float star1X = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR1_X", -1f);
                        final Float star1Y = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR1_Y", -1f);
                        final Float star2X = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR2_X", -1f);
                        final Float star2Y = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR2_Y", -1f);
                        final Float star3X = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR3_X", -1f);
                        final Float star3Y = (Float) SharedPreferencesHelper.get(ctx, "KEY_POLE_ROUGH_STAR3_Y", -1f);
                        // All six coordinates must be saved before the shortcut is offered. If any
                        // one is missing, the user places the stars again from 3-1.
                        if (star1X != null && star1Y != null && !star1X.equals(-1f) && !star1Y.equals(-1f)
                                && star2X != null && star2Y != null && !star2X.equals(-1f) && !star2Y.equals(-1f)
                                && star3X != null && star3Y != null && !star3X.equals(-1f) && !star3Y.equals(-1f)

                                ) {
                            AlertHelper.showConfirmDialog(MainActivity.this,
                                    useSavedCircleCenterDialogTitle, useSavedCircleCenterDialogContent,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //use saved circle center
                                            setFullScreen();
                                            // Rebuilding the circle from the saved stars lets the
                                            // guide skip straight to 3-7 and leave out 3-1 to 3-6.
                                            Point starPoint1 = new Point(star1X, star1Y);
                                            Point starPoint2 = new Point(star2X, star2Y);
                                            Point starPoint3 = new Point(star3X, star3Y);
                                            caculateCircleCenter(starPoint1, starPoint2, starPoint3);

                                            expandGuide("3-7");
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //redefine circle center
                                            setFullScreen();
                                            // Declining the dialog starts star placement from
                                            // scratch at 3-1.
                                            expandGuide("3-1");
                                        }
                                    });


                        } else {
                            //redefine circle center
                            expandGuide("3-1");
                        }


                    }
                }
            });
            actionBtn1.setVisibility(View.VISIBLE);
            actionBtn2.setVisibility(View.GONE);
            // The pad is shown when step 2 opens and hidden once step 2 is confirmed with a
            // selected point.
            directionView.setVisibility(View.VISIBLE);

        } else if (mainStep == 3) {
            // A bare "3" changes no buttons, but guideView.expandByIndex still runs for main step
            // 3.
            if (step.length() <= 1) {
                //3的第一次进入
            } else {
                int subStep = StepHelper.getSubStep(step);
                // Step 3-1 waits for the first star to be touched and confirmed. Confirming moves
                // to 3-2 and announces the chosen star.
                if (subStep == 1) {
                    // 3-1
                    actionBarTextView.setText(step3_1Msg);
                    actionBtn1.setText(step3_1ActionBtnText);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BaseApplication.getPoleRoughStar1() == null) {
                                Toast.makeText(getApplicationContext(), step3_2ToastSelectStar1, Toast.LENGTH_SHORT).show();
                            } else {
                                expandGuide("3-2");
                                // Emitted after expandGuide, so listeners get the step change to
                                // 3-2 first and this star event second.
                                EventEmitter.emitPoleRoughBaseStarSelectedMessageEvent(BaseApplication.getPoleRoughStar1());
                                directionView.setVisibility(View.GONE);
                            }
                        }
                    });
                    actionBtn2.setVisibility(View.GONE);
                    directionView.setVisibility(View.VISIBLE);

                } else if (subStep == 2) {
                    // 3-2
                    actionBarTextView.setText(step3_2Msg);
                    actionBtn1.setText(step3_2ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears all three stars and the circle and sends the guide back to
                            // 3-1.
                            refindCircleCenter();
                        }
                    });
                    actionBtn2.setText(step3_2ActionBtn2Text);
                    actionBtn2.setVisibility(View.VISIBLE);
                    actionBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BaseApplication.getPoleRoughStar1() == null) {
                                Toast.makeText(getApplicationContext(), step3_2ToastSelectStar1, Toast.LENGTH_SHORT).show();
                            } else {
                                // The guard on the first star is checked again here, because the
                                // point may have been cleared since 3-1.
                                expandGuide("3-3");
                            }
                        }
                    });
                } else if (subStep == 3) {
                    // 3-3
                    actionBarTextView.setText(step3_3Msg);
                    // Step 3-3 repeats 3-1 for the second star and moves to 3-4 on confirm.
                    actionBtn1.setText(step3_3ActionBtnText);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn2.setVisibility(View.GONE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BaseApplication.getPoleRoughStar2() == null) {
                                Toast.makeText(getApplicationContext(), step3_4ToastSelectStar2, Toast.LENGTH_SHORT).show();
                            } else {
                                expandGuide("3-4");
                                EventEmitter.emitPoleRoughBaseStarSelectedMessageEvent(BaseApplication.getPoleRoughStar2());
                                directionView.setVisibility(View.GONE);
                            }
                        }
                    });
                    directionView.setVisibility(View.VISIBLE);
                } else if (subStep == 4) {
                    // 3-4
                    actionBarTextView.setText(step3_4Msg);
                    // Step 3-4 lets the user start over or go on to the third star in 3-5.
                    actionBtn1.setText(step3_4ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refindCircleCenter();
                        }
                    });
                    actionBtn2.setText(step3_4ActionBtn2Text);
                    actionBtn2.setVisibility(View.VISIBLE);
                    actionBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BaseApplication.getPoleRoughStar2() == null) {
                                Toast.makeText(getApplicationContext(), step3_4ToastSelectStar2, Toast.LENGTH_SHORT).show();
                            } else {
                                expandGuide("3-5");
                            }
                        }
                    });

                } else if (subStep == 5) {
                    // 3-5
                    actionBarTextView.setText(step3_5Msg);
                    // In step 3-5 the third star is set by touch. onMessageEvent announces it only
                    // on touch up.
                    actionBtn1.setText(step3_5ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refindCircleCenter();
                            directionView.setVisibility(View.GONE);
                        }
                    });

                    actionBtn2.setText(step3_5ActionBtn2Text);
                    actionBtn2.setVisibility(View.VISIBLE);
                    actionBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            expandGuide("3-6");
                            directionView.setVisibility(View.GONE);
                        }
                    });
                    directionView.setVisibility(View.VISIBLE);
                } else if (subStep == 6) {
                    // 3-6
                    actionBarTextView.setText(step3_6Msg);
                    // On entry to 3-6 the circle through the three stars is computed. If any star
                    // is null, caculateCircleCenter does nothing and the previous circle stays.
                    actionBtn1.setText(step3_6ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refindCircleCenter();
                        }
                    });

                    actionBtn2.setText(step3_6ActionBtn2Text);
                    actionBtn2.setVisibility(View.VISIBLE);
                    actionBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            expandGuide("3-7");
                        }
                    });

                    Point pointA = BaseApplication.getPoleRoughStar1();
                    Point pointB = BaseApplication.getPoleRoughStar2();
                    Point pointC = BaseApplication.getPoleRoughStar3();
                    caculateCircleCenter(pointA, pointB, pointC);
                } else if (subStep == 7) {
                    // 3-7
                    actionBarTextView.setText(step3_7Msg);
                    actionBtn1.setText(step3_7ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 3-7 cannot be left until a point has been touched for
                            // poleRoughPolaris.
                            if (BaseApplication.poleRoughPolaris == null) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.PlsSelectPolaris),//"请选择北极星",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                directionView.setVisibility(View.GONE);
                                expandGuide("3-8");

                            }
                        }
                    });
                    actionBtn2.setVisibility(View.GONE);
                    directionView.setVisibility(View.VISIBLE);
                } else if (subStep == 8) {
                    // 3-8
                    caculatePolePointAndExpectPolarisPoint();
                    // Turns on the drawing of the expected point. Entering any step-4 page turns
                    // it off again.
                    BaseApplication.showExpectPolarisPoint = true;
                    actionBarTextView.setText(step3_8Msg);
                    actionBtn1.setText(step3_8ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            expandGuide("3-9");
                            try {
                                expandGuide("3-9");
                            } catch (Exception ex) {
                                Log.e("Error", "计算平移出了问题.".concat(ex.getMessage()));
                            }
                        }
                    });
                    actionBtn2.setVisibility(View.GONE);
                } else if (subStep == 9) {
                    // 3-9
                    actionBarTextView.setText(step3_9Msg);
                    actionBtn1.setText(step3_9ActionBtn1Text);
                    actionBtn1.setVisibility(View.VISIBLE);
                    // Leaving 3-9 goes to 4-1, which hides the action bar text and both buttons.
                    actionBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            directionView.setVisibility(View.GONE);
                            expandGuide("4-1");
                        }
                    });
                    actionBtn2.setVisibility(View.GONE);

                    directionView.setVisibility(View.VISIBLE);
                }
            }
        } else if (mainStep == 4) {
            // Cleared on every step-4 page, including a bare "4".
            BaseApplication.showExpectPolarisPoint = false;
            if (step.length() <= 1) {
                //4的第一次进入
            } else {
                //精细对准步骤
                int subStep = StepHelper.getSubStep(step);
                if (subStep == 1) {
                    actionBarTextView.setVisibility(View.GONE);
                    actionBtn1.setVisibility(View.GONE);
                    actionBtn2.setVisibility(View.GONE);
                }
            }
        }
        // Runs for every step, including a bare "3" or "4", so the guide panel always follows the
        // main step.
        guideView.expandByIndex(mainStep);
    }


    /**
     * 在后台计算北极点和预期北极星位置
     */
    private void caculatePolePointAndExpectPolarisPoint() {
        if (surfaceView == null) {
            Log.e("surfaceView error", "Surfaceview is null");
            return;
        }
        final int canvasHeight = surfaceView.getHeight();
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                //计算比例
                float factorSize1 = 1.3333334f; //8:6=4:3
                float factorSize2 = Constants.MASK_SIZE_RATIO;
                // visualWidth is 4/3 of visualHeight. For a visualHeight of 540, round(540 ×
                // 1.3333334) = 720. factor then maps mask pixels to screen pixels as 720 /
                // STAR_MASK_WIDTH.
                int visualHeight = (int) (canvasHeight * factorSize2);
                int visualWidth = Math.round(visualHeight * factorSize1);
                float factor = (float) visualWidth / Constants.STAR_MASK_WIDTH;

                Integer rotationDegree = BaseApplication.poleRoughMaskDegree == null ? 0 : BaseApplication.poleRoughMaskDegree;

                // This copies the reference, not the Point. Later pad moves or touches in 3-9 that
                // change poleRoughPolaris in place also move bStarPoint.
                BaseApplication.bStarPoint = BaseApplication.poleRoughPolaris; //Note: 位置不变的
                Point bStarPoint = BaseApplication.bStarPoint;
                if (BaseApplication.skyDirection == null)
                    return null;
                Float aStarOrigX;
                Float aStarOrigY;
                // The A star is placed at a fixed mask offset from the B star, scaled by factor.
                // With factor 2, the north branch gives (bx + 90, by − 364).
                if (BaseApplication.skyDirection.equals(BaseApplication.SKY_DIRECTION_NORTH)) {
                    aStarOrigX = bStarPoint.getX() + 45f * factor;
                    aStarOrigY = bStarPoint.getY() - 182f * factor;
                } else {
                    aStarOrigX = bStarPoint.getX() - 173f * factor;
                    aStarOrigY = bStarPoint.getY() + 68f * factor;
                }
                Point aStarPoint = new Point(aStarOrigX, aStarOrigY);

                //将aStar位置按蒙版旋转角度绕B星旋转,求新的aStar位置
                Point aStarRotatedPoint = CalculateHelper.getPointAfterRotate(aStarPoint, bStarPoint, rotationDegree);

                float radius = Constants.MASK_STAR_RADIUS; //半径是25像素
                // Both star points are passed through getGravityPoint with the same mask star
                // radius before the pole is computed.
                Point aStarGravityPoint = CalculateHelper.getGravityPoint(aStarRotatedPoint, radius);
                Point bStarGravityPoint = CalculateHelper.getGravityPoint(bStarPoint, radius);

                // Without a fitted circle the method stops here. poleStar and expectPolarisPoint
                // keep their previous values and no events go out.
                if (BaseApplication.getPoleRoughCircle() == null) return null;
                if (BaseApplication.getPoleRoughCircle().getCenter() == null) return null;
                Point circleCenterPoint = BaseApplication.getPoleRoughCircle().getCenter();
                double aStarDmsDegree = StarDegreeHelper.getAStarDegree();
                double bStarDmsDegree = StarDegreeHelper.getBStarDegree();
                //计算北极点坐标
                BaseApplication.poleStar = CalculateHelper.calcPoleCoor(aStarGravityPoint, aStarDmsDegree, bStarGravityPoint, bStarDmsDegree, circleCenterPoint);
                // This event is sent from the background thread, before the expected point is
                // computed.
                EventEmitter.emitPoleStarCalculateDoneMessageEvent(BaseApplication.poleStar);

                //计算预期北极星位置
                BaseApplication.expectPolarisPoint = CalculateHelper.getExpectPolarisPoint(bStarPoint, BaseApplication.poleStar, circleCenterPoint);
                // Sent after poleStar is stored, so a handler for this event can read both results
                // from BaseApplication.
                EventEmitter.emitExpectPolarisCalculateDoneMessageEvent(BaseApplication.expectPolarisPoint);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fits a circle through three star positions, then stores it and announces it. If any point is
     * null, nothing changes and no event is sent.
     */
    private void caculateCircleCenter(Point starPoint1, Point starPoint2, Point starPoint3) {
        if (starPoint1 != null && starPoint2 != null && starPoint3 != null) {
            Circle circle = CircleCenterHelper.getCircle(starPoint1, starPoint2, starPoint3);

            BaseApplication.setPoleRoughCircle(circle);
            EventEmitter.emitPoleRoughCircleCaculated(circle);
        }
    }

    /**
     * 重新定位圆心
     */
    private void refindCircleCenter() {
        BaseApplication.setPoleRoughStar1(null);
        BaseApplication.setPoleRoughStar2(null);
        BaseApplication.setPoleRoughStar3(null);
        BaseApplication.setPoleRoughCircle(null);
        // expandGuide stores the same value again, so this assignment only repeats what the call
        // does.
        BaseApplication.curStep = "3-1";
        expandGuide(BaseApplication.curStep);
        EventEmitter.emitPoleRoughRefindCircleCenterEvent();
    }

    /**
     * 处理事件消息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        Log.i(TAG, "### 获取事件,Type:" + event.getType());
        if (event != null) {
            //获取事件分支
            String type = event.getType();
            if (type.equals("TYPE_SURFACE_VIEW_TOUCH_DOWN")
                    || type.equals("TYPE_SURFACE_VIEW_TOUCH_UP")
                    || type.equals("TYPE_SURFACE_VIEW_TOUCH_MOVE")
                    ) {
                //surface view触摸
                Point selectPoint = (Point) event.getData();
                // A null point is only logged and is still stored below, which clears the
                // selection for the current step.
                if (selectPoint == null) {
                    Log.e("Error", "Event getData Point is Null");
                }

                // Exact match on "2", unlike the pad handler, which accepts any step that starts
                // with "2".
                if (BaseApplication.curStep.equals("2")) {
                    BaseApplication.setMaskMatchSelectedPolaris(selectPoint); //选中北极星
                    EventEmitter.emitMaskMatchPolarisSelectedMessageEvent(selectPoint);
                } else if (BaseApplication.curStep.equals("3-1")) {
                    BaseApplication.setPoleRoughStar1(selectPoint); //选中A星
                } else if (BaseApplication.curStep.equals("3-3")) {
                    BaseApplication.setPoleRoughStar2(selectPoint); //选中B星
                } else if (BaseApplication.curStep.equals("3-5")) {
                    BaseApplication.setPoleRoughStar3(selectPoint); //选中C星
                    // While the finger moves, the third star is updated silently. It is announced
                    // once, on touch up.
                    if (type.equals("TYPE_SURFACE_VIEW_TOUCH_UP"))
                        EventEmitter.emitPoleRoughBaseStarSelectedMessageEvent(selectPoint);
                } else if (BaseApplication.curStep.equals("3-7")) {
                    // In 3-7 and 3-9 every down, move and up event is announced, so the marker
                    // follows the finger.
                    BaseApplication.poleRoughPolaris = selectPoint; //选中BaseStar
                    EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(selectPoint);
                } else if (BaseApplication.curStep.equals("3-9")) {
                    BaseApplication.poleRoughPolaris = selectPoint; //选中北极星
                    EventEmitter.emitPoleRoughPolarisStarSelectedMessageEvent(selectPoint);
                }

            } else if (type.equals("TYPE_SURFACE_VIEW_CLICK")) {
                //surface view点击
                Point selectPoint = (Point) event.getData();
                if (selectPoint == null) {
                    Log.e("Error", "Event getData Point is Null");
                } else {
                    Log.i("Info", selectPoint.toString());
                }
            } else if (type.equals("TYPE_STEP_CHANGE")) {
                //页面State发生变化
                String step = (String) event.getData();
                if (step == null) {
                    Log.e("Error", "setp is null");
                } else {
                    Log.i("Info", step);
                }
            } else if (type.equals("TYPE_LOAD_CAMERA_DEVICE_DONE")) {
                // The cast is unchecked. The list type is trusted to match the event type.
                List<CameraDevice> cameraDevices = null;
                if (event.getData() != null)
                    cameraDevices = (List<CameraDevice>) event.getData();
                onLoadCameraDeviceDone(cameraDevices);
            } else if (type.equals("TYPE_DOWNLOAD_FIRMWARE_DONE")) {
                List<CameraDevice> cameraDevices = null;
                if (event.getData() != null)
                    cameraDevices = (List<CameraDevice>) event.getData();
                onDownloadFirmwareDone(cameraDevices);
            }
        }
    }

    /**
     * 查找相机设备完成回调
     *
     * @param cameraDevices
     */
    public void onLoadCameraDeviceDone(List<CameraDevice> cameraDevices) {
        Log.i(TAG, "### Scan Camera Devices Done,found count:" + (cameraDevices == null ? 0 : cameraDevices.size()));
        if (cameraDevices != null && cameraDevices.size() == 1) {
            cameraDevice = cameraDevices.get(0);
            vendorId = cameraDevice.getVid();
            productId = cameraDevice.getPid();
            boolean hasGrantPermission = checkUsbDevicePermission(cameraDevice);
            if (hasGrantPermission) {
                isDeviceReady = true;
                onUsbCameraPermissionGranted(cameraDevice);
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_no_device_found)
                    .setMessage(R.string.msg_no_device_found)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_btn_rescan_device, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (presenter != null) {
                                // This rescan goes straight to the presenter, past reloadDevice's
                                // guard. The guard flag is cleared at the end of this method
                                // either way.
                                presenter.loadCameraDevice();
                            }
                            setFullScreen();
                        }
                    })
                    .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            System.exit(0);
                        }
                    }).show();
        }
        // Cleared on every path, including while the dialog is still open, so the next
        // reloadDevice can start a scan.
        isLoadingDevice = false;
    }

    /**
     * False until the first firmware download finishes. Until then, a permission grant downloads
     * firmware instead of opening the camera.
     */
    private boolean hasDownloadFirmware = false;

    /**
     * 获得USB权限后: 尚未下载固件则先下载固件, 否则开启摄像头
     */
    private void onUsbCameraPermissionGranted(CameraDevice cameraDevice) {
        if (cameraDevice != null) {
            Log.d(TAG, "hasDownloadFirmware:" + hasDownloadFirmware);
            if (!hasDownloadFirmware) {
                List<CameraDevice> downloadCameraDevices = new ArrayList<>();
                downloadCameraDevices.add(cameraDevice);
                presenter.downloadFirmware(downloadCameraDevices);
            } else {
                //开启摄像头
                renderCameraView();
            }
        }

    }

    /**
     * 下载Firmware完成后的回调
     *
     * @param cameraDevices
     */
    public void onDownloadFirmwareDone(List<CameraDevice> cameraDevices) {
        // Only the first completion starts a rescan. Later completions change nothing.
        if (hasDownloadFirmware == false) {
            hasDownloadFirmware = true;
            reloadDevice();
        }
    }

    /**
     * 开启摄像机
     */
    private void renderCameraView() {
        init();
        restoreCameraSetting();
    }

    /**
     * 恢复设置
     */
    private void restoreCameraSetting() {
        try {
            // -1 means no value has been saved yet. A stored value of another type fails the cast
            // and is caught below with the gain.
            int savedExposure = (int) SharedPreferencesHelper.get(this.getApplicationContext(),
                    "KEY_EXPOSURE", -1);
            int savedDigitalGain = (int) SharedPreferencesHelper.get(this.getApplicationContext(),
                    "KEY_DIGITAL_GAIN", -1);
            if (savedExposure != -1) {
                // Uses the same ×1000 scaling as the seek bar listener. A saved 35 is sent as
                // 35000, and the slider is moved to 35.
                setCameraExposure(savedExposure * 1000);
                guideView.setExposureSeekbarProgress(savedExposure);
            }
            if (savedDigitalGain != -1) {
                setCameraDigitalGain(savedDigitalGain);
                guideView.setDigitalGainProgress(savedDigitalGain);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * 检测用户是否有授权使用USB等
     */
    private boolean checkUsbDevicePermission(CameraDevice cameraDevice) {
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);

        String deviceName = cameraDevice.getCameraName();
        UsbDevice device = cameraDevice.getDevice();

        if (!usbManager.hasPermission(device)) {
            Intent it = new Intent(ACTION_USB_PERMISSION);
            it.putExtra(Constants.EXTRA_KEY_VENDOR_ID, cameraDevice.getVid());
            it.putExtra(Constants.EXTRA_KEY_PRODUCT_ID, cameraDevice.getPid()); //写数据
            // The ids in this intent come back as extras in the broadcast that mUsbReceiver
            // handles.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this
                    , 0, it, 0);//创建一个广播PendingIntent
            //向用户申请授权
            usbManager.requestPermission(device, mPermissionIntent);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setFullScreen();
        //注册USB授权结果广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);

        //6.0版本以上动态申请权限
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(permissionsListener).check();

    }

    @Override
    protected void onStop() {
        // Pairs with registerReceiver in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onStop();
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * 初始化相机, 失败时关闭连接并重新加载设备
     */
    private void init() {
        // initCamera logs its own exceptions and passes them on, so a failure there or in
        // initFields lands here. The connection is then closed and the device list reloaded.
        try {
            initCamera();

            // Runs only when initCamera returned normally, so surfaceViewThread exists by this
            // point.
            surfaceViewThread.initFields();
        } catch (Exception exception) {
            Log.i("InitCarme", "初始化相机出问题了.");
            if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
                // Closes the connection that may have opened before the failure, so the rescan can
                // open the device again.
                cameraHandler.getUsbDeviceConnection().close();
            }else{
                Log.e("ERROR","相机为空,不能关闭");
            }
            // Starts the whole path again through onLoadCameraDeviceDone, including the permission
            // check.
            reloadDevice();

        }
    }

    /**
     * Stops the drawing thread first, because it was built with cameraHandler, and then closes the
     * connection.
     */
    private void clean() {
        if (surfaceViewThread != null) {
            surfaceViewThread.cancel();
        }
        if (cameraHandler != null && cameraHandler.getUsbDeviceConnection() != null) {
            cameraHandler.getUsbDeviceConnection().close();
        }
    }

    /**
     * Finds the device again by vendor and product id, opens it and initializes it, then builds a
     * SurfaceViewThread on the new handler and starts the view's loop. Any failure is logged and
     * rethrown to init.
     */
    private void initCamera() throws Exception {
        Log.d(TAG, "initCamera");
        try {

            cameraDevice = CameraDeviceHelper.getDevice(this, vendorId, productId);
            Log.d(TAG, "cameraDevice111" + cameraDevice);

            if (cameraDevice == null) {
                // A missing device becomes an exception, so init takes its close-and-rescan path.
                throw new Exception("Can not find device.");
            }

            cameraHandler = CameraDeviceHelper.openCamera(this, cameraDevice); //use this API to get the Android UsbManager to open a USB connection to the camera
            CameraDeviceHelper.initCamera(this, cameraDevice.getCameraName(), cameraHandler);

            surfaceViewThread = new SurfaceViewThread(surfaceView, cameraHandler);
            surfaceViewThread.setRun(true);
            // Uses the product id of the device just found, read after the lookup.
            surfaceViewThread.initHeadByteFrom(cameraDevice.getPid());
            surfaceView.setThread(surfaceViewThread);
            surfaceView.loop();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            Log.i("初始化相机失败","初始化相机出现问题, 需要查看原因");
            throw ex;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on each resume, because a TimerTask cancelled in onPause cannot be
        // scheduled again.
        fullScreenTimerTask = new FullScreenTimerTask();
        if (fullScreenTimerTask != null) {
            // Runs at once and then every 3000 ms until onPause cancels it.
            timer.schedule(fullScreenTimerTask, 0, 3000);
        }
    }

    FullScreenTimerTask fullScreenTimerTask = null;

    /**
     * Runs on the timer thread and posts to the UI thread, because window flags must be changed
     * from the UI thread.
     */
    class FullScreenTimerTask extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFullScreen();
                }
            });

        }
    }

    int testCount = 0;

    @Override
    protected void onPause() {
        // Stops the full-screen refresh and GPS updates while the activity is not in the
        // foreground. onResume schedules the refresh again, but nothing in onResume registers for
        // GPS updates.
        super.onPause();
        if (fullScreenTimerTask != null) {
            fullScreenTimerTask.cancel();
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops any camera commands still waiting. clean then stops the
        // drawing thread and closes the USB connection before the activity is destroyed.
        timer.cancel();
        clean();
        super.onDestroy();
    }

}
