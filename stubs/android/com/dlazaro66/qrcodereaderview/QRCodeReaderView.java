// Stand-in for com.dlazaro66.qrcodereaderview's QRCodeReaderView (1.x): a plain view in place of the camera preview; it reports a missing camera.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void QRCodeNotFoundOnCamImage();

        void cameraNotFound();
    }

    /** This view shows no camera preview, so there is nothing to start or stop. */
    public static class CameraManager {
        public void startPreview() {
        }

        public void stopPreview() {
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !hasCamera()) {
            listener.cameraNotFound();
        }
    }

    private boolean hasCamera() {
        PackageManager packageManager = getContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
