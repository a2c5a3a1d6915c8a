package com.nortania.metarscanner;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera screen. It shows the camera preview and keeps the latest preview frame. A tap on the
 * preview reads the text in that frame with Tesseract and hands it back to MainActivity under the
 * extra "mainstring".
 */
public class OcrCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Camera camera;
    SurfaceHolder holder;  //поверхность превью, пока она существует
    byte[] frame;  //последний кадр превью в NV21: первые width*height байт - яркость

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_capture);
        // Leaving by Back returns an Intent with no text.
        setResult(RESULT_CANCELED, new Intent());

        SurfaceView preview = findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognise();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

        if (MainActivity.firstTimeCamera) {  //подсказка при первом запуске камеры
            AlertDialog.Builder hint = new AlertDialog.Builder(this);
            hint.setMessage(getString(R.string.camera_first));
            hint.setPositiveButton("OK", null);
            hint.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MainActivity.firstTimeCamera = false;
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putBoolean("first_time_camera", false).apply();
                }
            });
            hint.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the camera opens on the resume that follows the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (holder != null)
                startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("OcrCapture", "preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        frame = data;
    }

    /**
     * Reads the luma plane of the latest frame, returns the text with RESULT_OK and closes the
     * screen. Without a frame or a model nothing happens.
     */
    void recognise() {
        if (frame == null || camera == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        TessBaseAPI tess = new TessBaseAPI();
        try {
            if (tess.Init(modelFolder(), "eng") == 0) {
                tess.SetImage(frame, size.width, size.height, 1, size.width);
                BytePointer text = tess.GetUTF8Text();
                setResult(RESULT_OK, new Intent().putExtra("mainstring", text.getString()));
                text.deallocate();
                finish();
            }
        } catch (IOException e) {
            Log.e("OcrCapture", "model", e);
        } finally {
            tess.End();
        }
    }

    /**
     * Tesseract reads its model from a folder, so eng.traineddata is copied out of the assets into
     * the files folder on first use. Returns the folder that holds it.
     */
    String modelFolder() throws IOException {
        File model = new File(getFilesDir(), "tessdata/eng.traineddata");
        if (!model.exists()) {
            model.getParentFile().mkdirs();
            try (InputStream in = getAssets().open("eng.traineddata");
                 OutputStream out = new FileOutputStream(model)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
        }
        return model.getParent();
    }
}
