package cn.dalbevia.marsroom.features.zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.dalbevia.marsroom.features.zxing.ScanActivity;
import cn.dalbevia.marsroom.features.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan on the main thread's side: starts the preview, feeds preview frames to a decode
 * thread one at a time, and hands the first decoded result to {@link ScanActivity#handleDecode}.
 */
public class QRCodeHandler extends Handler {

    /** Decode mode flags; 768 (both) reads bar codes and QR codes. */
    public static final int DECODE_MODE_BARCODE = 0x100;
    public static final int DECODE_MODE_QRCODE = 0x200;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ScanActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean scanning;

    public QRCodeHandler(ScanActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        decodeThread = new HandlerThread("QRCodeDecode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), activity, this, decodeMode);

        scanning = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // One result per handler: no further frames are asked for.
                scanning = false;
                activity.handleDecode((Result) message.obj, message.getData());
                break;
            case DECODE_FAILED:
                // Nothing found in this frame; try the next one.
                if (scanning) {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, and drops any result not yet delivered.
     */
    public void quitSynchronously() {
        scanning = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Decodes preview frames on the decode thread and reports each outcome to the QRCodeHandler.
     */
    private static final class DecodeHandler extends Handler {

        private final ScanActivity activity;
        private final Handler resultHandler;
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper, ScanActivity activity, Handler resultHandler, int decodeMode) {
            super(looper);
            this.activity = activity;
            this.resultHandler = resultHandler;

            List<BarcodeFormat> formats = new ArrayList<>();
            if ((decodeMode & DECODE_MODE_BARCODE) != 0) {
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.UPC_E);
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.CODE_39);
                formats.add(BarcodeFormat.CODE_93);
                formats.add(BarcodeFormat.CODE_128);
                formats.add(BarcodeFormat.ITF);
                formats.add(BarcodeFormat.CODABAR);
            }
            if ((decodeMode & DECODE_MODE_QRCODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        /**
         * @param data   a preview frame (its first width*height bytes are the Y plane)
         * @param width  the frame width, the sensor's long side
         * @param height the frame height
         */
        private void decode(byte[] data, int width, int height) {
            // The sensor is landscape and the page portrait: turn the Y plane a quarter clockwise
            // so it lines up with the scan window, which ScanActivity gives in these axes.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;

            Rect rect = new Rect(activity.getFramingRect());
            if (!rect.intersect(0, 0, rotatedWidth, rotatedHeight)) {
                // No scan window yet: search the whole frame.
                rect.set(0, 0, rotatedWidth, rotatedHeight);
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);

            Result result = null;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                reader.reset();
            }

            if (result != null) {
                Message.obtain(resultHandler, DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
