/*
 * Runs in the background: reads the bundled firmware into one byte array, then for each given
 * camera opens a connection, writes the image and closes the connection, keeping only the cameras
 * whose whole write sequence succeeded. download orders the writes, writeRam sends each one, and
 * onPostExecute hands the kept cameras to EventEmitter on the main thread.
 */
package welvaro.android.task;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import welvaro.android.R;
import welvaro.android.dto.CameraDevice;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.CameraDeviceHelper;

/**
 * Loads the firmware bundled in res/raw into each camera's RAM by vendor request 0xA0, with the
 * camera's CPU held in reset (0xE600 = 1) meanwhile, then posts TYPE_DOWNLOAD_FIRMWARE_DONE with
 * the cameras that took it.
 */
public class DownloadFirmwareTask extends AsyncTask<List<CameraDevice>, Void, List<CameraDevice>> {
    private static final String TAG = "DownloadFirmwareTask";
    private static final int REQUEST_FIRMWARE_LOAD = 0xA0;
    private static final int CPU_CONTROL_ADDRESS = 0xE600;
    private static final int CHUNK_SIZE = 1024;
    private final Context context;

    public DownloadFirmwareTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<CameraDevice> doInBackground(List<CameraDevice>... params) {
        List<CameraDevice> downloaded = new ArrayList<>();
        try {
            byte[] firmware = readFirmware();
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Only the first list passed to execute is read.
            for (CameraDevice cameraDevice : params[0]) {
                UsbDeviceConnection connection = usbManager.openDevice(cameraDevice.getDevice());
                // A camera that cannot be opened is logged and left out, and the loop goes on with
                // the rest.
                if (connection == null) {
                    Log.e(TAG, "Can not open " + cameraDevice.getCameraName());
                    continue;
                }
                if (download(connection, firmware)) {
                    downloaded.add(cameraDevice);
                }
                // Closed whether or not the load succeeded.
                connection.close();
            }
        } catch (IOException ex) {
            // Reached only when the resource cannot be read, before any camera is touched, so an
            // empty list is posted.
            Log.e(TAG, "Can not read firmware: " + ex.getMessage());
        }
        return downloaded;
    }

    private boolean download(UsbDeviceConnection connection, byte[] firmware) {
        if (!writeRam(connection, CPU_CONTROL_ADDRESS, new byte[]{1}, 0, 1)) {
            return false;
        }
        // Example: a 2500-byte image goes out as writes to addresses 0, 1024 and 2048 of 1024,
        // 1024 and 452 bytes; the RAM address equals the offset into the array, and the first
        // failed write ends the load.
        for (int address = 0; address < firmware.length; address += CHUNK_SIZE) {
            if (!writeRam(connection, address, firmware, address, Math.min(CHUNK_SIZE, firmware.length - address))) {
                return false;
            }
        }
        return writeRam(connection, CPU_CONTROL_ADDRESS, new byte[]{0}, 0, 1);
    }

    private boolean writeRam(UsbDeviceConnection connection, int address, byte[] data, int offset, int length) {
        // A write counts only if controlTransfer reports exactly length bytes; a negative error or
        // a short transfer gives false. wValue carries the RAM address.
        return connection.controlTransfer(CameraDeviceHelper.REQUEST_TYPE_VENDOR_OUT, REQUEST_FIRMWARE_LOAD,
                address, 0, data, offset, length, CameraDeviceHelper.TIMEOUT) == length;
    }

    private byte[] readFirmware() throws IOException {
        try (InputStream in = context.getResources().openRawResource(R.raw.firmware)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int count;
            // read may fill less than the buffer, so only count bytes are copied each pass, until
            // -1 marks the end of the resource.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    @Override
    protected void onPostExecute(List<CameraDevice> downloadedCameraDevices) {
        EventEmitter.emitDownloadFirmwareDoneMessageEvent(downloadedCameraDevices);
    }
}
