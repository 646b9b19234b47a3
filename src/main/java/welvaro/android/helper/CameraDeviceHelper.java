package welvaro.android.helper;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import welvaro.android.dto.CameraDevice;
import welvaro.android.dto.CameraHandler;

/**
 * Finds, opens and sets up the USB camera. Settings go to it as vendor control requests.
 */
public class CameraDeviceHelper {
    private static final String TAG = "CameraDeviceHelper";
    /** Vendor id of the cameras this app drives. */
    public static final int CAMERA_VENDOR_ID = 0x1618;
    public static final int REQUEST_TYPE_VENDOR_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
    public static final int TIMEOUT = 1000;

    /**
     * Returns the attached camera with these ids, or null when none is attached.
     */
    public static CameraDevice getDevice(Context context, Integer vid, Integer pid) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (vid != null && pid != null && device.getVendorId() == vid && device.getProductId() == pid) {
                return new CameraDevice(device);
            }
        }
        return null;
    }

    /**
     * Opens the camera, claims its first interface and lists that interface's endpoints, the bulk
     * IN endpoint first.
     */
    public static CameraHandler openCamera(Context context, CameraDevice cameraDevice) throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = cameraDevice.getDevice();
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new Exception("Can not open device.");
        }
        UsbInterface usbInterface = device.getInterface(0);
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            throw new Exception("Can not claim interface.");
        }
        List<UsbEndpoint> endpoints = new ArrayList<>();
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                endpoints.add(0, endpoint);
            } else {
                endpoints.add(endpoint);
            }
        }
        return new CameraHandler(connection, endpoints);
    }

    /**
     * Clears a stall left on the image endpoint (standard CLEAR_FEATURE ENDPOINT_HALT), so that
     * reading starts clean.
     */
    public static void initCamera(Context context, String name, CameraHandler cameraHandler) {
        Log.d(TAG, "init camera " + name);
        UsbEndpoint imageEndpoint = cameraHandler.getUsbEndpointList().get(0);
        cameraHandler.getUsbDeviceConnection().controlTransfer(UsbConstants.USB_DIR_OUT | 0x02,
                0x01, 0, imageEndpoint.getAddress(), null, 0, TIMEOUT);
    }

    /**
     * Sets the exposure, in microseconds, sent big-endian in 4 bytes by request 0xA3.
     */
    public static int CCC_A3(UsbDeviceConnection connection, int exposure) {
        byte[] data = {(byte) (exposure >> 24), (byte) (exposure >> 16), (byte) (exposure >> 8), (byte) exposure};
        return connection.controlTransfer(REQUEST_TYPE_VENDOR_OUT, 0xA3, 0, 0, data, data.length, TIMEOUT);
    }

    /**
     * Sets the gain by request 0xA4: the register index in wIndex, then gainMin, gainMax and the
     * three channel gains a, b, c as one byte each.
     */
    public static int CCC_A4(UsbDeviceConnection connection, int index, int gainMin, int gainMax, int a, int b, int c) {
        byte[] data = {(byte) gainMin, (byte) gainMax, (byte) a, (byte) b, (byte) c};
        return connection.controlTransfer(REQUEST_TYPE_VENDOR_OUT, 0xA4, 0, index, data, data.length, TIMEOUT);
    }
}
