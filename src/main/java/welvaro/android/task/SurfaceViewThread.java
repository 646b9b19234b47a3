/*
 * Streams grayscale frames from a USB bulk endpoint and draws them onto a surface view. The nested
 * AsyncTask keeps memsize UsbRequests queued in a ring and copies each payload into one of two
 * 1280x960 byte buffers, chosen by flag_ab. When the four-byte marker arrives, onHead judges the
 * frame and switches buffers. The thread's run loop converts the buffer not being written into an
 * ARGB bitmap through getCachedBitmap, then scales and draws it with overlays. Reader and drawer
 * share plain fields: buffers, flags and counters. initFields must run before the reader starts,
 * since only it creates the xbuffer entries and ImgDataA/B; initHeadByteFrom sets the head length,
 * which otherwise stays 0.
 */
package welvaro.android.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.usb.UsbRequest;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import welvaro.android.BaseApplication;
import welvaro.android.dto.CameraHandler;
import welvaro.android.helper.BitmapHelper;
import welvaro.android.ui.component.CustomSurfaceView;

public class SurfaceViewThread extends Thread{

    private static final String TAG = "SurfaceViewThread";
    /**
     * Last bitmap returned by getCachedBitmap, also published through
     * BaseApplication.currentBitmap.
     */
    Bitmap bmp;
    private SurfaceHolder holder;

    private CustomSurfaceView surfaceView;
    private CameraHandler cameraHandler;

    /**
     * Field initializers run before this body, so memsize is already 100 here. Each ring slot gets
     * a 16384-byte array, matching the length used when its request is queued.
     */
    public SurfaceViewThread(CustomSurfaceView surfaceView, CameraHandler cameraHandler) {
        xbufferdata = new byte[memsize][16384];
        xbuffer = new ByteBuffer[memsize];
        request = new UsbRequest[memsize];
        log_request_size_a = new int[memsize];
        log_request_size_b = new int[memsize];

        this.surfaceView = surfaceView;

        this.cameraHandler = cameraHandler;

        holder = surfaceView.getHolder();
        readUsbAsync = new ReadUsbAsync();

        isRun = true;
    }

