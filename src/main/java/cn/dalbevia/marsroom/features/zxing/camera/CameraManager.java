package cn.dalbevia.marsroom.features.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the scan page's surface and hands single preview
 * frames to a decode handler.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands the next frame to the handler that asked for it, once: the message carries the preview
     * width and height as arg1/arg2 and the YUV (NV21) bytes as obj.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                previewHandler = null;
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        Camera.Parameters parameters = theCamera.getParameters();
        cameraResolution = findPreviewSize(parameters, screenResolution());
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // The page is portrait and the sensor landscape.
        theCamera.setDisplayOrientation(90);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    /**
     * Asks for one preview frame, delivered to the handler as message {@code what}.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The preview size in the sensor's landscape orientation (x is the long side).
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    private Point screenResolution() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Landscape, like the sensor.
        return new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }

    /**
     * The supported preview size whose shape is closest to the screen's and, among those, whose
     * area is closest to the screen's; the camera's current size when it lists none.
     */
    private static Point findPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        float screenRatio = (float) screen.x / screen.y;
        float closestRatioDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            closestRatioDiff = Math.min(closestRatioDiff, Math.abs((float) size.width / size.height - screenRatio));
        }
        int screenArea = screen.x * screen.y;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((float) size.width / size.height - screenRatio) <= closestRatioDiff + 0.05f
                    && (best == null || Math.abs(size.width * size.height - screenArea)
                    < Math.abs(best.width * best.height - screenArea))) {
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
