/*
 * Replaces the USB stack for the sky camera: permission requests are recorded rather than shown,
 * control transfers are logged rather than sent, and bulk reads are served from the generated sky.
 */
package welvaro.android.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the USB sky camera, which Robolectric has no model of, with the Robolectric shadows
 * (listed in robolectric.properties) that plug it into UsbManager, UsbDeviceConnection and
 * UsbRequest. It records the control transfers it receives and streams, to queued requests in
 * order, a 1280 x 960 8-bit sky of bright round stars (STAR_LEVEL) on a dark ground: 16384-byte
 * packets, then the end-of-frame marker AA 11 CC EE, 4 bytes long for product ids 0xc163 and
 * 0xc164, else 5. With a packet size that does not divide the frame, the marker ends the last,
 * shorter data packet.
 */
public class UsbCamera {
    public static final int VENDOR_ID = 0x1618;
    public static final int WIDTH = 1280, HEIGHT = 960, PACKET = 16384, STAR_RADIUS = 6, STAR_LEVEL = 200;
    /** Star centres, in frame pixels. */
    public static final int[][] STARS = {{400, 300}, {880, 260}, {640, 560}, {300, 760}, {1000, 720}};
    private static final Map<String, UsbCamera> ATTACHED = new ConcurrentHashMap<>();
    private static PendingIntent permissionRequest;

    public final UsbDevice device;
    public final List<Transfer> transfers = Collections.synchronizedList(new ArrayList<Transfer>());
    private final byte[] sky = new byte[WIDTH * HEIGHT];
    private final byte[] marker;
    private volatile int frameBytes = WIDTH * HEIGHT;
    private volatile int packet = PACKET;
    private int sent;

    /** One control transfer as the camera received it. */
    public static class Transfer {
        public final int request, value, index;
        public final byte[] data;

        Transfer(int request, int value, int index, byte[] data) {
            this.request = request;
            this.value = value;
            this.index = index;
            this.data = data;
        }
    }

    private UsbCamera(int productId, String name) {
        UsbEndpoint imageIn = new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "camera", 0xFF, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0), imageIn});
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        device = new UsbDevice.Builder(name, VENDOR_ID, productId, 0xFF, 0, 0, "stand-in", "sky camera " + Integer.toHexString(productId),
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0001";
            }
        });
        marker = productId == 0xc163 || productId == 0xc164 ? new byte[]{(byte) 0xAA, 0x11, (byte) 0xCC, (byte) 0xEE}
                : new byte[]{(byte) 0xAA, 0x11, (byte) 0xCC, (byte) 0xEE, 0};
        Arrays.fill(sky, (byte) 12);
        for (int[] star : STARS) {
            for (int y = -STAR_RADIUS; y <= STAR_RADIUS; y++) {
                for (int x = -STAR_RADIUS; x <= STAR_RADIUS; x++) {
                    if (x * x + y * y <= STAR_RADIUS * STAR_RADIUS) {
                        sky[(star[1] + y) * WIDTH + star[0] + x] = (byte) STAR_LEVEL;
                    }
                }
            }
        }
    }

    /** Attaches a camera with this product id, without permission granted yet. */
    public static UsbCamera plugIn(Context context, int productId) {
        UsbCamera camera = new UsbCamera(productId, "/dev/bus/usb/001/00" + (ATTACHED.size() + 1));
        ATTACHED.put(camera.device.getDeviceName(), camera);
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(camera.device, false);
        return camera;
    }

    /** Detaches every camera. */
    public static void unplugAll(Context context) {
        for (UsbCamera camera : ATTACHED.values()) {
            shadowOf(usbManager(context)).removeUsbDevice(camera.device);
        }
        ATTACHED.clear();
        permissionRequest = null;
    }

    /** The app's last permission request, or null. */
    public static PendingIntent permissionRequest() {
        return permissionRequest;
    }

    /** Answers the app's permission request as the phone's dialog does. */
    public void answerPermission(Context context, boolean granted) throws PendingIntent.CanceledException {
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, granted);
        Intent result = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        permissionRequest.send(context, 0, result);
    }

    /** Bytes sent per frame before the marker, at most 1280 x 960; fewer make a bad frame. */
    public void setFrameBytes(int frameBytes) {
        this.frameBytes = frameBytes;
    }

    /** Data bytes per packet, at most 16384. */
    public void setPacketSize(int packet) {
        this.packet = packet;
    }

    /** The transfers with this request code. */
    public List<Transfer> transfers(int request) {
        List<Transfer> result = new ArrayList<>();
        synchronized (transfers) {
            for (Transfer transfer : transfers) {
                if (transfer.request == request) {
                    result.add(transfer);
                }
            }
        }
        return result;
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Fills the buffer with the next packet of the stream. */
    private synchronized void nextPacket(ByteBuffer buffer, int length) {
        int total = frameBytes;
        if (sent >= total) {
            buffer.put(marker);
            sent = 0;
            try {
                Thread.sleep(20); // a modest frame rate
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        int count = Math.min(Math.min(packet, length), total - sent);
        buffer.put(sky, sent, count);
        sent += count;
        if (sent >= total && count < packet) {
            nextPacket(buffer, length);
        }
    }

    @Implements(UsbManager.class)
    public static class ShadowCameraUsbManager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            // Only records the intent; no dialog appears and no answer arrives until
            // answerPermission is called, unlike the real manager, which asks the user.
            permissionRequest = pendingIntent;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class ShadowCameraConnection {
        @RealObject
        private UsbDeviceConnection realConnection;
        private final ConcurrentLinkedQueue<Object[]> queued = new ConcurrentLinkedQueue<>();
        private volatile boolean closed;

        private UsbCamera camera() {
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            return ATTACHED.get(device.getDeviceName());
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            // Succeeds only while the device is in the attached map; the force flag is ignored.
            return camera() != null;
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
            UsbCamera camera = camera();
            if (camera == null || closed) {
                return -1;
            }
            // The data is copied and logged but nothing is written back, so device-to-host
            // transfers leave the buffer unchanged, unlike a real connection.
            byte[] data = buffer == null ? new byte[0] : Arrays.copyOfRange(buffer, offset, offset + length);
            camera.transfers.add(new Transfer(request, value, index, data));
            return length;
        }

        void queue(UsbRequest request, ByteBuffer buffer, int length) {
            queued.add(new Object[]{request, buffer, length});
        }

        @Implementation
        protected UsbRequest requestWait() {
            Object[] next = queued.poll();
            UsbCamera camera = camera();
            // With nothing queued this sleeps 10 ms and returns null, where the real call blocks
            // until a queued request completes.
            if (next == null || camera == null || closed) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            // Requests complete in the order queued, whatever endpoint they were initialized for.
            camera.nextPacket((ByteBuffer) next[1], (Integer) next[2]);
            return (UsbRequest) next[0];
        }

        @Implementation
        protected void close() {
            closed = true;
            queued.clear();
        }
    }

    @Implements(UsbRequest.class)
    public static class ShadowCameraRequest {
        @RealObject
        private UsbRequest realRequest;
        private UsbDeviceConnection connection;

        /**
         * The endpoint is ignored and initialization always succeeds.
         */
        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            ShadowCameraConnection shadow = Shadow.extract(connection);
            shadow.queue(realRequest, buffer, length);
            return true;
        }

        /**
         * Does nothing here, where the real close releases the request.
         */
        @Implementation
        protected void close() {
        }
    }
}
