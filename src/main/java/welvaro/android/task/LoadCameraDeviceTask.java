/*
 * Checks the currently attached USB devices on a background thread, wraps every one whose vendor
 * id equals CameraDeviceHelper.CAMERA_VENDOR_ID, and posts the list through EventEmitter on the
 * main thread.
 */
package welvaro.android.task;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import welvaro.android.dto.CameraDevice;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.CameraDeviceHelper;

/**
 * Lists the attached USB cameras (the camera maker's vendor id) and posts them as
 * TYPE_LOAD_CAMERA_DEVICE_DONE.
 */
public class LoadCameraDeviceTask extends AsyncTask<Void, Void, List<CameraDevice>> {
    private final Context context;

    public LoadCameraDeviceTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<CameraDevice> doInBackground(Void... params) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<CameraDevice> cameraDevices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Only the vendor id is compared, so any product id of that vendor is listed.
            if (device.getVendorId() == CameraDeviceHelper.CAMERA_VENDOR_ID) {
                cameraDevices.add(new CameraDevice(device));
            }
        }
        return cameraDevices;
    }

    @Override
    protected void onPostExecute(List<CameraDevice> cameraDevices) {
        // Posted even when empty, so listeners also learn that no camera was found.
        EventEmitter.emitLoadCameraDeviceDoneMessageEvent(cameraDevices);
    }
}
