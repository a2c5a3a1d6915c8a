/*
 * Exercises the parts of MainActivity that need no network: the first-run dialog, decoding typed
 * METAR, SPECI and TAF reports into the section TextViews, American units, copying, the About
 * dialog, keeping the report across a restart, and single group kinds. start() keeps its
 * controller, so a test can take that same instance through pause, stop and destroy and then build
 * a fresh one that reads the saved preferences. The static helpers act as a user does (fill the
 * box and press Decode, pick a menu item) and the other test classes share them.
 */
package com.nortania.metarscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen that need no network, and the rules that Decode rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds a wind, visibility, weather, cumulonimbus cloud, temperature, QNH, NOSIG and remark
     * group, so one decode fills nearly every section; two tests use it.
     */
    static final String EXAMPLE = "METAR ABCD 121230Z 27005MPS 9999 -SHRA BKN020CB 15/10 Q1013 NOSIG RMK QBB200";

    /**
     * The controller of the latest start() call, kept so a test can end that activity before
     * starting another.
     */
    ActivityController<MainActivity> controller;

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs anything posted during setup, such as the welcome dialog's work, before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The tests read the sections right after the click without idling, so decoding is expected to
     * finish within the click.
     */
    static void decode(MainActivity activity, String report) {
        activity.MainText.setText(report);
        activity.findViewById(R.id.DecodeButton).performClick();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(MainActivity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Chooses an options menu item as a tap on it does. */
    static void menu(MainActivity activity, int id) {
        // Passes the real item from the menu the activity kept in optionsMenu, so checkable state
        // changes as it would on a tap; idling lets a reload the item posts run.
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeDialogShowsUntilDismissedEitherWay() {
        start();
        // On a first run the welcome dialog is the latest one shown.
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().sp.getBoolean("first_time", true));

        // Setting the flag back and starting again checks that cancelling, not just the button,
        // also clears it.
        controller.get().sp.edit().putBoolean("first_time", true).commit();
        start();
        ((Dialog) ShadowDialog.getLatestDialog()).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().sp.getBoolean("first_time", true));

        // With the flag now false, a third start must show no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decodesTypedMetarIntoSections() {
        MainActivity a = start();
        decode(a, EXAMPLE);
        assertEquals("METAR ABCD", text(a, R.id.text_type));
        // The time group 121230Z gives day 12 at 12:30 UTC.
        assertEquals("Observed (UTC): 12:30 on day 12", text(a, R.id.text_time));
        // 27005MPS splits into a 270° direction and 5 m/s.
        assertEquals("Wind: 270° 5 m/s", text(a, R.id.text_wind));
        assertEquals("Visibility: 10 km and over", text(a, R.id.text_visibility).trim());
        assertEquals("Weather: light shower rain", text(a, R.id.text_weatherelemnts));
        // Heights are in hundreds of feet and shown as 30 m each: BKN020 gives 600 m.
        assertEquals("Clouds: broken clouds at 600 m cumulonimbus", text(a, R.id.text_clouds));
        assertEquals("Temperature: +15°C \nDew point: +10°C", text(a, R.id.text_temperature).trim());
        assertEquals("QNH: 1013 hPa", text(a, R.id.text_pressure));
        assertEquals("No significant change expected", text(a, R.id.text_tempo).trim());
        // QBB200 after RMK is a cloud base in metres, 200 m.
        assertEquals("Remarks:\nCloud base 200 m", text(a, R.id.text_extra).trim());
        assertFalse(shown(a, R.id.text_runway));
        // Sections with no group in the report stay hidden.
        assertFalse(shown(a, R.id.text_airport));
    }

    @Test
    public void decodesSpeciAndTafWithChangeGroups() {
        MainActivity a = start();
        decode(a, "SPECI UUWW 161245Z 33012G20KT 1200 +TSRA OVC008CB 05/04 Q0990");
        assertEquals("SPECI UUWW", text(a, R.id.text_type));
        assertEquals("Wind: 330° 12 KT gusts 20 KT", text(a, R.id.text_wind));
        assertEquals("Weather: heavy thunderstorm rain", text(a, R.id.text_weatherelemnts));

        // The main forecast ends at the first change group, and each change group gets its own
        // heading with its period; the PROB30 before the last TEMPO becomes a "Probability 30 %"
        // line inside that block, not a heading of its own.
        decode(a, "TAF UUEE 161100Z 1612/1712 24008G15MPS 6000 -SN BKN015 TEMPO 1612/1618 2000 SHSN BKN008"
                + " BECMG 1618/1620 27005MPS 9999 SCT025 PROB30 TEMPO 1700/1706 1000 BR OVC004");
        assertEquals("TAF UUEE", text(a, R.id.text_type));
        // 1612/1712 is read as day 16 at 12 h to day 17 at 12 h.
        assertEquals("Issued: 11:00 UTC on day 16\nValid: from 12 h on day 16 UTC to 12 h on day 17 UTC", text(a, R.id.text_time));
        assertEquals("Wind: 240° 8 m/s gusts 15 m/s", text(a, R.id.text_wind));
        assertEquals("Visibility: 6000 m", text(a, R.id.text_visibility));
        assertEquals("Clouds: broken clouds at 450 m", text(a, R.id.text_clouds));
        assertEquals("Temporarily from 12 h on day 16 UTC to 18 h on day 16 UTC:\n"
                + "Visibility: 2000 m\nWeather: shower snow\nClouds broken clouds at 240 m\n"
                + "Becoming from 18 h on day 16 UTC to 20 h on day 16 UTC:\n"
                + "Wind: 270° 5 m/s \nVisibility: 10 km and over \nClouds scattered clouds at 750 m\n"
                + "Temporarily from 0 h on day 17 UTC to 6 h on day 17 UTC:\nProbability 30 %\n"
                + "Visibility: 1000 m\nWeather: mist\nClouds overcast at 120 m", text(a, R.id.text_tempo).trim());

        // TX/TN groups stand in TAFs.
        decode(a, "TAF EGLL 161100Z 1612/1718 VRB03KT 0800 FG VV002 TX15/1614Z TNM02/1705Z BECMG 1620/1622 9999 SCT030");
        // TX15/1614Z gives +15 °C at 14 h on day 16, and the M in TNM02 gives the minus sign.
        assertEquals("Maximum temperature +15 °C expected at 14 h on day 16 UTC\n"
                + "Minimum temperature -02 °C expected at 5 h on day 17 UTC", text(a, R.id.text_temperature));
        // VV002 is 2 hundreds of feet, 60 m.
        assertEquals("Vertical visibility 60 m", text(a, R.id.text_clouds));
    }

    @Test
    public void emptyBoxShowsHintAndBrokenReportKeepsWhatWasWritten() {
        MainActivity a = start();
        decode(a, "");
        // An empty box shows the typemetar hint in the type section.
        assertEquals(a.getString(R.string.typemetar), text(a, R.id.text_type));

        decode(a, "METAR ABCD 12");
        // The time group "12" is cut short, so decoding fails with a toast while the type already
        // written stays.
        assertEquals("Error of decoding", ShadowToast.getTextOfLatestToast());
        assertEquals("METAR ABCD", text(a, R.id.text_type));
    }

    @Test
    public void americanModeIsSavedAndDecodesInFeetKnotsAndMiles() {
        MainActivity a = start();
        menu(a, R.id.menu_american_mode);
        assertTrue(a.optionsMenu.findItem(R.id.menu_american_mode).isChecked());
        menu(a, R.id.menu_american_mode);
        assertFalse(a.optionsMenu.findItem(R.id.menu_american_mode).isChecked());
        // An odd number of toggles leaves the mode on, so the saved state checked after the
        // restart is true.
        menu(a, R.id.menu_american_mode);

        controller.pause().stop().destroy();
        a = start();
        // The new instance reads the saved mode from preferences.
        assertTrue(a.optionsMenu.findItem(R.id.menu_american_mode).isChecked());
        decode(a, "METAR UUEE 161230Z 24008G15MPS 3500 1200NE BKN020 VV002 M02/M04 Q0998");
        // 8 and 15 m/s come out as 16 and 29 KT.
        assertEquals("Wind: 240° 16 KT gusts 29 KT", text(a, R.id.text_wind));
        // Visibility is given to the nearest statute mile, as the numbers show: 3500 m gives 2 SM
        // and 1200NE gives 1 SM with its direction.
        assertEquals("Visibility: 2 SM and 1 SM to the northeast", text(a, R.id.text_visibility));
        // Feet come from the metre value, not the group: BKN020 is 600 m and so 1968 ft, not 2000
        // ft; VV002 is 60 m and 197 ft.
        assertEquals("Clouds: broken clouds at 1968 ft, Vertical visibility 197 ft", text(a, R.id.text_clouds));
        // Change periods and cloud groups in a TAF are no wind groups.
        decode(a, "TAF UUEE 161100Z 1612/1712 24008MPS 6000 BKN015 TEMPO 1612/1618 2000 SCT030CB");
        // In the TEMPO block 2000 m gives 1 SM and SCT030 gives 2952 ft.
        assertEquals("Temporarily from 12 h on day 16 UTC to 18 h on day 16 UTC:\nVisibility: 1 SM\n"
                + "Clouds scattered clouds at 2952 ft cumulonimbus", text(a, R.id.text_tempo).trim());

    }

    @Test
    public void copyPutsTheVisibleSectionsOnTheClipboard() {
        MainActivity a = start();
        decode(a, "METAR ABCD 121230Z 27005MPS 9999 15/10 Q1013");
        menu(a, R.id.copy_text);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only visible sections are copied, each ending in a newline and keeping its own trailing
        // spaces, so the hidden weather and cloud sections leave no empty lines.
        assertEquals("METAR ABCD\nObserved (UTC): 12:30 on day 12\nWind: 270° 5 m/s\nVisibility: 10 km and over \n"
                        + "Temperature: +15°C \nDew point: +10°C \nQNH: 1013 hPa\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aboutOpensWithTheMailLink() {
        MainActivity a = start();
        menu(a, R.id.menu_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView email = about.findViewById(R.id.Email);
        assertEquals(a.getString(R.string.email), email.getText().toString());
        // The address is expected to carry a mailto link so that tapping it opens a mail app.
        URLSpan[] links = ((Spanned) email.getText()).getSpans(0, email.length(), URLSpan.class);
        assertTrue(links[0].getURL().startsWith("mailto:"));
    }

    @Test
    public void reportIsKeptAcrossRestart() {
        MainActivity a = start();
        // The text is set without pressing Decode; after the restart it must be back in the box
        // and decoded.
        a.MainText.setText(EXAMPLE);
        controller.pause().stop().destroy();
        a = start();
        assertEquals(EXAMPLE, a.MainText.getText().toString());
        assertEquals("METAR ABCD", text(a, R.id.text_type));
        assertEquals("QNH: 1013 hPa", text(a, R.id.text_pressure));
    }

    @Test
    public void runwayStateAndVisualRange() {
        MainActivity a = start();
        decode(a, "METAR ABCD 121230Z 27005MPS 0800 R24/P1500U R06/M0600D FG VV002 M01/M02 Q1013 R24/290050 R06/CLRD62");
        // P1500U reads as over 1500 m and rising, and M0600D as under 600 m and falling.
        assertEquals("Visibility: 800 m\nRunway visual range R24: over 1500 m and rising\n"
                + "Runway visual range R06: under 600 m and falling", text(a, R.id.text_visibility).trim());
        // R24/290050 gives deposit 2 (wet), extent 9 (51% - 100%), depth 00 (< 1 mm) and braking
        // 50 (0.50); CLRD62 reads as cleared with 0.62.
        assertEquals("Runway R24: wet or water patches, contamination 51% - 100%, depth < 1 mm, braking action 0.50\n"
                + "Runway R06: contamination cleared, braking action 0.62", text(a, R.id.text_runway));

        decode(a, "METAR ABCD 121230Z 27005MPS 9999 M01/M02 Q1013 R88/451295 R99/7///91");
        assertEquals("Repeated from the last report: ice, contamination not reported, depth not significant or not measurable , braking action poor",
                text(a, R.id.text_runway));
        decode(a, "METAR ABCD 121230Z 27005MPS 9999 M01/M02 Q1013 R88/451295");
        // R88 labels all runways; in 451295 the 4 is dry snow, the 5 gives 26% - 50%, the 12 is
        // millimetres and the 95 is good braking.
        assertEquals("All runways: dry snow, contamination 26% - 50%, depth 12 mm, braking action good", text(a, R.id.text_runway));
    }

    @Test
    public void weatherCodesAndIntensity() {
        MainActivity a = start();
        decode(a, "METAR ABCD 121230Z 27005MPS 3000 +TSRAGR BR VCSH BKN010 15/10 Q1013 TEMPO -SHSN BLSN");
        // Several phenomena in one group are joined with spaces and separate groups with commas; +
        // gives heavy and VC gives nearby.
        assertEquals("Weather: heavy thunderstorm rain hail, mist, nearby shower", text(a, R.id.text_weatherelemnts));
        // Weather after TEMPO goes to the change section, with - giving light.
        assertEquals("Temporarily: weather: light shower snow, blowing snow", text(a, R.id.text_tempo));

        // Groups with digits, of odd length, and AUTO are not weather.
        decode(a, "METAR ABCD 121230Z AUTO 27005MPS 9999 NCD 15/10 Q1013");
        // With no group that counts as weather, the section is hidden.
        assertFalse(shown(a, R.id.text_weatherelemnts));
    }

    @Test
    public void cloudLayersVerticalVisibilityAndCavok() {
        MainActivity a = start();
        decode(a, "METAR ABCD 121230Z 27005MPS 9999 FEW005 SCT030TCU OVC/// 15/10 Q1013 BECMG SKC");
        // OVC/// has no height, so the layer keeps a trailing space; TCU adds towering cumulus.
        assertEquals("Clouds: few clouds at 150 m, scattered clouds at 900 m towering cumulus, overcast ",
                text(a, R.id.text_clouds));
        assertEquals("Becoming: sky clear", text(a, R.id.text_tempo));

        decode(a, "METAR ABCD 121230Z 27005MPS CAVOK 15/10 Q1013 TEMPO FM1300 TL1400 VV001");
        // CAVOK fills the cloud section with its own wording.
        assertEquals("Clouds: no cloud below 1500 m and no significant weather", text(a, R.id.text_clouds));
        // FM and TL groups give times; VV001 is 30 m.
        assertEquals("Temporarily: from 13:00 UTC; till 14:00 UTC; vertical visibility 30 m", text(a, R.id.text_tempo));
    }

    @Test
    public void remarkGroups() {
        MainActivity a = start();
        // A US report: 10SM stays in miles and A2992 becomes 29.92 inHg even outside American
        // mode.
        decode(a, "METAR KABC 121253Z 27010KT 10SM FEW050 16/09 A2992 RMK AO2 SLP013 T01560089 10142 21021"
                + " 401001015 52032 60012 70125 3ST010 QFE745/0993 MT OBSC");
        assertEquals("Visibility: 10 SM", text(a, R.id.text_visibility));
        assertEquals("Altimeter, inHg: 29.92", text(a, R.id.text_pressure));
        // From the remark numbers: SLP013 gives 1001.3 hPa; T01560089 gives +15.6 and +8.9 °C; in
        // 21021 and in the second half of 401001015 a leading 1 makes the value negative (-2.1 and
        // -1.5 °C); 52032 is a rise of 3.2 hPa; 60012 and 70125 are hundredths of an inch; 3ST010
        // is 3 octants at 300 m.
        assertEquals("Remarks:\nAutomatic station with a precipitation sensor\nSea level pressure 1001.3 hPa\n"
                + "Temperature +15.6 °C\nDew point +8.9 °C\n6-hour maximum temperature +14.2 °C\n"
                + "6-hour minimum temperature -2.1 °C\n24-hour maximum temperature +10.0 °C\n"
                + "24-hour minimum temperature -1.5 °C\nPressure tendency: increasing, change in 3 hours: 3.2 hPa\n"
                + "Precipitation in 6 hours:0.12 in\nPrecipitation in 24 hours:1.25 in\n"
                + "Stratus 3 octants at 300 m \nQFE 745 mmHg or 993 hPa\nMountains obscured", text(a, R.id.text_extra).trim());
    }
}