    @Override
    public void run() {
        Log.d(TAG, "RUN");

        while ( isRun ) {
            Canvas c = null;
            try{
                // The sleep also runs inside this lock. The loop therefore redraws at most about
                // 12 times a second, plus drawing time.
                synchronized ( holder ) {
                    c = holder.lockCanvas();
                    Paint p = new Paint();
                    // When no new good frame is ready, bmp1 is returned unchanged and the previous
                    // image is drawn again. The result is null only while a conversion is in
                    // progress or before initFields has created bmp1.
                    bmp = getCachedBitmap();
                    BaseApplication.currentBitmap = bmp;

                    if ( c != null && bmp !=null ){

                        final Bitmap scaledBmp = BitmapHelper.scaleDown(bmp, 500,  true);

                        // With a null source rectangle, the whole scaled bitmap is stretched to
                        // the surface frame.
                        c.drawBitmap( scaledBmp , null, holder.getSurfaceFrame(), p );

                        // The overlays use separate try blocks, so a failure in the scale panel
                        // still lets the mask and pole be drawn.
                        try {
                            surfaceView.drawScalePanel(c, scaledBmp, p);
                        }catch (Exception ex){
                            Log.e(TAG, ex.getMessage());
                        }

                        try {
                            // draw pole mask match
                            surfaceView.drawMaskMatch(c);

                            // draw current pole - rough
                            surfaceView.drawPoleRough(c);

                        }catch (Exception ex ){
                            Log.e("ERROR", ex.getMessage());
                        }

                    }

                    refresh_count++;

                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }//end synch

            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                // Unlocking in finally posts the canvas even when drawing throws; it is skipped
                // when lockCanvas returned null.
                if ( c != null ) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // variables

    private byte[] ImgDataA, ImgDataB;
    private byte[][] xbufferdata;
    private byte[] ImgDataX = new byte[1280 * 960];

    private ByteBuffer xbuffer[];
    private UsbRequest request[];

    private boolean onDisplay = false;
    private boolean flag_ab = true;             // this is for bitmap a and b. true is bitmap A. false is bitmap B.
    private boolean flag_frameGood_a, flag_frameGood_b, flag_isNew_a, flag_isNew_b;
    private boolean isRun = false;              //thread
    private int display_actual_fps_counter = 0; // for fps display
    /**
     * headByteFrom is both the length of a head-only packet and the marker's offset from a
     * packet's end.
     */
    private int headByteFrom, onStreaming, pixelPosition, pre_pixelposition, frame_count_period10, frame_count_bad_period10, frame_count_bad_result, log_request_count, log_request_received_total;
    private int[] log_request_size_a, log_request_size_b;

    /**
     * Number of ring slots, which is also the number of requests kept queued at once.
     */
    int memsize= 100;

    private int bitmapWidth = 1280, bitmapHeight = 960;    // for image
    private int bmpdata[] = new int[bitmapWidth * bitmapHeight];
    private Bitmap bmp1 = null;
    private volatile int refresh_count = 0;     //relate to FPS

    private volatile int frame_count = 0;       //frame counter
    private volatile int frame_rate = 0;        //reflesh rate in seconds

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private int maskRotateDegree = 0;     // 0-360
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private ReadUsbAsync readUsbAsync;

    public void setRun(boolean run) {
        isRun = run;

        onStreaming = 1;
    }


    public ReadUsbAsync getReadUsbAsync() {
        return readUsbAsync;
    }

    /**
     * As an inner class, it writes the outer thread's buffers and flags directly.
     */
    public class ReadUsbAsync extends AsyncTask {
        private static final String TAG = "ReadUsbAsync";
        /**
         * Byte count of the packet being handled; onHead logs it and stores it as the first size
         * entry of the next frame.
         */
        int rx_byte = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing the good and new flags means nothing is drawn until a marker completes a
            // fresh frame.
            frame_count = 0;
            frame_count_period10 = 0;
            //Bad Frames Flag
            flag_frameGood_a = false;
            flag_frameGood_b = false;

            flag_isNew_a = false;
            flag_isNew_b = false;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            Log.i(TAG, "### READ ###");

            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                Log.e(TAG, ex.getMessage());
            }

            onStreaming = 1;
            pixelPosition = 0;

            frame_count = 0;
            try{
                // The three passes create, initialize on the first endpoint, and queue every slot.
                // Any exception ends the task with null before streaming begins.
                for( int u=0;u<memsize;u++ ) {
                    request[u] = new UsbRequest();
                }
                for( int u=0;u<memsize;u++ ) {
                    request[u].initialize(cameraHandler.getUsbDeviceConnection(), cameraHandler.getUsbEndpointList().get(0));
                }
                for( int u=0;u<memsize;u++ ) {
                    request[u].queue(xbuffer[u], 16384);
                }

            }catch(Exception ex){
                Log.e("SurfaceViewError", "read usb error:" + ex.getMessage());
                return null;
            }

            // The request returned by requestWait is not used. The buffer at cur is read instead,
            // so completions are matched to buffers by queue order.
            int cur=0;
            while( onStreaming == 1) {
                cameraHandler.getUsbDeviceConnection().requestWait();
                // After completion, the buffer's position is taken as the received byte count.
                rx_byte = xbuffer[cur].position();
                if ( rx_byte == headByteFrom ) {
                    //Get HEAD, next is body.
                    log_request_received_total += headByteFrom;
                    if ( xbuffer[cur].get(0) == (byte) 0xAA && xbuffer[cur].get(1) == (byte) 0x11 && xbuffer[cur].get(2) == (byte) 0xCC && xbuffer[cur].get(3) == (byte) 0xEE ) {
                        //frame ready. READ FLAG
                        onHead();
                    } else {
                        // A packet of exactly headByteFrom bytes without the marker is copied as
                        // pixels. With 1280*960 = 1228800 and a head length of 4, this happens
                        // only while pixelPosition < 1228796.
                        if (pixelPosition < (bitmapWidth * bitmapHeight - headByteFrom)) {
                            if (flag_ab) {
                                System.arraycopy(xbufferdata[cur], 0, ImgDataA, pixelPosition, headByteFrom);
                            } else {
                                System.arraycopy(xbufferdata[cur], 0, ImgDataB, pixelPosition, headByteFrom);
                            }
                            pixelPosition += headByteFrom;

                            // The index stops at memsize-2 = 98, so later packets of a long frame
                            // overwrite entry 98.
                            if (log_request_count < memsize - 2) log_request_count++;
                            if (flag_ab) {
                                log_request_size_a[log_request_count] = rx_byte;
                            } else {
                                log_request_size_b[log_request_count] = rx_byte;
                            }
                        }
                    }
                } else if ( rx_byte!=0) {
                    // Packets between 1 and headByteFrom-1 bytes long skip this branch and are
                    // only re-queued.
                    if (rx_byte > headByteFrom) {

                        log_request_received_total += rx_byte;

                        if (log_request_count < memsize - 2) log_request_count++;
                        if (flag_ab) {
                            log_request_size_a[log_request_count] = rx_byte;
                        } else {
                            log_request_size_b[log_request_count] = rx_byte;
                        }

                        // Bytes that would overflow the image, such as a marker after the last
                        // pixels, are dropped, but they still count toward the frame total.
                        int copyLength = Math.min(rx_byte, bitmapWidth * bitmapHeight - pixelPosition);
                        // Once the image is full, copyLength is zero or negative and no bytes are
                        // copied.
                        if (copyLength > 0) {
                            try {
                                if (flag_ab) {
                                    System.arraycopy(xbufferdata[cur], 0, ImgDataA, pixelPosition, copyLength);
                                } else {
                                    System.arraycopy(xbufferdata[cur], 0, ImgDataB, pixelPosition, copyLength);
                                }
                                pixelPosition += copyLength;
                            } catch (Exception ex) {
                            }
                        }
                        // The marker is looked for at the packet's end. For a 16384-byte packet
                        // with head length 4, bytes 16380 to 16383 are checked; with length 5,
                        // bytes 16379 to 16382.
                        if (xbuffer[cur].get(rx_byte - headByteFrom) == (byte) 0xAA && xbuffer[cur].get(rx_byte - headByteFrom + 1) == (byte) 0x11 && xbuffer[cur].get(rx_byte - headByteFrom + 2) == (byte) 0xCC && xbuffer[cur].get(rx_byte - headByteFrom + 3) == (byte) 0xEE) {
                            //frame ready. READ FLAG
                            onHead();
                                    Log.v(TAG, "head on end");
                        }
                    }
                }
                // Clearing resets the position, so the next completion's position is the new
                // count. Re-queuing keeps memsize requests pending.
                xbuffer[cur].clear();
                request[cur].queue( xbuffer[cur], 16384 );

                cur++;
                if(cur>memsize-1)cur=0;
            }//while

            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * A frame counts as good when the bytes since the previous marker, marker included, total
         * 1228800 + headByteFrom, for example 1228804 with a head length of 4.
         */
        protected void onHead() {
            if (log_request_received_total == bitmapHeight * bitmapWidth + headByteFrom) {
                if (flag_ab) {
                    flag_frameGood_a = true;
                } else {
                    flag_frameGood_b = true;
                }
            } else {
                //bad frame.
                Log.v("Bad frames", "receive byte=" + String.valueOf(rx_byte) + "pixelPosition=" + String.valueOf(pixelPosition) + "packageTotal=" + log_request_received_total);
                if (flag_ab) {
                    flag_frameGood_a = false;
                } else {
                    flag_frameGood_b = false;
                }
                frame_count_bad_period10 += 1;
            }

            // ready for sending
            if (flag_ab) {
                flag_isNew_a = true;
            } else {
                flag_isNew_b = true;
            }

            pre_pixelposition = pixelPosition;
            pixelPosition = 0;
            // After the flip, writing moves to the other buffer, and getCachedBitmap reads the one
            // just completed.
            flag_ab = !flag_ab;
            frame_count++;
            frame_count_period10++;
            // Every ten markers, the bad-frame count is saved to frame_count_bad_result and
            // restarted.
            if (frame_count_period10 > 9) {
                frame_count_period10 = 0;
                frame_count_bad_result = frame_count_bad_period10;
                frame_count_bad_period10 = 0;
            }

            log_request_count = 0;
            log_request_received_total = 0;

            // Entry 0 of the new frame's size log records the marker packet's size.
            if (flag_ab) {
                log_request_size_a[log_request_count] = rx_byte;
            } else {
                log_request_size_b[log_request_count] = rx_byte;
            }
        }
    }

    /**
     * Clearing isRun lets run exit after its current pass. The reader task is cancelled with
     * interruption unless it is already cancelled.
     */
    public void cancel() {
        onStreaming = 0;
        setRun(false);

        if ( readUsbAsync != null ) {
            if (!readUsbAsync.isCancelled()) {
                readUsbAsync.cancel(true);
            }
        }
    }

    /**
     * Product ids 0xc163 and 0xc164 use a head length of 4; any other id, or null, uses 5.
     */
    public void initHeadByteFrom(Integer productId) {
        if (productId != null && (productId == 0xc163 || productId == 0xc164)) {
            headByteFrom = 4;
        } else {
            headByteFrom = 5;
        }
    }

    /**
     * Each xbuffer slot wraps its xbufferdata row, so bytes a request writes into the buffer can
     * be copied straight out of the array.
     */
    public void initFields(){
        ImgDataA = new byte[bitmapWidth * bitmapHeight];
        ImgDataB = new byte[bitmapWidth * bitmapHeight];

        bmp1 = Bitmap.createBitmap(bitmapWidth,bitmapHeight, Bitmap.Config.ARGB_8888);

        for( int t=0;t<memsize;t++ ) {
            xbuffer[t] = ByteBuffer.wrap(xbufferdata[t]);
        }

        ImgDataX = new byte[bitmapWidth * bitmapHeight];
        bmpdata = new int[bitmapWidth * bitmapHeight];

    }

    /**
     * This reads the buffer opposite flag_ab, only when its frame is both good and new. Clearing
     * the new flag converts each frame once.
     */
    private Bitmap getCachedBitmap(){
        // Returns null if a conversion is already in progress.
        if(onDisplay)return null;
        onDisplay=true;

        boolean isGo = false;

        if ( flag_ab ) {
            if ( flag_frameGood_b && flag_isNew_b ) {
                System.arraycopy(ImgDataB, 0, ImgDataX, 0, bitmapWidth * bitmapHeight);
                flag_isNew_b = false;
                isGo = true;
                display_actual_fps_counter++;
            }
        } else {
            if ( flag_frameGood_a && flag_isNew_a ) {
                System.arraycopy(ImgDataA, 0, ImgDataX, 0, bitmapWidth * bitmapHeight);
                flag_isNew_a = false;
                isGo = true;
                display_actual_fps_counter++;
            }
        }

        if ( isGo ) {
            int k= 0;
            for(int j= 0; j< bitmapHeight; j++) {
                for(int i = 0; i< bitmapWidth; i++) {
                    int y=ImgDataX[k] & 0xFF;
                    // The gray byte is repeated into R, G and B with full alpha; 0x80 becomes
                    // 0xFF808080.
                    bmpdata[k]=0xFF000000+(y)+(y<<8)+(y<<16);
                    k++;
                }
            }

            bmp1.setPixels(bmpdata, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        }

        onDisplay=false;
        return bmp1;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }
}
