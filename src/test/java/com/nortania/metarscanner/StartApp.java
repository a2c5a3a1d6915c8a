package com.nortania.metarscanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: MainActivity goes through its lifecycle as on a
 * device, the report given as -Dreport=... is typed into the box and Decode is pressed, or with
 * -Dstation=XXXX that station's METAR is downloaded from the stand-in data server on 127.0.0.1
 * (-Dport, 8089 by default). Prints each visible section and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dataserver", "http://127.0.0.1:" + System.getProperty("port", "8089") + "/cgi-bin/data/dataserver.php")
                .putBoolean("first_time", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String station = System.getProperty("station", "");
        if (station.isEmpty()) {
            activity.MainText.setText(System.getProperty("report", ""));
            activity.findViewById(R.id.DecodeButton).performClick();
        } else {
            activity.findViewById(R.id.BrowseButton).performClick();
            ((EditText) activity.browseLayout.findViewById(R.id.browseEdit)).setText(station);
            activity.browseLayout.findViewById(R.id.BrowseMETAR).performClick();
            for (int i = 0; i < 500 && activity.DialogOpen; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        int[] sections = {R.id.text_type, R.id.text_airport, R.id.text_time, R.id.text_wind, R.id.text_visibility,
                R.id.text_weatherelemnts, R.id.text_clouds, R.id.text_temperature, R.id.text_pressure,
                R.id.text_runway, R.id.text_tempo, R.id.text_extra};
        for (int id : sections) {
            TextView section = activity.findViewById(id);
            if (section.getVisibility() == View.VISIBLE)
                System.out.println(section.getText() + "\n");
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
