/*
 * Runs the camera screen as MainActivity's Camera button starts it, with Robolectric's camera, and
 * checks both ways back. frame draws text into a grayscale image and pads it out to NV21; the
 * first test feeds it through the shadow camera's preview callback, taps the preview so
 * recognition runs, then hands the result intent to MainActivity and expects it decoded. The
 * second test checks that the first-use hint is shown once and that Back returns no text.
 */
package com.nortania.metarscanner;

import static com.nortania.metarscanner.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

/** The camera screen, started from MainActivity's Camera button, with Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class OcrCaptureActivityTest {

    /** A 640x480 NV21 preview frame showing the lines in black on white. */
    static byte[] frame(String... lines) {
        // A grayscale image has one byte per pixel, the same layout as the NV21 luma plane that
        // recognise passes on at one byte per pixel with the width as row stride.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 36));
        // The baselines start at 150 and lie 60 pixels apart, so the 36-point lines do not
        // overlap.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 20, 150 + 60 * i);
        byte[] luma = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // 640 * 480 * 3 / 2 is 460800 bytes: 307200 of luma followed by 153600 of chroma.
        byte[] nv21 = Arrays.copyOf(luma, 640 * 480 * 3 / 2);
        // A chroma value of 128 is neutral, so the frame carries no colour.
        Arrays.fill(nv21, luma.length, nv21.length, (byte) 128);
        return nv21;
    }

    static ActivityController<OcrCaptureActivity> openCamera(MainActivity main) {
        main.findViewById(R.id.CameraButton).performClick();
        // The intent MainActivity started for a result is taken from the shadow, so the camera
        // activity is built with the same intent.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OcrCaptureActivity.class, started).setup();
    }

    @Test
    public void scannedReportComesBackCorrectedAndDecoded() {
        // Granted before anything is built, so onResume opens the camera and registers the preview
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ActivityController<OcrCaptureActivity> camera = openCamera(main);
        mainController.pause().stop();
        OcrCaptureActivity ocr = camera.get();

        SurfaceView preview = ocr.findViewById(R.id.preview);
        // Robolectric creates no surface by itself, so the callbacks are called by hand; the
        // camera is already open, so surfaceCreated starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        // Sets the frame that recognise reads when the preview is tapped.
        shadowOf(ocr.camera).invokePreviewCallback(frame("METAR ABCD 121230Z 27005MPS", "9999 BKN020 15/10 Q1013"));
        preview.performClick();

        assertTrue(ocr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        Intent result = shadowOf(ocr).getResultIntent();
        camera.pause().stop().destroy();
        // The result goes to MainActivity's result handling, and restart and resume bring it to
        // the front before its sections are checked.
        shadowOf(main).receiveResult(new Intent(main, OcrCaptureActivity.class), Activity.RESULT_OK, result);
        mainController.restart().resume();

        assertEquals("METAR ABCD", text(main, R.id.text_type));
        assertEquals("Wind: 270° 5 m/s", text(main, R.id.text_wind));
        assertEquals("Clouds: broken clouds at 600 m", text(main, R.id.text_clouds));
        assertEquals("QNH: 1013 hPa", text(main, R.id.text_pressure));
    }

    @Test
    public void hintShowsOnlyOnceAndBackReturnsNoText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<OcrCaptureActivity> first = openCamera(main);
        // The hint is the latest dialog, shown while the camera screen is created.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the hint saves the flag, so later visits skip it.
        assertFalse(main.sp.getBoolean("first_time_camera", true));

        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // onCreate set RESULT_CANCELED with an empty intent, so Back gives an intent without the
        // extra.
        assertEquals(null, shadowOf(first.get()).getResultIntent().getStringExtra("mainstring"));
        // A result that brings no intent at all is taken too.
        shadowOf(main).receiveResult(new Intent(main, OcrCaptureActivity.class), Activity.RESULT_CANCELED, null);

        openCamera(main);
        // The latest dialog is still the first hint, so no new one was shown on the second
        // opening.
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }
}
