/*
 * QR scanner. It asks for camera permission if needed and opens the camera once the permission is
 * granted and the preview surface exists. Each preview frame is then passed to one reused ZXing QR
 * reader. The first frame that decodes stops the camera and returns the text in extra "result"
 * with result code 1. The camera follows the surface: creating the surface starts it and
 * destroying the surface releases it.
 */
package app.bridanix.com.gansuyunshiapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：识别相机预览中的二维码，结果码 1，extra "result" 为二维码内容
 */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * One reader serves every frame. It is reset after each attempt in onPreviewFrame.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("扫一扫");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceView.getHolder().addCallback(this);
        // If permission is missing, onRequestPermissionsResult starts the camera after the user
        // answers. If it is already granted, surfaceCreated starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; the only request this class makes uses 1. A denial, or
        // an empty result array, closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This call and surfaceCreated can both reach startCamera, and the guard there makes
            // sure only the first one opens the camera.
            startCamera(surfaceView.getHolder());
        } else {
            Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startCamera(SurfaceHolder holder) {
        // Returns without doing anything if a camera is already open or permission is missing, so
        // repeated calls are harmless.
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees for portrait. The byte frames given
            // to onPreviewFrame keep the sensor's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches
            // onPreviewFrame for a released camera. Setting the field to null lets startCamera
            // open the camera again later.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    // 每一帧预览（NV21）都尝试识别二维码，识别出来就返回结果
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used as the crop area (left 0, top 0, full width and height) with no
        // mirroring. Only the first width*height bytes, the Y plane of NV21, are read; a 640x480
        // preview gives 307200 luminance bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is stopped before the result is returned, so no later frame can decode
            // and finish the activity a second time.
            stopCamera();
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            // The result code is 1, not RESULT_OK (-1), so the caller must check for 1.
            setResult(1, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // Runs on both success and failure, so no state carries over from one frame to the
            // next.
            reader.reset();
        }
    }
}
