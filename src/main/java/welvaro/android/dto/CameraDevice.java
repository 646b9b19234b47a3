/*
 * Wraps one UsbDevice and copies its product name, vendor id and product id when constructed, so
 * the getters return those copies while getDevice returns the device itself for opening a
 * connection.
 */
package welvaro.android.dto;

import android.hardware.usb.UsbDevice;

/**
 * One attached USB camera with the ids it was found by.
 */
public class CameraDevice {
    private String cameraName;
    private int vid;
    private int pid;
    private UsbDevice device;

    public CameraDevice(UsbDevice device) {
        this.device = device;
        this.cameraName = device.getProductName();
        this.vid = device.getVendorId();
        this.pid = device.getProductId();
    }

    public String getCameraName() {
        return cameraName;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public UsbDevice getDevice() {
        return device;
    }
}
