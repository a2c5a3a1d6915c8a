/*
 * Runs MainActivity's downloads by station code against a local HTTP server started as a Python
 * process once for the whole class. startServer picks a free port, launches the script and polls
 * until it accepts connections. Before each test, pointAtServer stores that server's URL under
 * "dataserver" in the default shared preferences, so the activity built afterwards by start()
 * reads it. Results arrive asynchronously, so the tests wait with await, which polls a condition
 * while running the main looper's queued tasks so that work posted back to the UI can land.
 */
package com.nortania.metarscanner;

import static com.nortania.metarscanner.MainActivityTest.decode;
import static com.nortania.metarscanner.MainActivityTest.menu;
import static com.nortania.metarscanner.MainActivityTest.shown;
import static com.nortania.metarscanner.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Downloads by station code, through loadfromURL, Jsoup and HTTP to the stand-in data server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Kept for the whole class so stopServer can end the same process.
     */
    static Process server;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket closes at the end of the
        // try so the server can bind that port next.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server's output and errors both go to a log file under target, so the failure of a
        // test that cannot reach the server can be traced there.
        server = new ProcessBuilder("python3", "stubs/dataserver.py", "--port", String.valueOf(port))
                .redirectOutput(new File("target/dataserver.log")).redirectErrorStream(true).start();
        // Makes up to 101 connection attempts 100 ms apart, about ten seconds: the first connect
        // that succeeds returns, and the 101st failure (i == 100) rethrows its exception so setup
        // fails instead of every test timing out.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        // commit writes synchronously, so the activity built right after this already reads the
        // local server's URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dataserver", "http://127.0.0.1:" + port + "/cgi-bin/data/dataserver.php").commit();
    }

    /**
     * Checks the condition every 20 ms for up to 15 s and runs the main looper's pending tasks
     * between checks; past the deadline it fails with "timed out" instead of hanging.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume; idling then runs anything it
        // posted while starting.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens the Browse dialog and types the station; returns the dialog. */
    static Dialog browse(MainActivity a, String station) {
        // The click builds the Browse dialog, so the dialog's edit box is only looked up after the
        // looper has been idled.
        a.findViewById(R.id.BrowseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.browseLayout.findViewById(R.id.browseEdit)).setText(station);
        return a.loadDialog;
    }

    static void refresh(MainActivity a) throws Exception {
        // SwipeRefreshLayout offers no public call that fires its listener, so the field is read
        // by reflection and onRefresh is called directly, just as a swipe does.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.swipeRefreshLayout)).onRefresh();
    }

    @Test
    public void browseMetarDecodesTheNewestWithItsAge() throws Exception {
        // The age is counted in UTC, also where the zone is off UTC by a half hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity a = start();
        Dialog dialog = browse(a, "UUEE");
        a.browseLayout.findViewById(R.id.BrowseMETAR).performClick();
        // The latest dialog right after the click is the progress dialog; it must show while
        // loading and be gone once the History button appears, which marks a decoded download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> shown(a, R.id.HistoryButton));
        assertFalse(progress.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("METAR UUEE", text(a, R.id.text_type));
        String time = text(a, R.id.text_time);
        assertTrue(time.matches("Observed \\(UTC\\): 12:30 on day 16 \\(-?\\d+ minutes ago\\)"));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // late is the UTC minutes since 12:30 minus the reported age; e.g. at 14:00 UTC with 90
        // minutes reported, late = 840 - 750 - 90 = 0.
        int late = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE) - (12 * 60 + 30)
                - Integer.parseInt(time.replaceAll(".*\\((-?\\d+) minutes ago\\)", "$1"));
        // floorMod over a day folds a report from the day before into range: at 00:10 UTC with 700
        // minutes reported, late = 10 - 750 - 700 = -1440, which gives 0. The slack of one minute
        // covers the clock passing a minute between the decode and this reading.
        assertTrue("age off by " + late, Math.floorMod(late, 24 * 60) <= 1);
        assertEquals("Wind: 240° 8 m/s gusts 15 m/s", text(a, R.id.text_wind));
    }

    @Test
    public void browseTafDecodesIt() throws Exception {
        MainActivity a = start();
        Dialog dialog = browse(a, "EGLL");
        a.browseLayout.findViewById(R.id.BrowseTAF).performClick();
        // The Browse dialog closing is the sign that the TAF came back and was decoded.
        await(() -> !dialog.isShowing());
        assertEquals("TAF EGLL", text(a, R.id.text_type));
        assertTrue(text(a, R.id.text_temperature).startsWith("Maximum temperature +15 °C"));
    }

    @Test
    public void unknownStationShowsTheLabelAndIsOfferedAgain() throws Exception {
        MainActivity a = start();
        Dialog dialog = browse(a, "ZZZZ");
        TextView wrong = a.browseLayout.findViewById(R.id.browseWrong);
        a.browseLayout.findViewById(R.id.BrowseMETAR).performClick();
        // An unknown station shows the browseWrong label and leaves the Browse dialog open for
        // another try.
        await(() -> wrong.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());

        // A TAF tried after the failed METAR shows its progress and the label too.
        Dialog metarProgress = ShadowDialog.getLatestDialog();
        a.browseLayout.findViewById(R.id.BrowseTAF).performClick();
        // A new progress dialog has to be the latest one, which proves the TAF click opened its
        // own instead of reusing the METAR one.
        assertNotSame(metarProgress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The label is already visible from the METAR, so this really waits for the TAF's progress
        // dialog to close.
        await(() -> wrong.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isShowing());

        dialog.cancel();
        a.findViewById(R.id.BrowseButton).performClick();
        // Reopening the dialog after cancelling it keeps the station that was typed.
        assertEquals("ZZZZ", ((EditText) a.browseLayout.findViewById(R.id.browseEdit)).getText().toString());
    }

    @Test
    public void historyListsTheReportsThereAreAndDecodesTheChosenOne() throws Exception {
        MainActivity a = start();
        browse(a, "EGLL");
        a.browseLayout.findViewById(R.id.BrowseMETAR).performClick();
        await(() -> shown(a, R.id.HistoryButton));

        a.findViewById(R.id.HistoryButton).performClick();
        Dialog history = a.historyDialog;
        assertTrue(history.isShowing());
        // For EGLL the server's history fills the third row, and the fourth row is hidden.
        assertTrue(((TextView) history.findViewById(R.id.hist_time3)).getText().toString().matches("-?\\d+ minutes ago"));
        assertEquals("METAR EGLL 161050Z 21012KT 9999 FEW035 09/04 Q1015 NOSIG",
                ((TextView) history.findViewById(R.id.hist_3btn)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.hist_4btn).getVisibility());

        // Choosing the second row decodes that older report (11:50) and closes the history dialog.
        history.findViewById(R.id.hist_2btn).performClick();
        assertTrue(text(a, R.id.text_time).startsWith("Observed (UTC): 11:50 on day 16 ("));
        assertFalse(history.isShowing());
    }

    @Test
    public void swipeAndUnitToggleReloadTheLastStation() throws Exception {
        MainActivity a = start();
        // A typed SPECI is reloaded from the METAR source.
        decode(a, "SPECI UUEE 161215Z 24010MPS 2000 SN OVC010 M02/M03 Q0998");
        refresh(a);
        // The reload takes its station from the typed SPECI and asks the METAR source, so the type
        // turns into METAR.
        await(() -> text(a, R.id.text_type).equals("METAR UUEE"));

        menu(a, R.id.menu_american_mode);
        // Switching units reloads the same station, and the 8 and 15 m/s winds come back as 16 and
        // 29 KT.
        await(() -> text(a, R.id.text_wind).equals("Wind: 240° 16 KT gusts 29 KT"));
        // After a reload the refresh spinner must be off again.
        assertFalse(a.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void withoutNetworkTheActionsAskToCheckTheConnection() throws Exception {
        MainActivity a = start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so each action below shows the toast before any
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        browse(a, "UUEE");
        a.browseLayout.findViewById(R.id.BrowseMETAR).performClick();
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes the next assertion see a toast from the refresh alone, not the
        // one left over from Browse.
        ShadowToast.reset();
        decode(a, "METAR UUEE 161230Z 24008G15MPS 3500 BKN020 M02/M04 Q0998");
        refresh(a);
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
    }
}
