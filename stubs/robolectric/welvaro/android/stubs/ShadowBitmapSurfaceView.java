/*
 * Gives SurfaceView a holder that draws into an in-memory bitmap sized by layout, where the real
 * view's holder draws to a window surface that the system composes.
 */
package welvaro.android.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the phone's surface behind a SurfaceView (Robolectric's holder gives no canvas and
 * never reports the surface): once the view is laid out with a size, its holder tells the callbacks
 * that the surface was created and gives, between lockCanvas and unlockCanvasAndPost, a canvas over
 * a bitmap of the view's size, kept after posting; the surface is destroyed when the view leaves its
 * window. Listed in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private BitmapHolder holder;

    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new BitmapHolder();
            realView.addOnLayoutChangeListener(holder);
            realView.addOnAttachStateChangeListener(holder);
        }
        return holder;
    }

    /** The surface's content as last drawn, or null before the surface exists. */
    public Bitmap getBitmap() {
        return holder == null ? null : holder.bitmap;
    }

    class BitmapHolder implements SurfaceHolder, View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private final ReentrantLock lock = new ReentrantLock();
        private volatile Bitmap bitmap;

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left, height = bottom - top;
            if (width <= 0 || height <= 0 || (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return;
            }
            boolean created = bitmap == null;
            lock.lock();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } finally {
                lock.unlock();
            }
            for (Callback callback : callbacks) {
                if (created) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, PixelFormat.OPAQUE, width, height);
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (bitmap != null) {
                for (Callback callback : callbacks) {
                    callback.surfaceDestroyed(this);
                }
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false here, whereas the real holder reports true while surfaceCreated
            // callbacks run.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored here, like the next three setters; the real holder changes the buffer size,
         * layout sizing, format or screen-on flag from them.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            if (bitmap == null) {
                return null;
            }
            lock.lock();
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored and the whole bitmap is given.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            // Always null, where the real holder returns its Surface object.
            return null;
        }
    }
}
