/*
 * Decodes METAR, SPECI and TAF weather reports into labelled, readable text fields, taking the
 * report from the edit box, from the camera recogniser's result or from a download by station
 * code. Each of these sources ends in Decode(0, ...), which splits MainString on spaces, finds
 * where the trend and RMK sections begin, and fills each TextView with markup built by helpers
 * such as readWind, readVisibility, readClouds and readWeatherElements; the last two share the
 * mainWeather and mainClouds accumulators. The loadfromURL task fetches reports in the background,
 * fills the four history entries for METAR, and decodes the result on the main thread. The flags
 * LoadedFromWeb and DialogOpen tell Decode whether to show a report's age, and tell the task
 * whether the browse dialog needs its progress box and dismissal. Preferences keep the last
 * report, the last station code, the American-units switch and the first-run flag between
 * launches.
 */
package com.nortania.metarscanner;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {


    /**
     * Decode sets Type from the first group of the last decoded report, and it keeps that value
     * between decodes. The refresh gesture and the unit switch pass String.valueOf(Type) to
     * loadfromURL, where codes "1" and "3" fetch METAR and "2" fetches TAF. Decode compares Type
     * with the three constants to choose which sections run.
     */
    public static Integer Type, METAR = 1, TAF = 2, SPECI = 3;  //Константы для определения типа сводки

    Menu optionsMenu;

    /**
     * Hidden while a download started from the browse dialog runs. Only a successful METAR
     * download shows it again, because the history entries it opens are filled only from METAR
     * replies.
     */
    Button HistoryButton;  //переменная для доступа к кнопке истории

    /**
     * Decode reads this box only to test whether it is empty; in mode 0 the groups themselves come
     * from MainString. onStop saves the box's text, and onResume overwrites the box with
     * MainString.
     */
    public static EditText MainText;  //переменная для доступа к окну отображения полного метара/тафора/спечи
    /**
     * The decode button, the history buttons, the camera result and downloads all set this before
     * Decode(0, ...) runs. onResume decodes it again whenever it is non-empty, so the report
     * stored here is shown again each time the activity returns to the foreground.
     */
    public static String MainString = "";  //переменная для хранения полного метара/тафора/спечи

    /**
     * Loaded from the "americanMetric" preference in onCreate. When true, readWind,
     * readVisibility, readClouds and the VV branches convert MPS or KMH speeds to knots,
     * visibilities to statute miles and heights to feet.
     */
    private boolean americanMetric; //переменная для контроля американского режима

    /**
     * firstTime is read from "first_time". While it is true, onCreate shows the welcome dialog,
     * and both ways of closing that dialog store false. firstTimeCamera is read from
     * "first_time_camera".
     */
    public static Boolean firstTimeCamera = false, firstTime = false;  //флаги первого запуска приложения и камеры
    /**
     * Only a successful download sets LoadedFromWeb to true, and start-up and every camera result
     * clear it; Decode adds the "minutes ago" age only while it is true. DialogOpen is true while
     * the browse dialog is up; loadfromURL uses it to decide whether to show a progress box,
     * reveal the error label and dismiss the dialog.
     */
    Boolean LoadedFromWeb = true,  //флаг, загружена ли сводка с сайта (тогда показывается, сколько минут назад она выпущена)
            DialogOpen = false;  //флаг, открыто ли окно загрузки по ИКАО

    /**
     * historyDialog is rebuilt on each press of the history button and dismissed by its entry
     * buttons. loadDialog holds the browse dialog that is showing, so that loadfromURL can close
     * it after a successful load.
     */
    AlertDialog historyDialog, loadDialog;  //диалоги история и меню браузинга
    SwipeRefreshLayout swipeRefreshLayout;  //обновление по свайпу
    /**
     * Kept as a field because loadfromURL.onPostExecute looks up the error label in it after the
     * dialog's click handler has returned. It is replaced each time the browse dialog opens.
     */
    LinearLayout browseLayout;   //разметка диалога загрузки по ИКАО
    /**
     * Keys used here: "last_metar", "last_icao", "americanMetric", "first_time",
     * "first_time_camera", and "dataserver", which overrides the download address.
     */
    SharedPreferences sp;  //сохранение последнего метара, ИКАО и флагов

    /**
     * Raw texts of up to four METAR reports from the latest METAR download, each prefixed with
     * "METAR". Any entry the reply did not include is null. Only loadfromURL writes these and only
     * the history dialog reads them.
     */
    String history1,  //строки для хранения истории
            history2,
            history3,
            history4;
    /**
     * While Decode runs, most of these hold markup strings built by concatenation. They are turned
     * into formatted text once parsing ends, so tags added piece by piece are read as a whole.
     */
    TextView textAirport,  //текстбоксы для отображения
            textTime,
            textType,
            textWind,
            textVisibility,
            textWeatherElement,
            textClouds,
            textTemperature,
            textQNH,
            textRunway,
            textTempo,
            textRMK;

    /**
     * Decode sets Airport together with Type, in mode 1 as well. While it is empty no station is
     * known, and both refresh and reload-on-unit-switch do nothing. readWeatherElements and
     * readClouds append to mainWeather and mainClouds; Decode clears them before each section and
     * trims the trailing ", " they leave.
     */
    String Airport = "",  //строка для хранения ИКАО
            mainWeather = "",  //строка для расшифровки погодных явлений
            mainClouds = "";  //строка для расшифровки облачности

    //Создание меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The refresh item stays hidden; reloading is done with the swipe gesture on
        // swipeRefreshLayout.
        menu.findItem(R.id.menu_refresh).setVisible(false);     //кнопка обновления в меню не видна
        // onCreate runs before the menu is built, so americanMetric already holds the saved
        // setting when the check mark is set here.
        menu.findItem(R.id.menu_american_mode).setChecked(americanMetric);         //флаг американского режима
        return super.onCreateOptionsMenu(menu);
    }

    //Диалоги и кнопки этого меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //О приложении
            case R.id.menu_about:
                AlertDialog.Builder menu_dialog = new AlertDialog.Builder(this);
                menu_dialog.setTitle("");
                // The about view is inflated and shown first, and only then is its email field
                // given a mailto link. LinkMovementMethod is what makes that link inside the
                // TextView respond to taps.
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.about, null);
                menu_dialog.setView(ll);
                menu_dialog.show();
                TextView Email = ll.findViewById(R.id.Email);  //активная ссылка на почту
                Email.setText(Html.fromHtml("<a href='mailto:author@mail.example'>" + getString(R.string.email) + "</a>"));
                Email.setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            // Американский режим - переключение между американской и метрической системами единиц.
            case R.id.menu_american_mode:
                // The flag is flipped and saved at once. The shown report is not decoded again
                // locally; it is downloaded again for the last decoded station and type. With no
                // station known or no network, the screen keeps the old units until the next
                // decode.
                item.setChecked((americanMetric = !americanMetric));
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("americanMetric", americanMetric);
                editor.apply();
                if (isNetworkAvailable()) {
                    if (!Airport.equals(""))  //если уже загружена сводка с ИКАО
                        new loadfromURL().execute(String.valueOf(Type), Airport); // сводка загружается заново и отображается
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(MainActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }
                return true;
            //копирование
            case R.id.copy_text:
                // The copy holds the title line and then each field that Decode did not hide with
                // GONE, one per line, in a fixed order. Decode never hides textTime or textRMK, so
                // their lines are copied even when empty. A mode-0 decode always leaves
                // textAirport empty and hidden.
                String copied = textType.getText() + "\n";
                if (textAirport.getVisibility() != View.GONE)
                    copied = copied + textAirport.getText() + "\n";
                if (textTime.getVisibility() != View.GONE)
                    copied = copied + textTime.getText() + "\n";
                if (textWind.getVisibility() != View.GONE)
                    copied = copied + textWind.getText() + "\n";
                if (textVisibility.getVisibility() != View.GONE)
                    copied = copied + textVisibility.getText() + "\n";
                if (textWeatherElement.getVisibility() != View.GONE)
                    copied = copied + textWeatherElement.getText() + "\n";
                if (textClouds.getVisibility() != View.GONE)
                    copied = copied + textClouds.getText() + "\n";
                if (textTemperature.getVisibility() != View.GONE)
                    copied = copied + textTemperature.getText() + "\n";
                if (textQNH.getVisibility() != View.GONE)
                    copied = copied + textQNH.getText() + "\n";
                if (textRunway.getVisibility() != View.GONE)
                    copied = copied + textRunway.getText() + "\n";
                if (textTempo.getVisibility() != View.GONE)
                    copied = copied + textTempo.getText() + "\n";
                // The remarks field comes last and gets no trailing newline.
                if (textRMK.getVisibility() != View.GONE)
                    copied = copied + textRMK.getText();

                // The text goes onto the system clipboard as plain text with the label
                // "Copied_text", replacing what was there.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); //занесение в буфер
                ClipData clip = ClipData.newPlainText("Copied_text", copied);
                clipboard.setPrimaryClip(clip);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The default preference file is opened first, because the flags, the last report and the
        // last station code below are all read from it.
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A thread policy that permits everything is installed, so StrictMode does not flag disk
        // or network calls made on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //окно подстраивается под клавиатуру

        firstTime = sp.getBoolean("first_time", true); //флаги первого запуска
        firstTimeCamera = sp.getBoolean("first_time_camera", true);
        americanMetric = sp.getBoolean("americanMetric", false);

        textType = findViewById(R.id.text_type);
        textAirport = findViewById(R.id.text_airport);
        textTime = findViewById(R.id.text_time);
        textWind = findViewById(R.id.text_wind);
        textVisibility = findViewById(R.id.text_visibility);
        textWeatherElement = findViewById(R.id.text_weatherelemnts);
        textClouds = findViewById(R.id.text_clouds);
        textTemperature = findViewById(R.id.text_temperature);
        textQNH = findViewById(R.id.text_pressure);
        textRunway = findViewById(R.id.text_runway);
        textTempo = findViewById(R.id.text_tempo);
        textRMK = findViewById(R.id.text_extra);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        MainText = findViewById(R.id.MainText);

        // The saved report is shown with LoadedFromWeb false, so its decode lacks the report age.
        // onResume, which follows onCreate, decodes it when it is not empty.
        MainString = sp.getString("last_metar", "");  //последний метар
        LoadedFromWeb = false;
        MainText.setText(MainString);
        if (firstTime) { //при первом запуске показывается приветственное окно
            AlertDialog.Builder firstdialog = new AlertDialog.Builder(this);
            firstdialog.setTitle("Metar Scanner");
            firstdialog.setMessage(getString(R.string.firstdialog));
            // Pressing OK and cancelling with back or an outside touch both store first_time as
            // false, so the greeting does not return either way.
            firstdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor2 = sp.edit();  //больше не показывать
                    editor2.putBoolean("first_time", false);
                    editor2.apply();
                }
            });
            firstdialog.setCancelable(true);
            firstdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor editor3 = sp.edit();
                    editor3.putBoolean("first_time", false);
                    editor3.apply();
                }
            });
            firstdialog.show();
        }



        Button cameraButton = findViewById(R.id.CameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OcrCaptureActivity.class);  //распознавание сводки камерой
                // Request code 1 is passed, but onActivityResult does not check the code; any
                // "mainstring" extra it receives is taken as the recognised report.
                startActivityForResult(intent, 1);
            }
        });

        HistoryButton = findViewById(R.id.HistoryButton);
        HistoryButton.setOnClickListener(new View.OnClickListener() { //создание диалога истории по нажатии на кнопку
            @Override
            public void onClick(View v) {
                // The dialog is built anew on every press, so it shows the history entries of the
                // most recent METAR download.
                AlertDialog.Builder historyDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                historyDialogBuilder.setTitle(getResources().getString(R.string.last_three));
                // historyDialog is cleared here and assigned by create() below before show(). The
                // entry buttons' listener can fire only after show(), so it finds the dialog to
                // dismiss.
                historyDialog = null;

                LinearLayout llhistory = (LinearLayout) getLayoutInflater().inflate(R.layout.history_layout, null);

                Button hist1btn = llhistory.findViewById(R.id.hist_1btn),
                        hist2btn = llhistory.findViewById(R.id.hist_2btn),
                        hist3btn = llhistory.findViewById(R.id.hist_3btn),
                        hist4btn = llhistory.findViewById(R.id.hist_4btn);

                TextView
                        time1 = llhistory.findViewById(R.id.hist_time1),
                        time2 = llhistory.findViewById(R.id.hist_time2),
                        time3 = llhistory.findViewById(R.id.hist_time3),
                        time4 = llhistory.findViewById(R.id.hist_time4);

                // Mode 1 returns the "minutes ago" text only while LoadedFromWeb is true, and an
                // empty string otherwise. It still parses the line, sets Type and Airport from it,
                // and needs the main edit box to be non-empty.
                // Entries that the last download did not fill stay null and their buttons are
                // hidden.
                time1.setText(Decode(1, history1));  //сколько минут назад выпущена каждая сводка
                time2.setText((history2 == null) ? "" : Decode(1, history2));
                time3.setText((history3 == null) ? "" : Decode(1, history3));
                time4.setText((history4 == null) ? "" : Decode(1, history4));

                // The first entry button stays visible; only entries two to four are hidden when
                // null.
                hist1btn.setText(history1);  //на кнопках сами сводки
                hist2btn.setText(history2);
                hist3btn.setText(history3);
                hist4btn.setText(history4);
                hist2btn.setVisibility((history2 == null) ? View.GONE : View.VISIBLE);
                hist3btn.setVisibility((history3 == null) ? View.GONE : View.VISIBLE);
                hist4btn.setVisibility((history4 == null) ? View.GONE : View.VISIBLE);

                // A tapped entry's text becomes the current report and is decoded in full.
                // LoadedFromWeb is left as it was, so an entry from a download also shows its age.
                View.OnClickListener historylistener = new View.OnClickListener() {  //слушатель кнопок истории
                    @Override
                    public void onClick(View v) {
                        Button button = (Button) v;
                        MainString = button.getText().toString();
                        MainText.setText(MainString);
                        // In mode 0, Decode splits MainString and does not use its second
                        // argument.
                        Decode(0 , "null");
                        historyDialog.dismiss();
                    }
                };

                hist1btn.setOnClickListener(historylistener);
                hist2btn.setOnClickListener(historylistener);
                hist3btn.setOnClickListener(historylistener);
                hist4btn.setOnClickListener(historylistener);

                historyDialogBuilder.setView(llhistory);
                historyDialog = historyDialogBuilder.create();
                historyDialog.show();


            }

        });


        Button DecodeButton = findViewById(R.id.DecodeButton);
        DecodeButton.setOnClickListener(new View.OnClickListener() {  //декодирование введенной сводки
            @Override
            public void onClick(View v) {
                // The box is copied into MainString first because mode 0 decodes MainString, not
                // the box.
                MainString = String.valueOf(MainText.getText());
                Decode(0, "null");
            }
        });


        Button BrowseButton = findViewById(R.id.BrowseButton);
        BrowseButton.setOnClickListener(new View.OnClickListener() {  // кнопка для загрузки сводки по сети
            @Override
            public void onClick(View v) {
                AlertDialog.Builder browseDialog = new AlertDialog.Builder(MainActivity.this);
                browseDialog.setTitle(getString(R.string.browse_title));
                // The layout is inflated fresh for each dialog and stored in browseLayout, so
                // onPostExecute finds the error label of the dialog that is currently shown.
                browseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.browse_layout, null);
                final EditText BrowseEdit = browseLayout.findViewById(R.id.browseEdit);

                // The last station code entered is prefilled from "last_icao".
                if (!sp.getString("last_icao", "").equals("")) //если сохранен последний ИКАО - подставляем его
                    BrowseEdit.setText(sp.getString("last_icao", ""));

                Button BrowseMETAR = browseLayout.findViewById(R.id.BrowseMETAR);
                Button BrowseTAF = browseLayout.findViewById(R.id.BrowseTAF);

                BrowseMETAR.setOnClickListener(new View.OnClickListener() {  //загрузка метара
                    @Override
                    public void onClick(View v) {
                        // The error label is hidden before each attempt; onPostExecute shows it
                        // again only when the server returned no report.
                        TextView textView = browseLayout.findViewById(R.id.browseWrong);
                        textView.setVisibility(View.INVISIBLE);
                        if (isNetworkAvailable()) {
                            // DialogOpen is raised again before each download because
                            // onPostExecute clears it when a load ends, even a failed load that
                            // leaves this dialog open for another try. While it is set, the task
                            // shows a progress box and closes the dialog on success.
                            DialogOpen = true;
                            loadfromURL line = new loadfromURL();
                            // "1" selects a METAR download. The typed code is sent exactly as
                            // typed, with no trimming or case change.
                            line.execute("1", BrowseEdit.getText().toString());
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(MainActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show(); //и если нет сети
                        }
                        // The typed code is saved whether or not the network was available, so it
                        // is prefilled next time.
                        SharedPreferences.Editor editor3 = sp.edit(); //сохраняем введенный ИКАО
                        editor3.putString("last_icao", BrowseEdit.getText().toString());
                        editor3.apply();
                    }
                });

                BrowseTAF.setOnClickListener(new View.OnClickListener() {//загрузка тафора
                    @Override
                    public void onClick(View v) {
                        TextView textView = browseLayout.findViewById(R.id.browseWrong);
                        textView.setVisibility(View.INVISIBLE);
                        if (isNetworkAvailable()) {
                            // Raised again as for the METAR button.
                            DialogOpen = true;
                            loadfromURL line = new loadfromURL();
                            // "2" selects a TAF download, which leaves the history entries as they
                            // were.
                            line.execute("2", BrowseEdit.getText().toString());
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(MainActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                        }
                        SharedPreferences.Editor editor4 = sp.edit();
                        editor4.putString("last_icao", BrowseEdit.getText().toString());
                        editor4.apply();
                    }
                });
                browseDialog.setView(browseLayout);
                // Cancelling the dialog clears DialogOpen, so a later refresh runs without a
                // progress box or a dialog dismissal.
                browseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogOpen = false;
                    }
                });
                // show() returns the dialog so that loadfromURL can dismiss it after a successful
                // load.
                loadDialog = browseDialog.show();
                // The flag stays set until the dialog is cancelled or a load started from it ends.
                DialogOpen = true;
            }
        });

        //свайп вниз обновляет текущую сводку
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no station decoded yet there is nothing to reload, so the spinner is just
                // stopped.
                if (Airport.equals(""))
                    swipeRefreshLayout.setRefreshing(false);
                else if (isNetworkAvailable()) {
                    loadfromURL line = new loadfromURL();
                    // This reloads the same type for the last decoded station. loadfromURL stops
                    // the spinner when the load ends, whether or not it succeeded.
                    line.execute(String.valueOf(Type), Airport);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(MainActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * True when an active network exists and reports itself connected. Every download path checks
     * this first and shows the connection toast on false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The box's text is saved rather than MainString, so a typed report that was never decoded
        // is also restored on the next start.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_metar", MainText.getText().toString());  //сохраняется последняя сводка
        editor.apply();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  //получение распознанной камерой сводки
        // Only a non-empty recognised text replaces the current report, after makeCorrection; a
        // result without an intent brings none. Decoding happens in onResume, which runs after
        // this callback.
        String text = (data == null) ? null : data.getStringExtra("mainstring");
        if (text != null && !text.equals(""))
            MainString = makeCorrection(text);
        // LoadedFromWeb is cleared even when no text came back, so the next decode of a downloaded
        // report on screen leaves out its age.
        LoadedFromWeb = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fixes recognition results with whole-string replacements applied in order, so earlier steps
     * feed later ones: "BKNOO5" becomes "BKN005" and "OVCOO8" becomes "OVC008" through the "OO"
     * step. Pairs such as "0VC" to "OVC" and "N0SIG" to "NOSIG" turn digits back into letters
     * inside words. The last two steps put a space before each "-", so an intensity sign glued to
     * the previous group becomes its own group, and turn line breaks into spaces so that split("
     * ") sees one line.
     */
    String makeCorrection(String text) { //исправление типичных ошибок распознавания
        text = text.toUpperCase()  //всегда большими
                .replace("  ", " ") //убираются двойные пробелы
                .replace("OO", "00")  //а также О вместо 0
                .replace("RO", "R0")
                .replace("/O", "/0")
                .replace("QBBO", "QBB0")
                .replace("0FE", "QFE")
                .replace("OFE", "QFE")
                .replace("0VC", "OVC")
                .replace("OVCO", "OVC0")
                .replace("PR0B", "PROB")
                .replace("BKNO", "BKN0")
                .replace("N0SIG", "NOSIG")
                .replace("TEMP0", "TEMPO")
                .replace("RLL", "R11")  //1 вместо L и I в группе полосы
                .replace("R1L", "R11")
                .replace("RL1", "R11")
                .replace("RII", "R11")
                .replace("R1I", "R11")
                .replace("RI1", "R11")
                .replace("-", " -") //чтобы знак "-" отделялся в отдельную группу
                .replace("\n", " ");
        return text;
    }

    @Override
    protected void onResume() {
        // The box is overwritten with MainString each time the activity resumes. This is how a
        // camera result stored by onActivityResult reaches the screen before it is decoded.
        MainText.setText(MainString);
        if (!MainString.equals("")) {
            // An empty report is not decoded, so with nothing saved the start-up screen shows no
            // hint text.
            Decode(0, "null");
        }
        super.onResume();
    }

    //mode 0 - полная расшифровка в текстбоксы, mode 1 - только возврат времени выпуска сводки для истории
    String Decode(int mode, String line) {

        // n1 is the index of the first NOSIG, TEMPO or BECMG. n2 is the index of RMK, or
        // win.length when there is none. endline, the end of the main body, is n1 if found, else
        // n2. For "METAR UUEE 121230Z 27005MPS 9999 BKN020 15/10 Q1015 NOSIG" this gives n1 = 8,
        // n2 = 9 and endline = 8. With fewer than four groups, all three stay 0.
        int n, n1 = 0, n2 = 0, endline = 0;  //начало тренда (NOSIG/TEMPO/BECMG), начало RMK, конец основной части
        // Returned to the caller; it is filled only in mode 1, for a downloaded METAR or SPECI.
        String result = "";
        String trendVisibility = "", trendWeather = "", trendClouds = "";  //тренд метара
        // Seps and Trends are parallel lists. For each TEMPO or BECMG followed by a nine-character
        // period containing "/", Seps holds the word's index and Trends its heading. The wind,
        // visibility, weather, cloud and temperature passes below append their lines to that
        // heading.
        List<Integer> Seps = new ArrayList<>();  //индексы групп TEMPO/BECMG с периодом действия
        List<String> Trends = new ArrayList<>();  //расшифровка каждой такой группы

        // The keyboard is closed in both modes, so opening the history dialog also closes it.
        View view = this.getCurrentFocus(); //скрытие клавиатуры
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        if (mode == 0) {  //если обычный декод - очистка текстбоксов
            textType.setText("");
            textType.setVisibility(View.VISIBLE);
            textAirport.setText("");
            textAirport.setVisibility(View.VISIBLE);
            textTime.setText("");
            textTime.setVisibility(View.VISIBLE);
            textWind.setText("");
            textWind.setVisibility(View.VISIBLE);
            textVisibility.setText("");
            textVisibility.setVisibility(View.VISIBLE);
            textWeatherElement.setText("");
            textWeatherElement.setVisibility(View.VISIBLE);
            textClouds.setText("");
            textClouds.setVisibility(View.VISIBLE);
            textTemperature.setText("");
            textTemperature.setVisibility(View.VISIBLE);
            textQNH.setText("");
            textQNH.setVisibility(View.VISIBLE);
            textRunway.setText("");
            textRunway.setVisibility(View.VISIBLE);
            textTempo.setText("");
            textTempo.setVisibility(View.VISIBLE);
            textRMK.setText("");
            textRMK.setVisibility(View.VISIBLE);
        }
        String[] win = new String[0];
        if (mode == 0) {// разбиение сводки на группы по пробелу
            win = MainString.split(" ");
        } else {
            win = line.split(" ");
        }


        // When the box is empty, in either mode, the hint goes into textType and nothing is
        // parsed.
        if (!MainText.getText().toString().equals("")) {
            // Any exception raised while reading a short or malformed group ends parsing with the
            // "Error of decoding" toast. Fields filled up to that point stay, and the markup
            // conversion and hiding after the catch still run.
            try {
                //поиск трендов и RMK
                for (int i = 3; i < win.length; i++) {
                    // The search starts at index 3 because the first three groups are header
                    // groups. Only the first trend word sets n1, so later TEMPO or BECMG groups in
                    // a TAF fall inside the trend span rather than the main body.
                    if ((win[i].equals("NOSIG") || win[i].equals("TEMPO") || win[i].equals("BECMG")) && n1 == 0)
                        n1 = i;
                    if (win[i].equals("TEMPO") || win[i].equals("BECMG"))
                        if (i < win.length - 1 && win[i + 1].length() == 9 && win[i + 1].contains("/")) {
                            String PROB = "";
                            if (win[i - 1].contains("PROB")) {
                                PROB = getString(R.string.PROB) + " " + win[i - 1].substring(4, 6) + " %<br>";
                            }
                            String TEMPO = win[i].equals("TEMPO") ? "<b>" + getString(R.string.TEMPO) + " " : "";
                            TEMPO = win[i].equals("BECMG") ? "<b>" + getString(R.string.BECMG) + " " : TEMPO;
                            String FromDate = win[i + 1].substring(0, 2);
                            String FromHour = win[i + 1].substring(2, 4);
                            String FinalDate = win[i + 1].substring(5, 7);
                            String FinalHour = win[i + 1].substring(7, 9);
                            String BigText = TEMPO + " " + getString(R.string.from) + " " + FirstNull(FromHour) + getString(R.string.hour) + " " + FirstNull(FromDate) + " " + getString(R.string.dateru) + " " + getString(R.string.to) + " " + FirstNull(FinalHour) + getString(R.string.hour) + " " + FirstNull(FinalDate) + " " + getString(R.string.dateru) + ":</b><br>";
                            if (!PROB.equals("")) {
                                BigText = BigText + PROB;
                            }
                            Seps.add(i);
                            Trends.add(BigText);

                        }
                    if (win[i].equals("RMK"))
                        n2 = i;
                    // endline is recomputed on every pass. The RMK test runs before it, so a later
                    // RMK still replaces the n2 = win.length value set on the first pass.
                    if (n1 > 0)
                        endline = n1;
                    else if (n1 == 0 && n2 > 0)
                        endline = n2;
                    else if (n1 == 0 && n2 == 0)
                        endline = win.length;

                    if (n2 == 0) {
                        n2 = win.length;
                    }
                }

                // Type and Airport are set in both modes. A first group that is none of METAR, TAF
                // or SPECI leaves Type at its previous value.
                if (win[0].equals("METAR")) {
                    Type = METAR;
                    Airport = win[1];
                    if (mode == 0) {
                        textType.setText(Html.fromHtml("<b>" + getString(R.string.metar) + " " + Airport + "</b>"));
                    }
                }
                if (win[0].equals("TAF")) {
                    Type = TAF;
                    // A four-letter second group is the station. Otherwise the second group is
                    // taken as AMD or COR and the station is the third group: "TAF AMD UUEE ..."
                    // gives Airport "UUEE" plus the amended-report note.
                    if (win[1].length() == 4)
                        Airport = win[1];
                    else
                        Airport = win[2];
                    String Taftype = "<b>" + getString(R.string.taf) + " " + Airport + "</b>";  //определение типа
                    if (win[1].equals("AMD"))
                        Taftype += "<br>" + getString(R.string.tafamd);
                    if (win[1].equals("COR"))
                        Taftype += "<br>" + getString(R.string.tafcor);

                    if (mode == 0) {
                        textType.setText(Html.fromHtml(Taftype));
                    }

                }
                if (win[0].equals("SPECI")) {
                    Type = SPECI;
                    Airport = win[1];
                    if (mode == 0) {
                        textType.setText(Html.fromHtml("<b>" + getString(R.string.speci) + " " + Airport + "</b>"));
                    }
                }


                // The time group "121230Z" gives day 12 at 12:30. The age is the current UTC
                // minute of the day minus the report's, ignoring the day: at 13:05 UTC it is 785 −
                // 750 = 35 minutes.
                if (Type == METAR || Type == SPECI) { // время выпуска для метара и спечи

                    String TimeDate = win[2].substring(0, 2); //дата
                    String TimeHour = win[2].substring(2, 4); //час
                    String TimeMinute = win[2].substring(4, 6); //минута
                    Date currentTime = new Date();
                    SimpleDateFormat dateFormat_h = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormat_m = new SimpleDateFormat("mm");
                    // The current hour and minutes are taken in UTC to match the report.
                    dateFormat_h.setTimeZone(TimeZone.getTimeZone("gmt"));
                    minuteFormat_m.setTimeZone(TimeZone.getTimeZone("gmt"));
                    String currentHour = dateFormat_h.format(currentTime); // текущий час UTC
                    String currentMinute = minuteFormat_m.format(currentTime); // текущие минуты
                    int minutesAgo = Integer.parseInt(currentHour) * 60 + Integer.parseInt(currentMinute) - (Integer.parseInt(TimeHour) * 60 + Integer.parseInt(TimeMinute)); //сколько минут назад выпущена сводка
                    // The age appears in the time line (mode 0), or is returned as the history
                    // caption (mode 1), only for downloaded reports.
                    if (LoadedFromWeb) {
                        if (mode == 0) {
                            textTime.setText("<b>" + getString(R.string.time) + "</b> " + TimeHour + ":" + TimeMinute + " " + getString(R.string.za) + " " + FirstNull(TimeDate) + getString(R.string.date) + " <b>(" + minutesAgo + " " + getString(R.string.minago) + ")</b>");
                        }
                        if (mode == 1)
                            result = minutesAgo + " " + getString(R.string.minago);
                    } else {
                        if (mode == 0) {
                            textTime.setText("<b>" + getString(R.string.time) + "</b> " + TimeHour + ":" + TimeMinute + " " + getString(R.string.za) + " " + FirstNull(TimeDate) + getString(R.string.date));
                        }
                    }
                    // When AUTO directly follows the time, a note for an automatic report is
                    // added, and the wind is read one group later.
                    if (win[3].equals("AUTO") && mode == 0)
                        textTime.setText(textTime.getText() + "<br>" + getString(R.string.auto)); //если AUTO - то отображаем

                }
                if (Type == TAF) { // время для тафора
                    int p;
                    // p points at the issue-time group: 3 after a three-letter second group such
                    // as AMD or COR, otherwise 2. So "TAF UUEE 121100Z 1212/1318 ..." was issued
                    // at 11:00 on day 12 and is valid from 12 h on day 12 to 18 h on day 13.
                    if (win[1].length() == 3)
                        p = 3;
                    else
                        p = 2;
                    String TimeDate = win[p].substring(0, 2); //день
                    String TimeHour = win[p].substring(2, 4); // час
                    String TimeMinute = win[p].substring(4, 6); // минута
                    String BigText = "<b>" + getString(R.string.tafdate) + ":</b> " + TimeHour + ":" + TimeMinute + " UTC " + getString(R.string.za) + " " + FirstNull(TimeDate) + getString(R.string.date);
                    // The validity group is recognised only by its length of 9 and a "/"; anything
                    // else leaves just the issue time.
                    if (win[p + 1].length() == 9 && win[p + 1].contains("/")) { //период действия
                        String FromDate = win[p + 1].substring(0, 2);  //с дня
                        String FromHour = win[p + 1].substring(2, 4); //с часа
                        String FinalDate = win[p + 1].substring(5, 7);  //до дня
                        String FinalHour = win[p + 1].substring(7, 9);  //до часа
                        BigText = BigText + "<br><b>" + getString(R.string.tafvalid) + ":</b> " + getString(R.string.from) + " " + FirstNull(FromHour) + "" + getString(R.string.hour) + " " + FirstNull(FromDate) + " " + getString(R.string.dateru) + " " + getString(R.string.to) + "  " + FirstNull(FinalHour) + "" + getString(R.string.hour) + " " + FirstNull(FinalDate) + " " + getString(R.string.dateru);
                    }
                    if (mode == 0) // если режим обычный
                        textTime.setText(BigText);  //то вывод
                }

                if ((Type == METAR || Type == SPECI) && mode == 0) { // ветер для метара и спечи
                    // Groups of six or fewer characters are not read as wind, and a longer group
                    // without a speed unit also gives no text, because readWind then returns "".
                    // In "24008MPS 200V280" the second group supplies the variable range.
                    int o = 3;
                    if (win[3].equals("AUTO")) {  //если AUTO, ветер на группу дальше
                        o = 4;
                    }
                    if (win[o].length() > 6) {
                        textWind.setText(Html.fromHtml(readWind(win[o], win[o + 1], false)));
                    }
                }
                // In a TAF the wind follows the validity period, two groups after the issue time:
                // for "TAF UUEE 121100Z 1212/1318 27005MPS ..." win[o + 2] is "27005MPS". The o =
                // 3 above is always overwritten.
                if (Type == TAF && mode == 0) { // ветер для тафора
                    int o = 3;

                    if (win[1].length() == 3)
                        o = 3;
                    else
                        o = 2;

                    if (win[o + 2].length() > 6) {
                        textWind.setText(Html.fromHtml(readWind(win[o + 2], win[o + 3], false)));
                    }
                }

                // Each change group's span runs from the group after its TEMPO or BECMG up to and
                // including the next recorded index, or to the last group for the final one. Each
                // group in the span longer than six characters is offered to readWind; a period
                // such as "1214/1218" has no unit and adds nothing.
                if (Type == TAF && Seps.size() > 0) {   //ветер в группах изменений тафора
                    for (int i0 = 0; i0 < Seps.size(); i0++) {
                        if (i0 == Seps.size() - 1)
                            n = win.length - 1;
                        else
                            n = Seps.get(i0 + 1);

                        for (int i1 = Seps.get(i0) + 1; i1 <= n; i1++) {
                            if (win[i1].length() > 6) {
                                String trendWind;
                                // readWind is called twice with the same arguments, once to test
                                // for text and once to keep it. At the end of the report the
                                // look-ahead is "".
                                if (readWind(win[i1], (i1 + 1 > win.length - 1) ? "" : win[i1 + 1], true).equals("")) {
                                    trendWind = "";
                                } else {
                                    trendWind = readWind(win[i1], (i1 + 1 > win.length - 1) ? "" : win[i1 + 1], true) + " ";
                                }

                                if (!trendWind.equals("")) {
                                    Trends.set(i0, Trends.get(i0) + trendWind + "<br>");
                                }
                            }
                        }
                    }


                }
                //Видимость
                if ((Type == METAR || Type == TAF || Type == SPECI) && mode == 0) {
                    // A group containing "SM", such as "10SM" or "1/2SM", sets the text with the
                    // suffix removed and the scan goes on. The first group of four or more digits
                    // and slashes that readVisibility turns into text sets it and stops the scan.
                    // In a TAF the validity period also reaches readVisibility but yields no text.
                    for (int f = 3; f < endline; f++) {
                        if (win[f].contains("SM")) {
                            String smValue = win[f].substring(0, win[f].length() - 2);
                            textVisibility.setText("<b>" + getString(R.string.visibility) + ": </b> " + smValue + " " + getString(R.string.sm));
                        }
                        if (isDigit(win[f]) && win[f].length() > 3) {
                            String visibilityText = readVisibility(win[f], win[f + 1], false);
                            if (!visibilityText.equals("")) {
                                textVisibility.setText(visibilityText);
                                break;
                            }
                        }
                    }
                    Log.d("Metar", "Check " + Seps.size());
                    // Every adjacent pair from endline up to the RMK start is tried. The last pair
                    // that gives text is kept, lowercased and ended with "; " for the trend line.
                    // This also runs for a TAF with change groups, but only METAR and SPECI
                    // display it.
                    if (n1 > 0) {
                        for (int i0 = endline; i0 < n2 - 1; i0++) {
                            if (!readVisibility(win[i0], win[i0 + 1], true).equals("")) {

                                if (!readVisibility(win[i0], win[i0 + 1], true).equals("")) {
                                    trendVisibility = readVisibility(win[i0], win[i0 + 1], true).toLowerCase() + "; ";
                                }
                            }
                        }
                    }

                    // Each TAF change group's span is scanned as above, and every hit is appended
                    // as its own line. Past the last group the look-ahead is the string "null",
                    // which has no leading digits and so adds no direction.
                    if (Seps.size() > 0) {
                        for (int i0 = 0; i0 < Seps.size(); i0++) {
                            if (i0 == Seps.size() - 1)
                                n = win.length - 1;
                            else
                                n = Seps.get(i0 + 1);

                            for (int i1 = Seps.get(i0) + 1; i1 <= n; i1++) {
                                String next = "null";
                                if (i1 + 1 < win.length)
                                    next = win[i1 + 1];

                                if (!readVisibility(win[i1], next, true).equals("")) {
                                    Trends.set(i0, Trends.get(i0) + readVisibility(win[i1], next, true) + "<br>");
                                }
                            }
                        }
                    }
                }
                //Дальность видимости на полосе и состояние полосы
                if ((Type == METAR || Type == SPECI) && mode == 0) {
                    // Each group from index 3 containing both "R" and "/" is a runway group, split
                    // at the first "/". A value that is not all digits, or has at most four
                    // characters, and holds no CLRD, CLSD or SNOCLO is runway visual range:
                    // "R24/1200U" gives 1200 metres and rising, "R24/P2000FT" more than 2000 feet.
                    // Longer all-digit values and the closure words go to the runway-state branch.
                    for (int o = 3; o < win.length; o++) {
                        if (win[o].contains("R") && win[o].contains("/"))
                        {
                            int b = win[o].indexOf("/");
                            String rvr_val = win[o].substring(b + 1, win[o].length());
                            if ((!isDigit(rvr_val) || rvr_val.length() <= 4) && !rvr_val.contains("CLRD") && !rvr_val.contains("CLSD") && !rvr_val.contains("SNOCLO")) {
                                String rvrName = getString(R.string.rvr) + " " + win[o].substring(0, b);
                                if (rvrName.contains("88")) {
                                    rvrName = getString(R.string.rwVisBot);
                                }
                                textVisibility.setText(textVisibility.getText() + ((textVisibility.getText().equals("")) ? "<b>" : "<br><b>") + rvrName + ":</b> ");

                                String V_meters = (rvr_val.contains("FT")) ? getString(R.string.feet) : getString(R.string.meters);
                                String valr = (rvr_val.contains("P")) ? getString(R.string.more) : "";
                                // "M" means less than and overrides "P". U, D and N each append
                                // their own tendency, so a value containing several of these
                                // letters gets several.
                                if (rvr_val.contains("M")) {
                                    valr = getString(R.string.less);
                                }
                                textVisibility.setText(textVisibility.getText() + valr + " " + FirstNull(GetDigits(rvr_val)) + " " + V_meters + " ");
                                if (rvr_val.contains("U")) {
                                    textVisibility.setText(textVisibility.getText() + getString(R.string.and) + " " + getString(R.string.rising));
                                }
                                if (rvr_val.contains("D")) {
                                    textVisibility.setText(textVisibility.getText() + getString(R.string.and) + " " + getString(R.string.decreasing));
                                }
                                if (rvr_val.contains("N")) {
                                    textVisibility.setText(textVisibility.getText() + getString(R.string.and) + " " + getString(R.string.stable));
                                }

                            } else {

                                // Each runway-state group starts a new bold line for its runway. A
                                // runway number containing 88 or 99 replaces the whole field with
                                // the both-runways or repeated-message heading.
                                if (this.textRunway.getText().equals("")) {
                                    this.textRunway.setText("<b>" + getString(R.string.RWY) + " " + win[o].substring(0, b) + ":</b> ");
                                } else {
                                    this.textRunway.setText(textRunway.getText() + "<br><b>" + getString(R.string.RWY) + " " + win[o].substring(0, b) + ":</b> ");
                                }
                                if (win[o].substring(0, b).contains("88")) {
                                    textRunway.setText("<b>" + getString(R.string.BothRWY) + " </b>");
                                }
                                if (win[o].substring(0, b).contains("99")) {
                                    textRunway.setText("<b>" + getString(R.string.LastMessageRWY) + " </b>");
                                }
                                // A six-digit state value such as "R24/290050" reads as deposit 2
                                // (wet), contamination 9 (51 %–100 %), depth "00" (under 1 mm) and
                                // braking "50", printed as 0.50.
                                String RunwayCondition = rvr_val;
                                if (isDigit(RunwayCondition)) {
                                    if (RunwayCondition.charAt(0) == '0')
                                        textRunway.setText(textRunway.getText() + getString(R.string.dryandclear) + " ");
                                    if (RunwayCondition.charAt(0) == '1')
                                        textRunway.setText(textRunway.getText() + getString(R.string.damp) + " ");
                                    if (RunwayCondition.charAt(0) == '2')
                                        textRunway.setText(textRunway.getText() + getString(R.string.wet) + " ");
                                    if (RunwayCondition.charAt(0) == '3')
                                        textRunway.setText(textRunway.getText() + getString(R.string.rime) + " ");
                                    if (RunwayCondition.charAt(0) == '4')
                                        textRunway.setText(textRunway.getText() + getString(R.string.drysnow) + " ");
                                    if (RunwayCondition.charAt(0) == '5')
                                        textRunway.setText(textRunway.getText() + getString(R.string.wetsnow) + " ");
                                    if (RunwayCondition.charAt(0) == '6')
                                        textRunway.setText(textRunway.getText() + getString(R.string.slush) + " ");
                                    if (RunwayCondition.charAt(0) == '7')
                                        textRunway.setText(textRunway.getText() + getString(R.string.ice) + " ");
                                    if (RunwayCondition.charAt(0) == '8')
                                        textRunway.setText(textRunway.getText() + getString(R.string.compactedsnow) + " ");
                                    if (RunwayCondition.charAt(0) == '9')
                                        textRunway.setText(textRunway.getText() + getString(R.string.frozenruts) + " ");
                                    if (RunwayCondition.charAt(0) == '/')
                                        textRunway.setText(textRunway.getText() + getString(R.string.typeofdepositnotreported) + " ");

                                    if (RunwayCondition.charAt(1) == '1')
                                        textRunway.setText(textRunway.getText() + getString(R.string.contamination) + " < 10%, ");
                                    if (RunwayCondition.charAt(1) == '2')
                                        textRunway.setText(textRunway.getText() + getString(R.string.contamination) + " 11% - 25%, ");
                                    if (RunwayCondition.charAt(1) == '5')
                                        textRunway.setText(textRunway.getText() + getString(R.string.contamination) + " 26% - 50%, ");
                                    if (RunwayCondition.charAt(1) == '9')
                                        textRunway.setText(textRunway.getText() + getString(R.string.contamination) + " 51% - 100%, ");
                                    if (RunwayCondition.charAt(1) == '/')
                                        textRunway.setText(textRunway.getText() + getString(R.string.contamination) + " " + getString(R.string.nodata) + ", ");
                                    // Depths 01 to 90 print in millimetres after FirstNull. Codes
                                    // 92 to 98 map to 10–40 cm in steps of 5, 99 marks the runway
                                    // out of order and "//" means no data. parseInt is skipped for
                                    // "//".
                                    String SurfaceThickness = RunwayCondition.substring(2, 4);
                                    if (!SurfaceThickness.equals("//")) {
                                        if (Integer.parseInt(FirstNull(SurfaceThickness)) > 0 && Integer.parseInt(FirstNull(SurfaceThickness)) < 91) {
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " " + FirstNull(SurfaceThickness) + " " + getString(R.string.mm) + ", ");
                                        }
                                    }
                                    if (SurfaceThickness.equals("00"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " < 1 " + getString(R.string.mm) + ", ");
                                    if (SurfaceThickness.equals("92"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 10 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("93"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 15 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("94"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 20 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("95"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 25 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("96"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 30 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("97"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 35 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("98"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.surfacethickness) + " 40 " + getString(R.string.cm) + ", ");
                                    if (SurfaceThickness.equals("99"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.RWYoutoforder) + " , ");
                                    if (SurfaceThickness.equals("//"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.nodataornotsign) + " , ");
                                    // Braking pairs below 91 print as a friction coefficient, so
                                    // "45" becomes 0.45. Codes 91 to 95 map to poor through good,
                                    // 99 to unreliable and "//" to no data.
                                    String BrakingAction = RunwayCondition.substring(4, 6);
                                    if (!BrakingAction.equals("//")) {
                                        if (Integer.parseInt(FirstNull(BrakingAction)) < 91)
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " 0." + BrakingAction);
                                    }
                                    if (BrakingAction.equals("91"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.poor));
                                    if (BrakingAction.equals("92"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.mediumpoor));
                                    if (BrakingAction.equals("93"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.medium));
                                    if (BrakingAction.equals("94"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.mediumgood));
                                    if (BrakingAction.equals("95"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.good));
                                    if (BrakingAction.equals("99"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.unreliable));
                                    if (BrakingAction.equals("//"))
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.nodata));
                                }
                                // полоса очищена или закрыта
                                if (RunwayCondition.contains("CLRD") || RunwayCondition.contains("CLSD")) {
                                    if (RunwayCondition.contains("CLRD") && mode == 0)
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.clrd) + ", ");
                                    if (RunwayCondition.contains("CLSD") && mode == 0)
                                        textRunway.setText(textRunway.getText() + " " + getString(R.string.clsd) + ", ");
                                    String BrakingAction = RunwayCondition.substring(4, 6);
                                    if (!BrakingAction.equals("//")) {
                                        if (Integer.parseInt(FirstNull(BrakingAction)) < 91 && mode == 0)
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " 0." + BrakingAction);
                                    }
                                    if (mode == 0) {
                                        if (BrakingAction.equals("91"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.poor));
                                        if (BrakingAction.equals("92"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.mediumpoor));
                                        if (BrakingAction.equals("93"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.medium));
                                        if (BrakingAction.equals("94"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.mediumgood));
                                        if (BrakingAction.equals("95"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.good));
                                        if (BrakingAction.equals("99"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.unreliable));
                                        if (BrakingAction.equals("//"))
                                            textRunway.setText(textRunway.getText() + " " + getString(R.string.brakingaction) + " " + getString(R.string.nodata));
                                    }
                                }
                                // SNOCLO adds the snow-closure note after whatever heading the
                                // group produced.
                                if (RunwayCondition.contains("SNOCLO")) {
                                    textRunway.setText(textRunway.getText() + " " + getString(R.string.snoclo));
                                }

                            }
                        }

                    }
                }
                //WS
                if ((Type == METAR || Type == SPECI) && mode == 0) {
                    int o = 3;

                    // Each group containing "WS" names the following group as the affected runway.
                    // "ALL" prints the all-runways text instead, as in "WS ALL RWY".
                    for (o = 3; o < win.length; o++) {
                        if (win[o].contains("WS")) {
                            textVisibility.setText(textVisibility.getText() + ((textVisibility.getText().equals("")) ? "<b>" : "<br><b>") + getString(R.string.WS) + " " + ((win[o + 1].equals("ALL")) ? getString(R.string.rw) : win[o + 1]) + "</b>");
                        }
                    }
                }
                //Погода
                if (mode == 0)
                    textWeatherElement.setText("");
                // This block runs in mode 1 too, though only mode 0 displays the result. In the
                // main body each group from index 3 to endline goes through readWeatherElements,
                // and the label is followed by mainWeather minus its last ", ".
                if (Type == METAR || Type == TAF || Type == SPECI) {
                    mainWeather = "";
                    for (int o = 3; o < endline; o++) {
                        String weatherCode = win[o];
                        this.readWeatherElements(weatherCode);
                    }
                    if (!mainWeather.equals("") && mode == 0) {
                        textWeatherElement.setText("<b>" + getString(R.string.weatherphenomena) + "</b>" + mainWeather.substring(0, mainWeather.length() - 2));
                    }
                    mainWeather = "";
                    //погода в тренде
                    if (Type == METAR || Type == SPECI) {
                        // METAR trend weather covers the groups from the trend word up to RMK. The
                        // result is lowercased and kept for the trend line.
                        for (int o = endline; o < n2; o++) {
                            readWeatherElements(win[o]);
                        }
                        if (!mainWeather.equals(""))
                            mainWeather = getString(R.string.weatherphenomena) + mainWeather.substring(0, mainWeather.length() - 2) + "; ";
                        trendWeather = mainWeather.toLowerCase();
                    }
                    // Each TAF change group collects its own weather in a cleared accumulator and
                    // appends it as one line.
                    if (Seps.size() > 0) {
                        for (int i0 = 0; i0 < Seps.size(); i0++) {
                            mainWeather = "";
                            if (i0 == Seps.size() - 1)
                                n = win.length - 1;
                            else
                                n = Seps.get(i0 + 1);

                            for (int i1 = Seps.get(i0) + 1; i1 <= n; i1++) {
                                readWeatherElements(win[i1]);
                            }

                            if (!mainWeather.equals("")) {
                                mainWeather = getString(R.string.weatherphenomena) + mainWeather.substring(0, mainWeather.length() - 2);
                                Trends.set(i0, Trends.get(i0) + mainWeather + "<br>");
                            }
                        }
                    }
                }
                //Облачность
                if (mode == 0)
                    textClouds.setText("");
                // mainClouds is cleared in both modes but filled only in mode 0.
                mainClouds = "";
                if ((Type == METAR || Type == TAF || Type == SPECI) && mode == 0) {
                    int o = 3;
                    for (o = 3; o < endline; o++) {
                        // NSC, NCD, SKC and CLR replace the text built so far instead of appending
                        // to it. A five-character "VV" group with digits gives vertical visibility
                        // in 30 m steps: "VV003" is 90 m, or round(90 × 3.28) = 295 ft in American
                        // mode. All other groups go to readClouds.
                        if (win[o].equals("NSC")) {
                            mainClouds = getString(R.string.NSC) + ", ";
                        }
                        if (win[o].equals("NCD")) {
                            mainClouds = getString(R.string.NCD) + ", ";
                        }
                        if (win[o].equals("SKC")) {
                            mainClouds = getString(R.string.SKC) + ", ";
                        }
                        if (win[o].equals("CLR")) {
                            mainClouds = getString(R.string.CLR) + ", ";
                        }
                        if (win[o].length() == 5 && win[o].substring(0, 2).equals("VV")) {
                            if (isDigit(win[o].substring(2, win[o].length()))) {
                                String VVtext = String.valueOf(Integer.parseInt(win[o].substring(2, win[o].length())) * 30);
                                String metertext = getString(R.string.meters);
                                if (americanMetric) {
                                    VVtext = Long.toString(Math.round(Double.parseDouble(VVtext) * 3.28));
                                    metertext = getString(R.string.feet);
                                }
                                mainClouds += "<b>" + getString(R.string.verticlevisibility) + "</b> " + VVtext + " " + metertext + ", ";
                            }
                        } else {
                            readClouds(win[o], false);
                        }
                    }
                    if (!mainClouds.equals("")) {
                        mainClouds = mainClouds.substring(0, mainClouds.length() - 2);
                        textClouds.setText(mainClouds);
                    }
                    //тренд
                    if (Type == METAR || Type == SPECI) {
                        // The METAR trend applies the main-body rules as plain-text lines to the
                        // groups from the trend word up to RMK, and keeps the lowercased result in
                        // trendClouds.
                        mainClouds = "";
                        for (o = endline; o < n2; o++) {
                            if (win[o].equals("NSC")) {
                                mainClouds = getString(R.string.NSC) + ", ";
                            }
                            if (win[o].equals("NCD")) {
                                mainClouds = getString(R.string.NCD) + ", ";
                            }
                            if (win[o].equals("SKC")) {
                                mainClouds = getString(R.string.SKC) + ", ";
                            }
                            if (win[o].equals("CLR")) {
                                mainClouds = getString(R.string.CLR) + ", ";
                            }
                            if (win[o].length() == 5 && win[o].substring(0, 2).equals("VV")) {
                                if (isDigit(win[o].substring(2, win[o].length()))) {
                                    String VVtext = String.valueOf(Integer.parseInt(win[o].substring(2, win[o].length())) * 30);
                                    String metertext = getString(R.string.meters);

                                    if (americanMetric) {
                                        VVtext = Long.toString(Math.round(Double.parseDouble(VVtext) * 3.28));
                                        metertext = getString(R.string.feet);
                                    }
                                    mainClouds += "<b>" + getString(R.string.verticlevisibility) + "</b> " + VVtext + " " + metertext + ", ";
                                }
                            } else {
                                readClouds(win[o], true);
                            }
                        }
                        if (!mainClouds.equals("")) {
                            mainClouds = mainClouds.substring(0, mainClouds.length() - 2);
                            trendClouds = mainClouds.toLowerCase();
                        } else
                            trendClouds = "";
                    }
                    if (Seps.size() > 0) {
                        for (int i0 = 0; i0 < Seps.size(); i0++) {
                            // In TAF change groups a VV group is assigned rather than appended, so
                            // it replaces the text built so far in that span.
                            mainClouds = "";
                            if (i0 == Seps.size() - 1)
                                n = win.length - 1;
                            else
                                n = Seps.get(i0 + 1);

                            for (int i1 = Seps.get(i0) + 1; i1 <= n; i1++) {
                                if (win[i1].equals("NSC")) {
                                    mainClouds = getString(R.string.NSC) + ", ";
                                }
                                if (win[i1].equals("NCD")) {
                                    mainClouds = getString(R.string.NCD) + ", ";
                                }
                                if (win[i1].equals("SKC")) {
                                    mainClouds = getString(R.string.SKC) + ", ";
                                }
                                if (win[i1].equals("CLR")) {
                                    mainClouds = getString(R.string.CLR) + ", ";
                                }
                                if (win[i1].length() == 5 && win[i1].substring(0, 2).equals("VV")) {
                                    if (isDigit(win[i1].substring(2, win[i1].length()))) {
                                        String VVtext = String.valueOf(Integer.parseInt(win[i1].substring(2, win[i1].length())) * 30);
                                        String metertext = getString(R.string.meters);

                                        if (americanMetric) {
                                            VVtext = Long.toString(Math.round(Double.parseDouble(VVtext) * 3.28));
                                            metertext = getString(R.string.feet);
                                        }
                                        mainClouds = getString(R.string.verticlevisibility) + " " + VVtext + " " + metertext + ", ";
                                    }
                                } else {
                                    readClouds(win[i1], true);
                                }
                            }

                            if (!mainClouds.equals("")) {
                                mainClouds = mainClouds.substring(0, mainClouds.length() - 2);
                                Trends.set(i0, Trends.get(i0) + mainClouds + "<br>");
                            }
                        }
                    }


                }
                //Температура и точка росы
                if ((Type == METAR || Type == SPECI) && mode == 0)
                {
                    // Every group from index 3 to the end, trend and remarks included, goes to
                    // readTemperature, so the last temperature/dew-point group found is the one
                    // shown.
                    for (int o = 3; o < win.length; o++) {
                        readTemperature(win[o]);

                    }

                }
                //Прогноз максимальной и минимальной температуры (TX/TN)
                if (Type == TAF && mode == 0) {
                    // A main-body TX/TN group such as "TX25/1214Z" gives a maximum of +25 °C
                    // expected at 14 h on day 12; "TNM03/1305Z" gives a minimum of -03. Each match
                    // goes on its own line, and textTemperature is rewritten with the accumulated
                    // text after every match.
                    String tempForecast = "";
                    for (int o = 3; o < endline; o++) {
                        // These contains tests skip groups that cannot be TX or TN before any
                        // split is done.
                        if (!win[o].contains("/") || !win[o].contains("Z") || !win[o].contains("T"))
                            continue;

                        String[] tsplit = win[o].split("/");
                        if (tsplit.length != 2 || tsplit[1].length() != 5 || !tsplit[1].contains("Z"))
                            continue;

                        if (!tempForecast.equals(""))
                            tempForecast += "<br>";

                        if (tsplit[0].contains("TX"))
                            tempForecast += "<b>" + getString(R.string.txtaf) + "</b> ";

                        if (tsplit[0].contains("TN"))
                            tempForecast += "<b>" + getString(R.string.tntaf) + "</b> ";


                        tempForecast = (tsplit[0].contains("M")) ? tempForecast + "-" : tempForecast + "+";

                        if (!tempForecast.equals(""))
                            tempForecast += tsplit[0].substring(tsplit[0].length() - 2, tsplit[0].length()) + " °C " + getString(R.string.expected);

                        tempForecast = tempForecast + " " + FirstNull(tsplit[1].substring(2, 4)) + getString(R.string.hourru) + " " + FirstNull(tsplit[1].substring(0, 2)) + " " + getString(R.string.dateru);

                        textTemperature.setText(tempForecast);
                    }

                    // Change-group TX/TN use the same rules. After each match, the text collected
                    // so far in the span is appended to that group's heading.
                    if (Seps.size() > 0) {
                        for (int i0 = 0; i0 < Seps.size(); i0++) {

                            if (i0 == Seps.size() - 1)
                                n = win.length - 1;
                            else
                                n = Seps.get(i0 + 1);

                            tempForecast = "";
                            for (int i1 = Seps.get(i0) + 1; i1 <= n; i1++) {
                                if (!win[i1].contains("/") || !win[i1].contains("Z") || !win[i1].contains("T"))
                                    continue;

                                String[] tsplit = win[i1].split("/");
                                if (tsplit.length != 2 || tsplit[1].length() != 5 || !tsplit[1].contains("Z"))
                                    continue;

                                if (!tempForecast.equals(""))
                                    tempForecast += "<br>";
                                if (tsplit[0].contains("TX"))
                                    tempForecast += getString(R.string.txtaf) + " ";

                                if (tsplit[0].contains("TN"))
                                    tempForecast += getString(R.string.tntaf) + " ";


                                tempForecast = (tsplit[0].contains("M")) ? tempForecast + "-" : tempForecast + "+";

                                if (!tempForecast.equals(""))
                                    tempForecast += tsplit[0].substring(tsplit[0].length() - 2, tsplit[0].length()) + " °C " + getString(R.string.expected);

                                tempForecast = tempForecast + " " + FirstNull(tsplit[1].substring(2, 4)) + getString(R.string.hourru) + " " + FirstNull(tsplit[1].substring(0, 2)) + " " + getString(R.string.dateru);

                                Trends.set(i0, Trends.get(i0) + tempForecast + "<br>");
                            }
                        }
                    }
                }
                //QNH и альтиметр
                if ((Type == METAR || Type == SPECI) && mode == 0) {
                    int o;
                    for (o = 3; o < win.length; o++) {
                        // "Q1015" shows as 1015 hPa, and "Q0998" as 998 after FirstNull. "A3002"
                        // shows as 30.02, on a new line when a QNH is already present.
                        if (win[o].length() == 5 && win[o].charAt(0) == 'Q') {
                            String QNHtext = win[o].substring(1, win[o].length());
                            if (isDigit(QNHtext)) {
                                textQNH.setText("<b>" + getString(R.string.QNH) + ":</b> " + FirstNull(QNHtext) + " " + getString(R.string.hPa));
                            }
                        }
                        if (win[o].length() == 5 && win[o].charAt(0) == 'A') {
                            String QNHtext = win[o].substring(1, win[o].length());
                            if (isDigit(QNHtext)) {
                                if (!textQNH.getText().equals(""))
                                    textQNH.setText(textQNH.getText() + "<br><b>" + getString(R.string.altimiter) + ":</b> " + QNHtext.substring(0, 2) + "." + QNHtext.substring(2, 4));
                                else
                                    textQNH.setText("<b>" + getString(R.string.altimiter) + ":</b> " + QNHtext.substring(0, 2) + "." + QNHtext.substring(2, 4));
                            }
                        }
                    }
                }
                //CAVOK
                if ((Type == METAR || Type == SPECI) && mode == 0) {
                    // CAVOK in the main body adds 10 km or more to the visibility field and
                    // replaces the cloud text. The inner loop looks for CAVOK in the trend span,
                    // which overrides the trend visibility and clouds collected above.
                    for (int o = 3; o < endline; o++) {
                        if (win[o].equals("CAVOK")) {
                            textVisibility.setText(textVisibility.getText() + "<br><b>" + getString(R.string.visibility) + ":</b> 10 " + getString(R.string.km) + " " + getString(R.string.and) + " " + getString(R.string.more));
                            textClouds.setText("<b>" + getString(R.string.clouds) + ": </b>" + getString(R.string.cavok));
                        }
                        for (int o2 = endline; o2 < n2; o2++) {
                            if (win[o2].equals("CAVOK")) {
                                trendVisibility = getString(R.string.visibility) + " 10 " + getString(R.string.km) + " " + getString(R.string.and) + " " + getString(R.string.more);
                                trendVisibility = trendVisibility.toLowerCase() + "; ";
                                trendClouds = getString(R.string.cavok).toLowerCase();
                            }
                        }
                    }
                }

                //Тренд метара
                if ((Type == METAR || Type == SPECI) && n1 > 0 && mode == 0) {
                    // The trend line starts with the label of the trend word at endline. Then come
                    // any FM, TL or AT times ("FM1300" reads as from 13:00 UTC), then the trend
                    // visibility, weather and clouds. A trailing "; " is removed at the end.
                    if (win[endline].equals("NOSIG")) {
                        textTempo.setText("<b>" + getString(R.string.NOSIG) + "</b> ");
                    }
                    if (win[endline].equals("TEMPO")) {
                        textTempo.setText("<b>" + getString(R.string.TEMPO) + ":</b> ");
                    }
                    if (win[endline].equals("BECMG")) {
                        textTempo.setText("<b>" + getString(R.string.BECMG) + ":</b> ");
                    }
                    for (int o = endline; o < win.length; o++) {
                        if (win[o].length() == 6 && win[o].substring(0, 2).equals("FM")) {
                            textTempo.setText(textTempo.getText() + getString(R.string.from) + " " + win[o].substring(2, 4) + ":" + win[o].substring(4, 6) + " UTC; ");
                        }
                        if (win[o].length() == 6 && win[o].substring(0, 2).equals("TL")) {
                            textTempo.setText(textTempo.getText() + getString(R.string.till) + " " + win[o].substring(2, 4) + ":" + win[o].substring(4, 6) + " UTC; ");
                        }
                        if (win[o].length() == 6 && win[o].substring(0, 2).equals("AT")) {
                            textTempo.setText(textTempo.getText() + getString(R.string.at) + " " + win[o].substring(2, 4) + ":" + win[o].substring(4, 6) + " UTC; ");
                        }
                    }

                    textTempo.setText(textTempo.getText() + trendVisibility + trendWeather + trendClouds);
                    if (textTempo.getText().toString().charAt(textTempo.getText().toString().length() - 2) == ';')
                        textTempo.setText(textTempo.getText().toString().substring(0, textTempo.getText().length() - 2));
                }

                //Группы изменений тафора
                if (mode == 0 && Type == TAF) {
                    // TAF change groups are printed in the order they appear, each heading
                    // followed by the lines gathered above.
                    if (Seps.size() > 0) {
                        for (int i0 = 0; i0 < Seps.size(); i0++) {
                            textTempo.setText(textTempo.getText() + Trends.get(i0));
                        }
                    }
                }

                //RMK
                if (mode == 0) {
                    // The RMK heading and the AO1/AO2 notes are found by searching all of
                    // MainString, not only the remark groups.
                    if (MainString.contains("RMK"))
                        textRMK.setText("<b>" + getString(R.string.RMK) + ":</b><br>");
                    if (MainString.contains("AO1"))
                        textRMK.setText(textRMK.getText() + getString(R.string.ao1) + "<br>");
                    if (MainString.contains("AO2"))
                        textRMK.setText(textRMK.getText() + getString(R.string.ao2) + "<br>");

                    // The loop starts at n2, the RMK index. In a report of four or more groups
                    // without RMK, n2 equals win.length and no group is read.
                    for (int o = n2; o < win.length; o++) {
                        // "QBB200" gives a cloud base of 200 m. "QFE745" gives 745 mmHg, and
                        // "QFE745/0993" adds "or 993 hPa".
                        if (win[o].contains("QBB") && win[o].length() == 6) {
                            String QBB = FirstNull(win[o].substring(3, 6));
                            textRMK.setText(textRMK.getText() + getString(R.string.QBB) + " " + QBB + " " + getString(R.string.meters) + "<br>");
                        }
                        if (win[o].contains("QFE") && win[o].length() >= 6) {
                            String QFEval2 = win[o].substring(3, 6);
                            if (win[o].length() == 6) {
                                textRMK.setText(textRMK.getText() + "QFE " + QFEval2 + " " + getString(R.string.mmHg) + "<br>");
                            }

                            if (win[o].length() > 6 && win[o].charAt(6) == '/') {
                                String QFEval3 = FirstNull(win[o].substring(7, win[o].length()));
                                textRMK.setText(textRMK.getText() + "QFE " + QFEval2 + " " + getString(R.string.mmHg) + " " + getString(R.string.or) + " " + QFEval3 + " " + getString(R.string.hPa) + "<br>");
                            }

                        }
                        //SLP
                        if (win[o].contains("SLP") && win[o].length() == 6) {
                            // "SLP165" prints as 1016.5 hPa: "10" is put before characters 3–4,
                            // and the last digit becomes the tenth.
                            String SLPval = win[o].substring(3, 5) + "." + win[o].charAt(5);
                            textRMK.setText(textRMK.getText() + getString(R.string.slp) + " 10" + SLPval + " " + getString(R.string.hPa) + "<br>");
                        }
                        //SFC видимость
                        if (win[o].contains("SFC")) {
                            // For SFC, and likewise for TWR below, the group two places later is
                            // shown as a visibility in statute miles, as in "SFC VIS 1/2".
                            textRMK.setText(textRMK.getText() + getString(R.string.SFC) + " " + win[o + 2] + " " + getString(R.string.sm) + "<br>");
                        }
                        //TWR видимость
                        if (win[o].contains("TWR")) {
                            textRMK.setText(textRMK.getText() + getString(R.string.TWR) + " " + win[o + 2] + " " + getString(R.string.sm) + "<br>");
                        }
                        //температура и точка росы с десятыми
                        if (win[o].charAt(0) == 'T' && (win[o].length() == 9 && isDigit(win[o].substring(1, win[o].length())))) {
                            // "T02220083" gives a temperature of +22.2 °C and a dew point of +8.3
                            // °C. The digit after T and the fifth digit are sign flags: 0 for
                            // plus, 1 for minus.
                            String Column = "";

                            if (win[o].charAt(1) == '0')
                                Column = "+";
                            if (win[o].charAt(1) == '1')
                                Column = "-";
                            String ttext = win[o].substring(2, 5);
                            textRMK.setText(textRMK.getText() + getString(R.string.temperature) + " " + Column + FirstNull(ttext.substring(0, 2)) + "." + ttext.charAt(2) + " °C<br>");
                            if (win[o].charAt(5) == '0')
                                Column = "+";
                            if (win[o].charAt(5) == '1')
                                Column = "-";
                            ttext = win[o].substring(6, 9);
                            textRMK.setText(textRMK.getText() + getString(R.string.dewpoint) + " " + Column + FirstNull(ttext.substring(0, 2)) + "." + ttext.charAt(2) + " °C<br>");
                        }
                        //облачность по октантам
                        if (win[o].contains("ST") || win[o].contains("SC") || win[o].contains("CU") || win[o].contains("NS") || win[o].contains("AC") || win[o].contains("AS")) {
                            // An octant cloud remark such as "3ST010" gives 3 octants of the ST
                            // type at 10 × 30 = 300 m. When several type letters match, the last
                            // test in the list decides.
                            if (isDigit("" + win[o].charAt(0)) && win[o].length() == 6) {
                                String metertext = String.valueOf(Integer.parseInt(win[o].substring(3, 6)) * 30);
                                String vert = "";
                                if (win[o].contains("ST"))
                                    vert = getString(R.string.ST);
                                if (win[o].contains("SC"))
                                    vert = getString(R.string.SC);
                                if (win[o].contains("CU"))
                                    vert = getString(R.string.CU);
                                if (win[o].contains("NS"))
                                    vert = getString(R.string.NS);
                                if (win[o].contains("AC"))
                                    vert = getString(R.string.AC);
                                if (win[o].contains("AS"))
                                    vert = getString(R.string.AS);
                                textRMK.setText(textRMK.getText() + vert + " " + win[o].charAt(0) + " " + getString(R.string.octant) + " " + getString(R.string.at) + " " + metertext + " " + getString(R.string.meters) + " <br>");
                            }
                        }
                        //maxTemp 6
                        if (win[o].charAt(0) == '1' && (win[o].length() == 5 && isDigit(win[o]))) {
                            // "10142" is a six-hour maximum of +14.2 °C and "11021" one of -2.1
                            // °C. The second digit is the sign flag, and FirstNull drops one
                            // leading zero of the whole degrees.
                            String Column = FirstNull(win[o].substring(2, 4)) + "." + win[o].charAt(4);
                            if (win[o].charAt(1) == '0')
                                Column = "+" + Column;
                            if (win[o].charAt(1) == '1')
                                Column = "-" + Column;
                            textRMK.setText(textRMK.getText() + getString(R.string.maxtemp6) + " " + Column + " °C<br>");
                        }
                        //minTemp 6
                        if (win[o].charAt(0) == '2' && (win[o].length() == 5 && isDigit(win[o]))) {
                            // Groups starting with 2 use the same layout for the six-hour minimum.
                            String Column = FirstNull(win[o].substring(2, 4)) + "." + win[o].charAt(4);
                            if (win[o].charAt(1) == '0')
                                Column = "+" + Column;
                            if (win[o].charAt(1) == '1')
                                Column = "-" + Column;
                            textRMK.setText(textRMK.getText() + getString(R.string.mintemp6) + " " + Column + " °C<br>");
                        }
                        //maxTemp и minTemp 24
                        if (win[o].charAt(0) == '4' && (win[o].length() == 9 && isDigit(win[o]))) {
                            // "401001015" holds a 24-hour maximum of +10.0 °C in digits 1–4 and a
                            // minimum of -1.5 °C in digits 5–8, each led by its sign flag.
                            String maxColumn = FirstNull(win[o].substring(2, 4)) + "." + win[o].charAt(4);
                            if (win[o].charAt(1) == '0')
                                maxColumn = "+" + maxColumn;
                            if (win[o].charAt(1) == '1')
                                maxColumn = "-" + maxColumn;
                            String mincolum = FirstNull(win[o].substring(6, 8)) + "." + win[o].charAt(8);
                            if (win[o].charAt(5) == '0')
                                mincolum = "+" + mincolum;
                            if (win[o].charAt(5) == '1')
                                mincolum = "-" + mincolum;
                            textRMK.setText(textRMK.getText() + getString(R.string.maxtemp24) + " " + maxColumn + " °C<br>");
                            textRMK.setText(textRMK.getText() + getString(R.string.mintemp24) + " " + mincolum + " °C<br>");
                        }
                        //tendency 3
                        if (win[o].charAt(0) == '5' && (win[o].length() == 5 && isDigit(win[o]))) {
                            // "52032" gives the tendency text for code 2 and a change of 3.2 hPa.
                            // Codes 0 to 8 each select a text; any other code leaves it empty.
                            String pre = "";
                            if (win[o].charAt(1) == '0')
                                pre = getString(R.string.pressure0);
                            if (win[o].charAt(1) == '1')
                                pre = getString(R.string.pressure1);
                            if (win[o].charAt(1) == '2')
                                pre = getString(R.string.pressure2);
                            if (win[o].charAt(1) == '3')
                                pre = getString(R.string.pressure3);
                            if (win[o].charAt(1) == '4')
                                pre = getString(R.string.pressure4);
                            if (win[o].charAt(1) == '5')
                                pre = getString(R.string.pressure5);
                            if (win[o].charAt(1) == '6')
                                pre = getString(R.string.pressure6);
                            if (win[o].charAt(1) == '7')
                                pre = getString(R.string.pressure7);
                            if (win[o].charAt(1) == '8')
                                pre = getString(R.string.pressure8);
                            String presstext = FirstNull(win[o].substring(2, 4)) + "." + win[o].charAt(4);
                            textRMK.setText(textRMK.getText() + getString(R.string.pressuretendency) + ": " + pre + ", " + getString(R.string.tendency3) + ": " + presstext + " " + getString(R.string.hPa) + "<br>");
                        }
                        //precipitation 6
                        if (win[o].charAt(0) == '6' && (win[o].length() == 5 && isDigit(win[o]))) {
                            // "60012" gives 0.12 inch: digits 1–2 are whole inches after FirstNull
                            // and digits 3–4 the hundredths. Groups starting with 7 have the same
                            // layout.
                            String preci = FirstNull(win[o].substring(1, 3)) + "." + win[o].substring(3, 5);
                            textRMK.setText(textRMK.getText() + getString(R.string.precip6) + ":" + preci + " " + getString(R.string.inch) + "<br>");
                        }
                        //precipitation 7
                        if (win[o].charAt(0) == '7' && (win[o].length() == 5 && isDigit(win[o]))) {
                            String preci = FirstNull(win[o].substring(1, 3)) + "." + win[o].substring(3, 5);
                            textRMK.setText(textRMK.getText() + getString(R.string.precip7) + ":" + preci + " " + getString(R.string.inch) + "<br>");
                        }
                    }

                    // These obscuration notes are searched for in all of MainString because each
                    // one spans two groups.
                    if (MainString.contains("MT OBSC"))
                        textRMK.setText(textRMK.getText() + getString(R.string.MTOBSC) + "<br>");

                    if (MainString.contains("MAST OBSC"))
                        textRMK.setText(textRMK.getText() + getString(R.string.MASTOBSC) + "<br>");

                    if (MainString.contains("OBST OBSC"))
                        textRMK.setText(textRMK.getText() + getString(R.string.OBSTOBSC) + "<br>");

                }
            } catch (Exception ex) {
                Toast.makeText(this, "Error of decoding", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        } else {
            textType.setText(getString(R.string.typemetar));  //если сводка пустая - подсказка
        }
        if (mode == 0) {
            // Fields built as markup are converted here on every path: success, error and empty
            // box. textType and textWind were already set through Html.fromHtml, and textAirport
            // is not converted.
            textTime.setText(Html.fromHtml(textTime.getText().toString()));
            textVisibility.setText(Html.fromHtml(textVisibility.getText().toString()));
            textRunway.setText(Html.fromHtml(textRunway.getText().toString()));
            textWeatherElement.setText(Html.fromHtml(textWeatherElement.getText().toString()));
            textClouds.setText(Html.fromHtml(textClouds.getText().toString()));
            textTemperature.setText(Html.fromHtml(textTemperature.getText().toString()));
            textTempo.setText(Html.fromHtml(textTempo.getText().toString()));
            textQNH.setText(Html.fromHtml(textQNH.getText().toString()));
            textRMK.setText(Html.fromHtml(textRMK.getText().toString()));
        }
        //пустые текстбоксы скрываются

        if (mode == 0){
            // Fields that are still empty are hidden. textTime and textRMK are not in this list,
            // so they stay visible even when empty.
            if (textAirport.getText().toString().equals("")) {
                textAirport.setVisibility(View.GONE);
            }
            if (textType.getText().toString().equals("")) {
                textType.setVisibility(View.GONE);
            }
            if (textWind.getText().toString().equals("")) {
                textWind.setVisibility(View.GONE);
            }
            if (textVisibility.getText().toString().equals("")) {
                textVisibility.setVisibility(View.GONE);
            }
            if (textWeatherElement.getText().toString().equals("")) {
                textWeatherElement.setVisibility(View.GONE);
            }
            if (textClouds.getText().toString().equals("")) {
                textClouds.setVisibility(View.GONE);
            }
            if (textTemperature.getText().toString().equals("")) {
                textTemperature.setVisibility(View.GONE);
            }
            if (textQNH.getText().toString().equals("")) {
                textQNH.setVisibility(View.GONE);
            }
            if (textRunway.getText().toString().equals("")) {
                textRunway.setVisibility(View.GONE);
            }
            if (textTempo.getText().toString().equals("")) {
                textTempo.setVisibility(View.GONE);
            }
        }

        // Empty except in mode 1 for a downloaded METAR or SPECI, where it holds the age text.
        return result;
    }

    /**
     * Appends the decoded phenomena of one group to mainWeather. After a leading "+" or "-" is
     * removed, the group is read only if it has even length, no digits, and is not "AUTO" or "WS".
     * It is then cut into two-letter codes, so "+TSRA" adds TS and RA joined by a space and closed
     * with ", ". Unknown codes add no text but still get their separators.
     */
    void readWeatherElements(String WeatherString)
    {
        int k;
        String weatherCodes = (WeatherString.charAt(0) == '+' || WeatherString.charAt(0) == '-') ? WeatherString.substring(1, WeatherString.length()) : WeatherString;
        //группа погоды состоит из пар букв
        boolean inPairs = weatherCodes.length() % 2 == 0 && !weatherCodes.equals("WS");
        if (inPairs && !this.hasDigits(weatherCodes) && !weatherCodes.equals("AUTO")) {
            int codeCount = weatherCodes.length() / 2;
            String[] buffer = new String[codeCount];

            for (k = 0; k < codeCount; k++) {
                int x = k * 2;
                String weatherElement = weatherCodes.substring(x, x + 2);
                buffer[k] = weatherElement;
                // The intensity word is written only while mainWeather is empty, that is, for the
                // first group that contributes to the current section. The leading space it starts
                // with ends up right after the label.
                if (this.mainWeather.equals("")) {
                    this.mainWeather = " ";
                    if (WeatherString.charAt(0) == '+') {
                        this.mainWeather = this.mainWeather + " " + getString(R.string.heavy) + " ";
                    }

                    if (WeatherString.charAt(0) == '-') {
                        this.mainWeather = this.mainWeather + " " + getString(R.string.light) + " ";
                    }
                }

                if (buffer[k].equals("SH")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SH);
                }

                if (buffer[k].equals("MI")) {
                    this.mainWeather = this.mainWeather + getString(R.string.MI);
                }

                if (buffer[k].equals("VC")) {
                    this.mainWeather = this.mainWeather + getString(R.string.VC);
                }

                if (buffer[k].equals("BC")) {
                    this.mainWeather = this.mainWeather + getString(R.string.BC);
                }

                if (buffer[k].equals("DR")) {
                    this.mainWeather = this.mainWeather + getString(R.string.DR);
                }

                if (buffer[k].equals("BL")) {
                    this.mainWeather = this.mainWeather + getString(R.string.BL);
                }

                if (buffer[k].equals("RE")) {
                    this.mainWeather = this.mainWeather + getString(R.string.RE);
                }

                if (buffer[k].equals("SN")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SN);
                }

                if (buffer[k].equals("RA")) {
                    this.mainWeather = this.mainWeather + getString(R.string.RA);
                }

                if (buffer[k].equals("DZ")) {
                    this.mainWeather = this.mainWeather + getString(R.string.DZ);
                }

                if (buffer[k].equals("SG")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SG);
                }

                if (buffer[k].equals("GR")) {
                    this.mainWeather = this.mainWeather + getString(R.string.GR);
                }

                if (buffer[k].equals("FG")) {
                    this.mainWeather = this.mainWeather + getString(R.string.FG);
                }

                if (buffer[k].equals("BR")) {
                    this.mainWeather = this.mainWeather + getString(R.string.BR);
                }

                if (buffer[k].equals("FU")) {
                    this.mainWeather = this.mainWeather + getString(R.string.FU);
                }

                if (buffer[k].equals("VA")) {
                    this.mainWeather = this.mainWeather + getString(R.string.VA);
                }

                if (buffer[k].equals("HZ")) {
                    this.mainWeather = this.mainWeather + getString(R.string.HZ);
                }

                if (buffer[k].equals("SA")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SA);
                }

                if (buffer[k].equals("DU")) {
                    this.mainWeather = this.mainWeather + getString(R.string.DU);
                }

                if (buffer[k].equals("SQ")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SQ);
                }

                if (buffer[k].equals("SS")) {
                    this.mainWeather = this.mainWeather + getString(R.string.SS);
                }

                if (buffer[k].equals("DS")) {
                    this.mainWeather = this.mainWeather + getString(R.string.DS);
                }

                if (buffer[k].equals("TS")) {
                    this.mainWeather = this.mainWeather + getString(R.string.TS);
                }

                if (buffer[k].equals("IC")) {
                    this.mainWeather = this.mainWeather + getString(R.string.IC);
                }

                if (buffer[k].equals("PL")) {
                    this.mainWeather = this.mainWeather + getString(R.string.PL);
                }

                if (buffer[k].equals("GS")) {
                    this.mainWeather = this.mainWeather + getString(R.string.GS);
                }

                if (buffer[k].equals("UP")) {
                    this.mainWeather = this.mainWeather + getString(R.string.UP);
                }

                if (buffer[k].equals("PO")) {
                    this.mainWeather = this.mainWeather + getString(R.string.PO);
                }

                if (buffer[k].equals("FC")) {
                    this.mainWeather = this.mainWeather + getString(R.string.FC);
                }

                if (k < codeCount - 1) {
                    this.mainWeather = this.mainWeather + " ";
                }

                if (k == codeCount - 1) {
                    this.mainWeather = this.mainWeather + ", ";
                }
            }
        }
    }

            /*
            Облачность
             */

    void readClouds(String CloudCodeString, Boolean smallLine)
    {
        // Only groups of six, eight or nine characters are read, as in "BKN020", "BKN020CB" and
        // "SCT030TCU". The first three letters must be FEW, SCT, BKN or OVC, and the next three
        // digits or slashes. The height is that number times 30 m: 020 gives 600 m, or round(600 ×
        // 3.28) = 1968 ft in American mode.
        if (CloudCodeString.length() == 6 || CloudCodeString.length() == 8 || CloudCodeString.length() == 9) {
            String CloudType = CloudCodeString.substring(0, 3);
            String CoverageHeight = CloudCodeString.substring(3, 6);
            if ((CloudType.equals("FEW") || CloudType.equals("SCT") || CloudType.equals("BKN") || CloudType.equals("OVC")) && this.isDigit(CoverageHeight)) {
                // The "Clouds" label starts the text only when mainClouds is empty: bold for the
                // main line, plain for trend lines.
                this.mainClouds = (this.mainClouds.equals("") && !smallLine) ? "<b>" + getString(R.string.clouds) + ": </b> " : this.mainClouds;
                this.mainClouds = (this.mainClouds.equals("") && smallLine) ? getString(R.string.clouds) + " " : this.mainClouds;
                this.mainClouds = CloudType.equals("FEW") ? this.mainClouds + getString(R.string.FEW) + " " : this.mainClouds;
                this.mainClouds = CloudType.equals("SCT") ? this.mainClouds + getString(R.string.SCT) + " " : this.mainClouds;
                this.mainClouds = CloudType.equals("BKN") ? this.mainClouds + getString(R.string.BKN) + " " : this.mainClouds;
                this.mainClouds = CloudType.equals("OVC") ? this.mainClouds + getString(R.string.OVC) + " " : this.mainClouds;
                long CloudElementValue = (CoverageHeight.equals("///") ? 0L : Integer.parseInt(CoverageHeight)) * 30L;  //высота в сотнях футов, ~30 м
                String CloudElementString = getString(R.string.meters);
                if (this.americanMetric) {
                    CloudElementValue = Math.round(CloudElementValue * 3.28D);
                    CloudElementString = getString(R.string.feet);
                }

                if (CloudElementValue != 0L) {
                    this.mainClouds = this.mainClouds + CloudElementValue + " " + CloudElementString;
                }

                // A zero height, from "000" or "///", prints no height and cuts the last three
                // characters from the text built so far.
                if (CloudElementValue == 0L) {
                    this.mainClouds = this.mainClouds.substring(0, this.mainClouds.length() - 3);
                }

                // The characters from index 6 on name a convective type; only an exact "CB" or
                // "TCU" adds a note.
                if (CloudCodeString.substring(6, CloudCodeString.length()).equals("CB")) {
                    this.mainClouds = this.mainClouds + " " + getString(R.string.CB);
                }

                if (CloudCodeString.substring(6, CloudCodeString.length()).equals("TCU")) {
                    this.mainClouds = this.mainClouds + " " + getString(R.string.TCU);
                }

                // Each layer ends with ", ", which callers trim after the last one.
                this.mainClouds = this.mainClouds + ", ";
            }
        }

    }


    /**
     * Writes temperature and dew point when the group, with every "M" removed, has five characters
     * including "/": "15/10" gives +15° and +10°, and "M02/M05" gives -2° and -5°. Each matching
     * call replaces textTemperature, so the last matching group wins. (char) 176 is the degree
     * sign.
     */
    void readTemperature(String TemperatureString)
    {
        String s = TemperatureString.replaceAll("M", "");
        if (s.length() == 5 && s.contains("/")) {
            int i = TemperatureString.indexOf("/");
            String temp = TemperatureString.substring(0, i);
            String Dewpoint = TemperatureString.substring(i + 1, TemperatureString.length());
            if (this.isDigit(temp.replaceAll("M", "")) && this.isDigit(Dewpoint.replaceAll("M", ""))) {
                if (temp.charAt(0) == 'M') {
                    this.textTemperature.setText("<b>" + getString(R.string.temperature) + ":</b> -" + this.FirstNull(temp.substring(1, 3)) + ((char) 176) + "C  ");
                } else {
                    this.textTemperature.setText("<b>" + getString(R.string.temperature) + ":</b> +" + this.FirstNull(temp) + ((char) 176) + "C  ");
                }

                if (Dewpoint.charAt(0) == 'M') {
                    this.textTemperature.setText(this.textTemperature.getText() + "<br><b>" + getString(R.string.dewpoint) + ":</b> -" + this.FirstNull(Dewpoint.substring(1, 3)) + ((char) 176) + "C  ");
                } else {
                    this.textTemperature.setText(this.textTemperature.getText() + "<br><b>" + getString(R.string.dewpoint) + ":</b> +" + this.FirstNull(Dewpoint) + ((char) 176) + "C  ");
                }
            }
        }

    }

    /**
     * nextGroup is the group after the wind group, read for a variable direction, and smallLine
     * selects plain text for trend lines instead of bold. "27005MPS" gives 270° at 5, and "27010G20KT"
     * adds a gust of 20. Direction VRB shows the tafvrb text.
     */
    private String readWind(String windGroup, String nextGroup, Boolean smallLine) {
        // The first three characters are the direction. "VRB" becomes the variable-wind text, and
        // any other value gets a degree sign.
        String direction = windGroup.substring(0, 3);
        if (direction.equals("VRB")) {
            direction = getString(R.string.tafvrb);
        } else {
            direction = direction + ((char) 176) + "  ";
        }
        // Characters 3–4 are the speed, with one leading zero dropped: "27005MPS" gives 5.
        String speed = this.FirstNull(windGroup.substring(3, 5));
        String unit = windGroup.contains("MPS") ? getString(R.string.mps) : "";
        // In American mode the unit label stays KT and MPS or KMH speeds and gusts are converted:
        // 5 MPS gives round(9.7) = 10 and 36 KMH gives round(19.44) = 19. In metric mode the label is
        // the group's own unit. In either mode a group without MPS, KT or KMH returns an empty
        // string, which callers treat as no wind.
        String displayUnit = "KT";  //в американском режиме скорость в узлах
        double knots = 1D;  //узлов в единице скорости группы
        if (windGroup.contains("KT")) {
            unit = getString(R.string.kt);
        }

        if (windGroup.contains("KMH")) {
            unit = getString(R.string.kmh);
        }

        if (this.americanMetric) {
            if (windGroup.contains("MPS")) {
                knots = 1.94D;
                speed = Long.toString(Math.round(Double.parseDouble(speed) * knots));
            }

            if (windGroup.contains("KMH")) {
                knots = 0.54D;
                speed = Long.toString(Math.round(Double.parseDouble(speed) * knots));
            }
        } else {
            displayUnit = unit;
        }

        String windText;
        // A speed of "0", as in "00000KT", prints calm with no direction.
        if (speed.equals("0")) {
            windText = !smallLine ? "<b>" + getString(R.string.wind) + ":</b> " + getString(R.string.calm) : getString(R.string.wind) + ": " + getString(R.string.calm);
        } else {
            windText = !smallLine ? "<b>" + getString(R.string.wind) + ":</b> " + direction + " " + speed + " " + displayUnit : getString(R.string.wind) + ": " + direction + " " + speed + " " + displayUnit;
        }

        // The two characters after the first "G" are the gust. They are converted with the same
        // factor as the speed, and only in American mode with MPS or KMH.
        if (windGroup.contains("G")) {
            int gustIndex = windGroup.indexOf("G");
            String gust = FirstNull(windGroup.substring(gustIndex + 1, gustIndex + 3));
            if (knots != 1D)
                gust = Long.toString(Math.round(Double.parseDouble(gust) * knots));
            windText = windText + "  " + getString(R.string.gust) + " " + gust + " " + displayUnit;
        }

        // A seven-character next group containing "V", such as "240V300", adds a variable range
        // from 240° to 300°.
        if (nextGroup.contains("V") && nextGroup.length() == 7) {
            windText = windText + "  " + getString(R.string.variablewindfrom) + " " + nextGroup.substring(0, 3) + ((char) 176) + " " + getString(R.string.to) + " " + nextGroup.substring(4, 7) + ((char) 176);
        }

        //без единиц измерения группа ветром не считается, и в американском режиме тоже
        return !unit.equals("") ? windText : "";
    }

    /**
     * nextGroup is the group after the candidate visibility, read for a directional minimum, and
     * smallLine selects plain trend text. Returns an empty string when neither group matches.
     */
    String readVisibility(String visibilityGroup, String nextGroup, Boolean smallLine) {
        String visibilityText = "";
        // A four-digit group is a distance in metres with one leading zero dropped, so "0800"
        // prints 800 m. In American mode "5000" becomes round(5000 / 1609.344) = 3 statute miles.
        if (visibilityGroup.length() == 4 && this.isDigit(visibilityGroup)) {
            String value = this.FirstNull(visibilityGroup);
            String unit = getString(R.string.meters);
            if (this.americanMetric) {
                value = Long.toString(Math.round(Double.parseDouble(value) / 1609.344d));
                unit = getString(R.string.sm);
            }

            if (!smallLine) {
                visibilityText = "<b>" + getString(R.string.visibility) + ":</b>  " + value + " " + unit;
            } else {
                visibilityText = getString(R.string.visibility) + ":  " + value + " " + unit;
            }
        }

        // The next group adds a directional minimum when its first three characters are digits and
        // its suffix from index 4 is one of the eight compass codes: "1500SW" appends "and 1500 m
        // to southwest". Any other suffix adds nothing.
        if (nextGroup.length() > 3) {
            if (this.isDigit(nextGroup.substring(0, 3))) {
                String direction = nextGroup.substring(4, nextGroup.length()).equals("N") ? getString(R.string.north) : "";
                if (nextGroup.substring(4, nextGroup.length()).equals("W")) {
                    direction = getString(R.string.west);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("E")) {
                    direction = getString(R.string.east);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("S")) {
                    direction = getString(R.string.south);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("NE")) {
                    direction = getString(R.string.northeast);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("NW")) {
                    direction = getString(R.string.northwest);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("SW")) {
                    direction = getString(R.string.southwest);
                }

                if (nextGroup.substring(4, nextGroup.length()).equals("SE")) {
                    direction = getString(R.string.southeast);
                }

                String value = this.FirstNull(nextGroup.substring(0, 4));
                String unit = getString(R.string.meters);
                if (this.americanMetric) {
                    value = Long.toString(Math.round(Double.parseDouble(value) / 1609.344d));
                    unit = getString(R.string.sm);
                }

                if (!direction.equals("")) {
                    visibilityText = visibilityText + "  " + getString(R.string.and) + " " + value + " " + unit + " " + getString(R.string.TO) + " " + direction;
                }
            }
        }

        // "9999" replaces everything built above, the directional part included, with 10 km or 10
        // statute miles and more.
        if (visibilityGroup.equals("9999")) {
            if (!smallLine) {
                visibilityText = "<b>" + getString(R.string.visibility) + ":</b> 10 " + (this.americanMetric ? getString(R.string.sm) : getString(R.string.km)) + " " + getString(R.string.and) + " " + getString(R.string.more) + " ";
            } else {
                visibilityText = getString(R.string.visibility) + ": 10 " + (this.americanMetric ? getString(R.string.sm) : getString(R.string.km)) + " " + getString(R.string.and) + " " + getString(R.string.more) + " ";
            }
        }

        return visibilityText;
    }





    //true, если строка состоит только из цифр и '/'
    boolean isDigit(String s) {
        // Also true for groups made only of slashes such as "///", and for mixed groups such as
        // "1214/1218"; callers therefore add their own length or position checks.
        Boolean bol = true;
        for (int i = 0; i < s.length(); i++)
            if (Character.isDigit(s.charAt(i)) || s.charAt(i) == '/') {
            } else
                bol = false;
        return bol;
    }

    boolean hasDigits(String s) {
        // True if any character is a digit; readWeatherElements uses this to skip numeric groups.
        Boolean bol = false;
        for (int i = 0; i < s.length(); i++)
            if (Character.isDigit(s.charAt(i)))
                bol = true;
        return bol;
    }

    //убирает ведущий ноль
    String FirstNull(String s) {
        // Removes one leading zero only: "050" becomes "50" and "005" becomes "05". An empty
        // string throws at charAt(0).
        if (s.charAt(0) == '0')
            return (s.substring(1, s.length()));
        else return s;
    }

    String GetDigits(String s) {
        // Keeps the digits in order and drops everything else, so "P2000FT" gives "2000".
        String output = "";
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i)))
                output += s.charAt(i);
        }
        return output;
    }

    //загрузка сводки с сайта: "1" - метар, "2" - тафор
    class loadfromURL extends AsyncTask<String, Void, Void> {
        /**
         * Stays "" when the request threw, becomes "error" when the reply had no raw_text element,
         * and otherwise holds the report. onPostExecute decodes only in the last case.
         */
        String result = "";
        /**
         * Created only when DialogOpen is set at the start, and dismissed under the same flag at
         * the end.
         */
        ProgressDialog progress;
        String requestURL;
        /**
         * "3" (SPECI) is fetched from the METAR source; type stays null for any first parameter
         * other than "1", "2" or "3".
         */
        Integer type;

        @Override
        protected Void doInBackground(String... params) {
            // doInBackground runs on a worker thread and only sets fields; the screen is updated
            // afterwards from onPostExecute on the main thread.
            if (params[0].equals("1") || params[0].equals("3")) {
                type = METAR;
            }
            if (params[0].equals("2")) {
                type = TAF;
            }
            if (type == METAR) {
                // The address is the "dataserver" preference or a built-in default, with a query
                // for METAR reports of the last three hours for the given station. Jsoup fetches
                // and parses the reply, and the text of each raw_text element is taken as one
                // report; the first one is decoded.
                requestURL = sp.getString("dataserver", "https://aviationweather.gov/cgi-bin/data/dataserver.php") + "?requestType=retrieve&dataSource=metars&hoursBeforeNow=3&mostRecent=false&stationString=" + params[1];
                try {
                    Document doc = Jsoup.connect(requestURL).get();
                    Elements entries = doc.select("raw_text");
                    if (entries.size() > 0) {
                        // The METAR text is prefixed with "METAR" because Decode recognises a
                        // report by its first group. A reply with fewer than four reports leaves
                        // the missing history entries null.
                        result = "METAR " + entries.get(0).text();
                        history1 = "METAR " + entries.get(0).text();
                        history2 = (entries.size() > 1) ? "METAR " + entries.get(1).text() : null;
                        history3 = (entries.size() > 2) ? "METAR " + entries.get(2).text() : null;
                        history4 = (entries.size() > 3) ? "METAR " + entries.get(3).text() : null;
                    } else
                        result = "error";
                } catch (Exception e) {
                    // The exception is only logged, leaving result "", so nothing changes on
                    // screen apart from the spinner and flags.
                    e.printStackTrace();
                }
            }
            if (type == TAF) {
                // TAF requests use the same address with the TAF source. The first raw_text is
                // used as is, and the history entries are not touched.
                requestURL = sp.getString("dataserver", "https://aviationweather.gov/cgi-bin/data/dataserver.php") + "?requestType=retrieve&dataSource=tafs&hoursBeforeNow=3&mostRecent=false&stationString=" + params[1];
                try {
                    Document doc = Jsoup.connect(requestURL).get();
                    Elements entries = doc.select("raw_text");
                    if (entries.size() > 0)
                        result = entries.get(0).text();
                    else
                        result = "error";
                } catch (IOException e) {
                    // A failed request is logged and result stays "".
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Only loads started while DialogOpen is set show the progress box and hide the
            // history button. Loads started by a swipe or by the unit switch show no progress box.
            if (DialogOpen) {
                progress = new ProgressDialog(MainActivity.this);
                progress.setMessage(getString(R.string.loading));
                progress.show();
                // After a failed load or a TAF load the button stays hidden, because only a METAR
                // success shows it again.
                HistoryButton.setVisibility(View.INVISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (DialogOpen) {
                // While the browse dialog is open, an "error" result reveals its error label so a
                // different station code can be tried. Loads started any other way report nothing
                // on "error".
                TextView textView = browseLayout.findViewById(R.id.browseWrong);
                if (result.equals("error")) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
            // On success the report replaces the edit box and MainString, and LoadedFromWeb is set
            // so the age is shown. Decode(0, ...) fills the fields before the browse dialog is
            // closed.
            if (!result.equals("") && !result.equals("error")) {
                MainText.setText(result);
                MainString = result;
                LoadedFromWeb = true;
                // type is METAR also for reloads of a SPECI, which use the METAR source, so those
                // also show the history button.
                if (type == METAR)
                    HistoryButton.setVisibility(View.VISIBLE);
                Decode(0, "null");
                if (DialogOpen) {
                    loadDialog.dismiss();
                }

            }
            if (DialogOpen) {
                progress.dismiss();
            }
            // The spinner stops however the load ended.
            swipeRefreshLayout.setRefreshing(false);
            // DialogOpen is cleared even when the dialog stays open after an error; the METAR and
            // TAF buttons raise it again.
            DialogOpen = false;
        }
    }

}
