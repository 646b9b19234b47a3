package welvaro.android.dto;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.util.List;

/**
 * An open camera: its connection and the endpoints of its claimed interface, the bulk IN endpoint
 * that the image arrives on first.
 */
public class CameraHandler {
    private UsbDeviceConnection usbDeviceConnection;
    private List<UsbEndpoint> usbEndpointList;

    public CameraHandler(UsbDeviceConnection usbDeviceConnection, List<UsbEndpoint> usbEndpointList) {
        this.usbDeviceConnection = usbDeviceConnection;
        this.usbEndpointList = usbEndpointList;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public List<UsbEndpoint> getUsbEndpointList() {
        return usbEndpointList;
    }
}
