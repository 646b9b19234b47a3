/*
 * Describes up to ten USB cameras as parallel arrays sharing one index, plus counts of USB devices
 * and cameras found.
 */
package welvaro.android.dto;

import android.hardware.usb.UsbDevice;

public class CameraList {
    public String cameraName[] = new String[10];
    public int vid[] = new int[10];
    public int pid[] = new int[10];
    public UsbDevice device[] = new UsbDevice[10];
    public boolean hasPermission[] = new boolean[10];
    public int totalUSBDevice;
    public int totalQHYCamera;
}
