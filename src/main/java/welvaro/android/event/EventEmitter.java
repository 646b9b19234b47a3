/*
 * Turns app happenings into MessageEvent objects and posts them on the default EventBus, so
 * senders never hold a reference to their listeners. Each method builds a fresh event and stamps
 * it with the one type constant it owns. All but three methods also attach a payload; the three
 * with no payload leave data null. Subscribers receive every one of these as the same MessageEvent
 * class, so they must branch on getType and cast getData to the payload type that this class pairs
 * with that constant.
 */
package welvaro.android.event;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import welvaro.android.dto.CameraDevice;
import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.helper.MessageEvent;
import welvaro.android.task.ReadUsbSingleFrameTask;

public class EventEmitter {

    /**
     * The progress arrives boxed, so a null Integer is posted as null data. Under EventBus's
     * default posting mode, subscribers run on the caller's thread before post returns.
     */
    public static void emitMaskMatchSeekbarChangeMessageEvent(Integer progress) {
        MessageEvent<Integer> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_MASK_MATCH_SEEKBAR_CHANGE);
        messageEvent.setData(progress);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Double click, click and the three touch emitters all carry a Point, so only the type string
     * tells a listener which gesture it received.
     */
    public static void emitSurfaceViewDoubleClickMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_SURFACE_VIEW_DOUBLE_CLICK);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * The step is posted as a plain String; this class checks no step names, so listeners must
     * match whatever values callers pass.
     */
    public static void emitStepChangeMessageEvent(String step) {
        MessageEvent<String> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_STEP_CHANGE);
        messageEvent.setData(step);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Base-star and Polaris selection in the rough pole step share the Point payload and differ
     * only in type.
     */
    public static void emitPoleRoughBaseStarSelectedMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_ROUGH_BASE_STAR_SELECTED);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitMaskMatchPolarisSelectedMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_MASK_MATCH_POLARIS_SELECTED);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitSurfaceViewClickMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_SURFACE_VIEW_CLICK);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * The Circle is posted by reference, so a later change to that object is visible to any
     * subscriber that kept it.
     */
    public static void emitPoleRoughCircleCaculated(Circle circle) {
        MessageEvent<Circle> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_ROUGH_CIRCLE_CACULATED);
        messageEvent.setData(circle);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitPoleRoughPolarisStarSelectedMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_ROUGH_POLARIS_SELECTED);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * The int is boxed to Integer for the generic payload, so listeners read it the same way as
     * the mask-match slider value.
     */
    public static void emitPoleRoughMaskSeekbarChangeMessageEvent(int progress) {
        MessageEvent<Integer> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_ROUGH_MASK_SEEKBAR_CHANGE);
        messageEvent.setData(progress);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * No payload: getData on the received event returns null, and listeners act on the type alone.
     */
    public static void emitPoleRoughRefindCircleCenterEvent() {
        MessageEvent<Void> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_ROUGH_REFIND_CIRCLE_CENTER);
        EventBus.getDefault().post(messageEvent);
    }


    /**
     * Carries the task's Result object as is, without copying it.
     */
    public static void emitReadUsbSingleFrameDoneMessageEvent(ReadUsbSingleFrameTask.Result dataBuffer) {
        MessageEvent<ReadUsbSingleFrameTask.Result> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_READ_USB_SINGLE_FRAME_DONE);
        messageEvent.setData(dataBuffer);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * The list reference itself is posted, not a copy, so adding to or removing from it after this
     * call changes what subscribers see.
     */
    public static void emitLoadCameraDeviceDoneMessageEvent(List<CameraDevice> cameraDeviceList) {
        MessageEvent<List<CameraDevice>> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_LOAD_CAMERA_DEVICE_DONE);
        messageEvent.setData(cameraDeviceList);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Same reference rule as the load-done list; the payload is the list of devices the caller
     * reports as downloaded.
     */
    public static void emitDownloadFirmwareDoneMessageEvent(List<CameraDevice> downloadedCameraDeviceList) {
        MessageEvent<List<CameraDevice>> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_DOWNLOAD_FIRMWARE_DONE);
        messageEvent.setData(downloadedCameraDeviceList);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Down, up and move each have their own type, so a listener can follow a drag as a sequence of
     * these three events.
     */
    public static void emitSurfaceViewTouchDownMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_SURFACE_VIEW_TOUCH_DOWN);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitSurfaceViewTouchUpMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_SURFACE_VIEW_TOUCH_UP);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitSurfaceViewTouchMoveMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_SURFACE_VIEW_TOUCH_MOVE);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * The pole position, the expected Polaris position and the A and B star positions each get a
     * distinct type despite sharing the Point payload.
     */
    public static void emitPoleStarCalculateDoneMessageEvent(Point poleStarPosition) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_POLE_STAR_CALCULATE_DONE);
        messageEvent.setData(poleStarPosition);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitExpectPolarisCalculateDoneMessageEvent(Point expectPolarisPosition) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_EXPECT_POLARIS_CALCULATE_DONE);
        messageEvent.setData(expectPolarisPosition);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitAStarPositionCalculatedMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_A_STAR_CALCULATE_DONE);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitBStarPositionCalculatedMessageEvent(Point point) {
        MessageEvent<Point> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_B_STAR_CALCULATE_DONE);
        messageEvent.setData(point);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Volume up and down carry no data, like the refind event.
     */
    public static void emitVolumnUpEvent() {
        MessageEvent<Void> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_VOLUMN_UP);
        EventBus.getDefault().post(messageEvent);
    }

    public static void emitVolumnDownEvent() {
        MessageEvent<Void> messageEvent = new MessageEvent<>();
        messageEvent.setType(MessageEvent.TYPE_VOLUMN_DOWN);
        EventBus.getDefault().post(messageEvent);
    }
}
