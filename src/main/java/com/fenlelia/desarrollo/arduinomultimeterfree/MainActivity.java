/*
 * Runs the main multimeter screen: it connects over Bluetooth to a board that streams readings
 * framed as "<value>", sends single-character commands to pick the measuring mode or ohm range,
 * and formats each reading for the selected mode. The mode lives in genButState, which the left
 * and right buttons step through. Light mode instead reads the phone's light sensor, and sound
 * mode plays a tone for low readings. Flags shared between the UI thread, the connect thread and
 * the receiver (bluetoothConected, screenPaused, main_activity_paused) decide whether commands are
 * sent and readings shown. onCreate must run init and the launcher registration before any
 * connection or permission step.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth.BluetoothMain;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogButtonInfo;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogMultimeterHelp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogRateApp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSaveValue;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSubscribe;
import com.fenlelia.desarrollo.arduinomultimeterfree.generator.MyGenerator;
import com.fenlelia.desarrollo.arduinomultimeterfree.m_tools.AppMainState;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.ListSavedValueActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.NavigationClickListener;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.ResistanceColorActivity;

import java.text.DecimalFormat;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in init and also handed to the application object, so other code can reach the same
     * instance.
     */
    private BluetoothMain bluetoothMain;
    /**
     * Private preferences file holding the connection settings, opt-out flags and the rate
     * counter; def_pref is the separate default preferences file.
     */
    private SharedPreferences pref;
    private LinearLayout layoutOmios;
    private LinearLayout speakerLayout;
    private LinearLayout resetZeroLayout;
    private Sensor mLight;
    private SensorEventListener sensorEventListener;
    private SensorManager mSensorManager;
    /**
     * Tone frequency passed to the sound generator each time startSound runs in sound mode.
     */
    private int gen_freq_tester = 800;
    /**
     * Set true in onPause and false in onResume or on entering sound mode; while true, sound-mode
     * readings stop the tone instead of starting it.
     */
    private boolean main_activity_paused = false;

    private MyGenerator soundGenerator;
    private TextView digitText;
    private TextView digitTextInfo;
    private TextView textDigit3;
    private TextView textOmios220;
    private TextView textOmios10k;
    private TextView textOmios100k;

    /**
     * Index of the current measuring mode, always kept between OM_STATE and STATE_BUTTON_COUNT by
     * setGenButtonState.
     */
    private int genButState = 0;
    /**
     * The mode constants run 0 to 7 in the order the left and right buttons step through them, so
     * reordering them changes the button sequence.
     */
    private final int OM_STATE = 0;
    private final int TEMP_STATE = 1;
    private final int VOLT_STATE = 2;
    private final int LUZ_STATE = 3;
    private final int AMP_STATE = 4;
    private final int SOUND_STATE = 5;
    private final int CAP_STATE = 6;
    private final int IND_STATE = 7;
    /**
     * Highest mode index rather than a count, used as the upper clamp; it equals IND_STATE.
     */
    private final int STATE_BUTTON_COUNT = 7;

    private ImageButton imageButtonGen;
    private ImageView imageViewPause;
    private AdView mAdView;
    private Typeface font;
    private Typeface font_main;
    private DrawerLayout drawer;
    /**
     * Lifecycle values stored in activity_state and exposed through getActivity_state.
     */
    private final int ACTIVITY_ALIVE = 0;
    private final int ACTIVITY_IS_DEAD = 1;
    private final int ACTIVITY_IN_PAUSE = 2;
    /**
     * While true, new readings are not written to the display, which freezes the last value;
     * onClickPlay clears it.
     */
    private boolean screenPaused = false;
    /**
     * Tracks whether the light listener is registered, so every unregister is guarded and only
     * light mode leaves it registered.
     */
    private boolean sensorRegistred = false;
    /**
     * Gates sendData; set by the ACL receiver and the public setter, and cleared by
     * noConectedState.
     */
    private boolean bluetoothConected = false;
    /**
     * Alpha for the ohm ranges that are not selected; the selected one gets 1.
     */
    private float omiosAlpha = .2f;
    private boolean dont_showAlert = false;
    /**
     * The rate dialog shows only once the stored open count exceeds this value.
     */
    private final int rate_apertura_count = 10;
    private int rate_apper_count;
    private boolean dont_show_rate;
    private boolean dont_show_info_button;
    private AlertDialog dialog;
    private SharedPreferences def_pref;
    /**
     * Offset captured by onClickResetZeroOm and subtracted from the shown resistance in ohm mode.
     */
    private float ohmZeroPoint = 0f;
    private boolean dont_showAlertSubscribe = false;
    private NavigationView navigationView;
    private AppMainState appMainState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init fills pref, navigationView and the views the later steps use,
        // and the launchers must be registered before checkConnectPermission calls
        // pLauncher.launch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        activity_state = ACTIVITY_ALIVE;
        addAds();
        init();
        registerPermissionReceiver();
        drawerLayout();
        checkConnectPermission();
        initSensoreLight();
        sensoreListener();

        // Auto-connects only when auto connection is on and the Bluetooth connection type is
        // selected; both preference defaults make this false on first run.
        if (pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, false)
                && pref.getBoolean(Constants.TYPE_CONNECTION_MAIN, true)) {
            bt_connection();
        }
    }

    private void registerPermissionReceiver() {
        // An OK result from the system enable-Bluetooth request goes straight into startBluetooth,
        // so enabling from btAlertDialog also connects.
        btIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                startBluetooth();
            }
        });
        // The result only updates isConnectGranted; no connection or audio request follows from it
        // here.
        pLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isConnect -> {
            isConnectGranted = isConnect;
        });
    }

    /**
     * On Android 12 and later BLUETOOTH_CONNECT is a runtime permission, so it is requested when
     * missing. When it is already granted, or on older versions, the audio permission step runs
     * and the connect flag is set directly.
     */
    private void checkConnectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                pLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                audioRecordPermition();
                isConnectGranted = true;
            }
        } else {
            audioRecordPermition();
            isConnectGranted = true;
        }
    }

    /**
     * Finds the views, wires this activity and its BluetoothMain into the application object,
     * loads fonts and the opt-out flags, and starts the display in ohm mode with the 220 range
     * highlighted.
     */
    private void init() {
        def_pref = PreferenceManager.getDefaultSharedPreferences(this);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        resetZeroLayout = findViewById(R.id.resetZeroLayout);
        textOmios220 = findViewById(R.id.textViewOm220);
        textOmios10k = findViewById(R.id.textViewOm10k);
        textOmios100k = findViewById(R.id.textViewOm100k);
        imageViewPause = findViewById(R.id.imageViewPause);
        layoutOmios = findViewById(R.id.layoutOmios);
        speakerLayout = findViewById(R.id.speakerLayout);
        textDigit3 = findViewById(R.id.textDigit3);
        imageButtonGen = findViewById(R.id.imageButtonGen);
        digitText = findViewById(R.id.textDigit);
        digitTextInfo = findViewById(R.id.textDigitInfo);
        bluetoothMain = new BluetoothMain(this);
        appMainState = (AppMainState) getApplicationContext();
        appMainState.setMainActivity(this);
        appMainState.setBluetoothMain(bluetoothMain);
        font_main = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        soundGenerator = new MyGenerator(this);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        digitText.setTextColor(getResources().getColor(R.color.color_azul_light));
        textDigit3.setTextColor(getResources().getColor(R.color.color_azul_light));
        dont_showAlert = pref.getBoolean(Constants.DONT_SHOW_ALERT, false);
        dont_showAlertSubscribe = pref.getBoolean(Constants.DONT_SHOW_SUBSCRIBE, false);
        dont_show_rate = pref.getBoolean(Constants.DONT_SHOW_RATE, false);
        dont_show_info_button = pref.getBoolean(Constants.DONT_SHOW_INFO_BUTTON, false);
        // Menu item 1 gets its title from the stored auto-connection flag; pref must already be
        // assigned above.
        setAutoConnectionState(navigationView.getMenu().getItem(1));
        Log.d("MyLog", "Main activity  " + appMainState);
        font = Typeface.createFromAsset(getAssets(), "fonts/digit.TTF");
        digitText.setTypeface(font);
        layoutOmios.setVisibility(View.VISIBLE);
        textOmios220.setTypeface(font);
        textOmios10k.setTypeface(font);
        textOmios100k.setTypeface(font);
        textOmios10k.setAlpha(.3f);
        textOmios100k.setAlpha(.3f);
        digitText.setText("0.L");
        // The rate counter update and the subscribe dialog run in the callback given to
        // showAdIfAvailable, not directly here.
        appMainState.showAdIfAvailable(this, () -> {
            setRateApperCount();
            showAlertSubscribe();
        });
    }

    private void sensoreListener() {
        // Used only in light mode: the lux value is cast to int, so 123.7 shows "123", and nothing
        // is written while the screen is paused.
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                int res = (int) event.values[0];
                digitText.setVisibility(View.VISIBLE);
                if (!isScreenPaused()) {
                    digitText.setText(String.valueOf(res));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    private void initSensoreLight() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /**
     * Takes the current ohm result as the new zero, so later ohm readings are shown minus this
     * offset.
     */
    public void onClickResetZeroOm(View view) {
        ohmZeroPoint = bluetoothMain.getOhmResult();
        Toast.makeText(this, "Reset to zero " + ohmZeroPoint, Toast.LENGTH_LONG).show();
    }

    public void onClcikOff(View view) {
        startActivity(new Intent(this, ResistanceColorActivity.class));
    }

    public void onClickMenu(View view) {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Freezes the display before opening the saved list, so the reading stays put on return until
     * play is pressed.
     */
    public void onClickLista(View view) {
        imageViewPause.setVisibility(View.VISIBLE);
        screenPaused = true;
        startActivity(new Intent(this, ListSavedValueActivity.class));
    }

    public void onClickSave(View view) {
        imageViewPause.setVisibility(View.VISIBLE);
        screenPaused = true;
        // The saved text is the digits plus the unit, for example "220 Ω".
        Intent save_val = new Intent(this, DialogSaveValue.class);
        save_val.putExtra(Constants.MY_DATA_FOR_SAVE, digitText.getText().toString() + " " + textDigit3.getText().toString());
        startActivity(save_val);
    }

    public void onClickConnect(View view) {
        // TYPE_CONNECTION_MAIN true means Bluetooth, matching the label setTypeConnection shows,
        // so the same button connects in that case and otherwise closes the Bluetooth link.
        if (pref.getBoolean(Constants.TYPE_CONNECTION_MAIN, true)) {
            bt_connection();
        } else {
            closeBTConnection();
        }
    }

    /**
     * An empty stored device name means no device has been chosen, so no connection is tried.
     * Otherwise the blocking connect runs on a new thread, and the UI changes are posted back
     * through digitTextInfo because that thread may not touch views.
     */
    public void startBluetooth() {
        if (Objects.requireNonNull(pref.getString(Constants.BLUETOOTH_DIVICE_NAME, "")).equals("")) {
            digitTextInfo.setText(getString(R.string.no_conected));
            Toast.makeText(this, R.string.no_selected_bluetooth, Toast.LENGTH_LONG).show();
        } else {
            digitTextInfo.setText(getString(R.string.conectando));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothMain.blotooth_connect();
                    // The flag is read right after blotooth_connect returns. On success it sends
                    // "1" and resets the display to ohm mode, which sends "1" again through
                    // genButtonToZero.
                    if (bluetoothConected) {
                        sendData("1");
                        digitTextInfo.post(new Runnable() {
                            @Override
                            public void run() {
                                genButtonToZero();
                                digitTextInfo.setText(getString(R.string.conected));
                            }
                        });
                    } else {
                        digitTextInfo.post(new Runnable() {
                            @Override
                            public void run() {
                                digitTextInfo.setText(getString(R.string.no_conected));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Only flips the stored auto-connection flag; the menu title text is built by
     * setAutoConnectionState.
     */
    public void onAutoConectionChecked(View view) {
        if (pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, false)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Constants.AUTO_CONNECTION_CHECKED, false);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Constants.AUTO_CONNECTION_CHECKED, true);
            editor.apply();
        }
    }

    /**
     * When the adapter is off, asks the system to enable it; an OK result starts the connection
     * through btIntent.
     */
    private void btAlertDialog() {
        if (bluetoothMain.getBtAdapter() != null) {
            if (!bluetoothMain.getBtAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                btIntent.launch(enableBtIntent);
            }
        }
    }

    /**
     * Does nothing without an adapter or when already connected; a disabled adapter goes through
     * the enable request first.
     */
    private void bt_connection() {
        if (bluetoothMain.getBtAdapter() != null) {
            if (!bluetoothMain.getBtAdapter().isEnabled()) {
                btAlertDialog();
            } else {
                if (!bluetoothConected) {
                    startBluetooth();
                }
            }
        }
    }

    /**
     * Tracks ACL link events while the activity is resumed. On disconnect, noConectedState clears
     * the flag first, so the "1" that genButtonToZero tries to send is skipped, and any tone is
     * stopped.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                getDigitTextInfo().setText(context.getString(R.string.conected));
                setBluetoothConected(true);
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                noConectedState();
                genButtonToZero();
                setBluetoothConected(false);
                stopSound();
            }
        }
    };

    /**
     * Shows the not-connected text and clears the flag that sendData and startBluetooth check.
     */
    public void noConectedState() {
        digitTextInfo.setText(R.string.no_conected);
        digitTextInfo.setVisibility(View.VISIBLE);
        bluetoothConected = false;
    }

    /**
     * Builds the menu title as the label plus a colored state word, green for on and red for off.
     */
    private void setAutoConnectionState(MenuItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text1 = getString(R.string.autoconnection) + ": ";
        builder.append(new SpannableString(text1));
        SharedPreferences.Editor editor = pref.edit();
        String text2;
        if (pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, false)) {
            text2 = getString(R.string.on);
            SpannableString spawn2 = new SpannableString(text2);
            spawn2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light_2)), 0, spawn2.length(), 0);
            builder.append(spawn2);
        } else {
            text2 = getString(R.string.off);
            SpannableString spawn2 = new SpannableString(text2);
            spawn2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_light)), 0, spawn2.length(), 0);
            builder.append(spawn2);
        }
        editor.apply();
        item.setTitle(builder);
    }

    /**
     * Builds menu item 2 from TYPE_CONNECTION_MAIN: Bluetooth text and icon when true (the
     * default), USB otherwise.
     */
    private void setTypeConnection(MenuItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text1 = getString(R.string.connection_serial) + ": ";
        builder.append(new SpannableString(text1));
        SharedPreferences.Editor editor = pref.edit();
        String text2;
        if (pref.getBoolean(Constants.TYPE_CONNECTION_MAIN, true)) {
            text2 = getString(R.string.bt);
            SpannableString spawn2 = new SpannableString(text2);
            spawn2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.resistance_color_)), 0, spawn2.length(), 0);
            builder.append(spawn2);
            item.setIcon(getResources().getDrawable(R.drawable.ic_bt_connection));
        } else {
            text2 = getString(R.string.usb);
            SpannableString spawn2 = new SpannableString(text2);
            spawn2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.resistance_value_orange)), 0, spawn2.length(), 0);
            item.setIcon(getResources().getDrawable(R.drawable.ic_usb));
            builder.append(spawn2);
        }
        editor.apply();
        item.setTitle(builder);
    }

    public void onClickPause(View view) {
        imageViewPause.setVisibility(View.VISIBLE);
        screenPaused = true;
    }

    public void onClickPlay(View view) {
        imageViewPause.setVisibility(View.GONE);
        screenPaused = false;
    }

    /**
     * The three range handlers highlight one label and send the range command: "1" for 220, "2"
     * for 10k, "3" for 100k. Nothing is sent while disconnected.
     */
    public void onClickSet100kOm(View view) {
        textOmios220.setAlpha(omiosAlpha);
        textOmios10k.setAlpha(omiosAlpha);
        textOmios100k.setAlpha(1f);
        sendData("3");
    }

    public void onClickSet10kOm(View view) {
        textOmios220.setAlpha(omiosAlpha);
        textOmios10k.setAlpha(1f);
        textOmios100k.setAlpha(omiosAlpha);
        sendData("2");
    }

    public void onClickSet220Om(View view) {
        textOmios220.setAlpha(1f);
        textOmios10k.setAlpha(omiosAlpha);
        textOmios100k.setAlpha(omiosAlpha);
        sendData("1");
    }

    /**
     * The graph screen needs RECORD_AUDIO. The mode is first reset to ohms, which unregisters the
     * light sensor and sends "1".
     */
    public void onClickOsc(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            genButtonToZero();
            Intent graf = new Intent(this, GraphActivityAmpTest.class);
            startActivity(graf);
            overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        } else {
            Toast.makeText(this, getString(R.string.no_record_permition), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a snackbar whose action opens a store listing in a viewer.
     */
    public void onClickGenerator(View view) {
        Snackbar mySnackbar = Snackbar.make(view, "Available only on Version PRO", Snackbar.LENGTH_LONG);
        mySnackbar.setAction("GET IT", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fenlelia.desarrollo.arduinomultimetr&hl=es");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        mySnackbar.setActionTextColor(Color.RED);
        mySnackbar.show();

    }

    /**
     * Left steps the mode down and right steps it up; both clamp at the ends rather than wrap.
     */
    public void genBLeftClick(View view) {
        setGenButtonState(true);
    }

    public void genBRightClick(View view) {
        setGenButtonState(false);
    }

    public int getGenButState() {
        return genButState;
    }

    public TextView getTextDigit3() {
        return textDigit3;
    }

    public boolean isScreenPaused() {
        return screenPaused;
    }

    /**
     * A no-op while disconnected or before the Bluetooth thread exists, so mode changes while
     * offline only change the screen.
     */
    private void sendData(String data) {
        if (bluetoothConected) {
            if (bluetoothMain != null && bluetoothMain.getMyBluetoothThread() != null) {
                bluetoothMain.getMyBluetoothThread().sendData(data);
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the audio permission
     * answer.
     */
    private static final int MY_PERMISSIONS_AUDIO_RECORD = 9;

    /**
     * Asks for RECORD_AUDIO when missing. When it is already granted, the help dialog opens unless
     * the user opted out of it.
     */
    private void audioRecordPermition() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_AUDIO_RECORD);
        } else {
            if (!dont_showAlert) {
                showAlertHelper();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_AUDIO_RECORD:
                // An empty result array, as when the request is cancelled, shows nothing. The help
                // dialog follows only a grant.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!dont_showAlert) {
                            showAlertHelper();
                        }
                    }
                }
                break;
        }
    }

    private void showAlertHelper() {
        startActivity(new Intent(this, DialogMultimeterHelp.class));
    }

    private void showAlertRate() {
        startActivity(new Intent(this, DialogRateApp.class));
    }

    /**
     * Stores the count plus one but compares the value read before the increment. A stored 11
     * gives 11 > 10, so the rate dialog opens, but only once the help alert is opted out. With the
     * rate opt-out set the field stays 0 and the dialog never shows.
     */
    private void setRateApperCount() {
        if (!dont_show_rate) {
            rate_apper_count = pref.getInt(Constants.RATE_APPER_COUNT, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(Constants.RATE_APPER_COUNT, rate_apper_count + 1);
            editor.apply();
        }
        if (rate_apper_count > rate_apertura_count && dont_showAlert) {
            showAlertRate();
        }
    }

    /**
     * Starts the test tone at gen_freq_tester, 800 unless changed.
     */
    public void startSound() {
        soundGenerator.setFr(gen_freq_tester);
        soundGenerator.startSoundTest();
    }

    public void stopSound() {
        soundGenerator.stopTone();
    }

    /**
     * Moves the mode one step and applies its screen layout and command. The light listener is
     * removed first and registered again only for LUZ_STATE. Each other mode sends its letter or
     * "1" for ohms. Example: at IND_STATE (7), right gives 8, clamped back to 7.
     */
    private void setGenButtonState(boolean less) {
        // show the button info dialog until the user opts out of it
        if (!dont_show_info_button) {
            // The assignment inside the condition reloads the opt-out from preferences on each
            // press. Once it is true, the check is skipped for the rest of this activity's life.
            if (!(dont_show_info_button = pref.getBoolean(Constants.DONT_SHOW_INFO_BUTTON, false))) {
                showAlertInfoButtone();
            }
        }
        if (less) {
            genButState--;
        } else {
            genButState++;
        }
        if (sensorRegistred) {
            mSensorManager.unregisterListener(sensorEventListener);
            sensorRegistred = false;
        }
        if (genButState > STATE_BUTTON_COUNT) genButState = STATE_BUTTON_COUNT;
        if (genButState < OM_STATE) genButState = OM_STATE;
        switch (genButState) {
            case OM_STATE:
                imageButtonGen.setImageResource(R.drawable.general_button_om);
                digitText.setText("0.L");
                textDigit3.setText("Ω");
                speakerLayout.setVisibility(View.GONE);
                layoutOmios.setVisibility(View.VISIBLE);
                resetZeroLayout.setVisibility(View.VISIBLE);
                textOmios220.setAlpha(1f);
                textOmios10k.setAlpha(omiosAlpha);
                textOmios100k.setAlpha(omiosAlpha);
                sendData("1");
                break;
            case TEMP_STATE:
                speakerLayout.setVisibility(View.GONE);
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                sendData("T");
                imageButtonGen.setImageResource(R.drawable.general_button_t);
                textDigit3.setText("Cº");
                speakerLayout.setVisibility(View.GONE);
                break;
            case VOLT_STATE:
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                imageButtonGen.setImageResource(R.drawable.general_button_v);
                textDigit3.setText("V");
                speakerLayout.setVisibility(View.GONE);
                sendData("V");
                Log.d("SensoreLog", "Sensore registred = " + sensorRegistred);
                break;
            case LUZ_STATE:
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                imageButtonGen.setImageResource(R.drawable.general_button_lx);
                textDigit3.setText("lx");
                speakerLayout.setVisibility(View.GONE);
                // Light mode sends no command; readings come from the phone's light sensor through
                // sensorEventListener, and registration may return false when no such sensor
                // exists.
                sensorRegistred = mSensorManager.registerListener(sensorEventListener, mLight, SensorManager.SENSOR_DELAY_NORMAL);
                break;
            case AMP_STATE:
                stopSound();
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                imageButtonGen.setImageResource(R.drawable.general_button_a);
                textDigit3.setText("A");
                speakerLayout.setVisibility(View.GONE);
                sendData("A");
                break;
            case SOUND_STATE:
                digitText.setText("-.-");
                textDigit3.setText("*");
                imageButtonGen.setImageResource(R.drawable.general_button_sound);
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                sendData("B");
                speakerLayout.setVisibility(View.VISIBLE);
                // Clears the paused flag so that incoming low readings can start the tone right
                // away.
                setMain_activity_paused(false);
                break;
            case CAP_STATE:
                stopSound();
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                resetZeroLayout.setVisibility(View.GONE);
                imageButtonGen.setImageResource(R.drawable.general_button_cap);
                textDigit3.setText("mF");
                speakerLayout.setVisibility(View.GONE);
                sendData("F");
                break;
            case IND_STATE:
                resetZeroLayout.setVisibility(View.GONE);
                digitText.setText("0.0");
                layoutOmios.setVisibility(View.GONE);
                imageButtonGen.setImageResource(R.drawable.general_button_ind);
                textDigit3.setText("uH");
                speakerLayout.setVisibility(View.GONE);
                sendData("K");
                break;
        }
    }

    private void showAlertInfoButtone() {
        startActivity(new Intent(this, DialogButtonInfo.class));
    }

    /**
     * Forces ohm mode without the info dialog or a step: unregisters the light sensor, resets the
     * display and range highlight, and sends "1".
     */
    private void genButtonToZero() {
        if (sensorRegistred) {
            mSensorManager.unregisterListener(sensorEventListener);
            sensorRegistred = false;
        }
        genButState = OM_STATE;
        imageButtonGen.setImageResource(R.drawable.general_button_om);
        digitText.setText("0.L");
        textDigit3.setText("Ω");
        speakerLayout.setVisibility(View.GONE);
        layoutOmios.setVisibility(View.VISIBLE);
        resetZeroLayout.setVisibility(View.VISIBLE);
        textOmios220.setAlpha(1f);
        textOmios10k.setAlpha(omiosAlpha);
        textOmios100k.setAlpha(omiosAlpha);
        sendData("1");
    }

    /**
     * The subscribe dialog appears only after the help alert has been opted out and the subscribe
     * one has not.
     */
    private void showAlertSubscribe() {
        if (dont_showAlert && !dont_showAlertSubscribe) {
            startActivity(new Intent(MainActivity.this, DialogSubscribe.class));
        }
    }

    private void drawerLayout() {
        // Menu item clicks are handled by NavigationClickListener, which gets the drawer and this
        // activity.
        navigationView.setNavigationItemSelectedListener(new NavigationClickListener(drawer, this));
    }

    public int getActivity_state() {
        return activity_state;
    }

    public BluetoothMain getBluetoothMain() {
        return bluetoothMain;
    }

    public TextView getDigitTextInfo() {
        return digitTextInfo;
    }

    public TextView getDigitText() {
        return digitText;
    }

    public boolean isMain_activity_paused() {
        return main_activity_paused;
    }

    public void setMain_activity_paused(boolean main_activity_paused) {
        this.main_activity_paused = main_activity_paused;
    }

    public boolean isBluetoothConected() {
        return bluetoothConected;
    }

    public void setBluetoothConected(boolean bluetoothConected) {
        this.bluetoothConected = bluetoothConected;
    }

    /**
     * Offset subtracted from ohm readings in bluetooth_main_recive; 0 until a reset is done.
     */
    public float getOhmZeroPoint() {
        return ohmZeroPoint;
    }

    private void addAds() {
        mAdView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private int activity_state;
    private boolean isConnectGranted = false;
    private ActivityResultLauncher<Intent> btIntent;
    private ActivityResultLauncher<String> pLauncher;

    /**
     * Both ACL filters register the same receiver, and the single unregisterReceiver in onPause
     * removes both registrations.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(bluetoothReceiver, filter);
        registerReceiver(bluetoothReceiver, filter1);
        setMain_activity_paused(false);
        activity_state = ACTIVITY_ALIVE;
        // Recreates the generator if it is missing, since startSound and stopSound dereference it.
        if (soundGenerator == null) soundGenerator = new MyGenerator(this);
        digitText.setText("0.L");
        // The sensor listener is removed in onPause, so it is registered again here when resuming
        // in light mode.
        if (genButState == LUZ_STATE) {
            // sensorRegistred holds the real result, so a failed registration is not later
            // unregistered.
            sensorRegistred = mSensorManager.registerListener(sensorEventListener, mLight, SensorManager.SENSOR_DELAY_NORMAL);
        }
        bluetoothMain.setIs_bt_main(true);
        setTypeConnection(navigationView.getMenu().getItem(2));
        // Shows connected again when the socket is still open from before the pause.
        if (bluetoothMain != null && bluetoothMain.getBtSocket() != null && bluetoothMain.getBtSocket().isConnected()) {
            digitTextInfo.setText(getResources().getString(R.string.conected));
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Stops receivers, ads and the light sensor while hidden. The paused flag makes sound-mode
     * readings stop the tone instead of starting it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bluetoothReceiver);
        if (mAdView != null) {
            mAdView.pause();
        }
        activity_state = ACTIVITY_IN_PAUSE;
        if (sensorRegistred) {
            mSensorManager.unregisterListener(sensorEventListener);
            sensorRegistred = false;
        }
        setMain_activity_paused(true);
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }

    /**
     * Stops and releases the tone generator and closes the Bluetooth thread's connection when one
     * exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        activity_state = ACTIVITY_IS_DEAD;
        stopSound();
        soundGenerator.soundGeneratorRealese();
        if (bluetoothMain != null && bluetoothMain.getMyBluetoothThread() != null) {
            bluetoothMain.getMyBluetoothThread().closeConnection();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        finish();
    }


    /**
     * Only acts when a socket exists: it closes the socket, calls blootoothDisable and shows the
     * not-connected state.
     */
    private void closeBTConnection() {
        if (bluetoothMain.getBtSocket() != null) {
            bluetoothMain.closeBluetoothSocket();
            bluetoothMain.blootoothDisable();
            noConectedState();
        }
    }

    /**
     * Buffers received text across calls until a full frame is present; it is cleared after each
     * frame.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Holds the latest frame's text; the Runnable below copies it when created.
     */
    private String textPur;

    // Collects incoming data until a full "<value>" frame is buffered, then shows the value for the current mode
    public void bluetooth_main_recive(String text) {
        mStringBuilder.append(text);
        // Text before the first '<' is dropped, such as the line ending after a frame.
        if (mStringBuilder.indexOf("<") > 0) mStringBuilder.delete(0, mStringBuilder.indexOf("<"));
        // A partial frame such as "<12" waits here for more text. Example: "\r\n<123.4>" is
        // trimmed to "<123.4>" above, and textPur becomes "123.4".
        if (mStringBuilder.toString().contains("<") && mStringBuilder.toString().contains(">")) {
            if (mStringBuilder.toString().charAt(0) == '<'){
                String m = mStringBuilder.toString();
                textPur = m.substring(m.indexOf('<') + 1, m.indexOf('>'));
                // While the screen is paused the frame is still cleared below but never shown, so
                // readings during the pause are lost.
                if (!isScreenPaused()) {
                    runOnUiThread(new Runnable() {
                        // This frame's own value, so a later frame cannot replace it before it is
                        // shown.
                        private String textPur = MainActivity.this.textPur;

                        @Override
                        public void run() {
                            // Text that fails to parse leaves the reading at 0, which shows "0.L"
                            // in ohm mode and can start the tone in sound mode.
                            float reading = 0.0f;
                            try {
                                reading = Float.parseFloat(textPur);
                            } catch (NumberFormatException f) {
                                f.printStackTrace();
                            }
                            // Light mode only sets the unit here; its digits come from the light
                            // sensor listener.
                            if (getGenButState() == LUZ_STATE){
                                getTextDigit3().setText("lx");
                            }
                            if (getGenButState() == SOUND_STATE) {
                                // Below 50 counts as continuity: the tone plays while the activity
                                // is in front and stops otherwise.
                                if (reading < 50 && !isMain_activity_paused())
                                    startSound();
                                else
                                    stopSound();
                            }
                            if (getGenButState() == TEMP_STATE) {
                                getTextDigit3().setText("Cº");
                                if (reading > 150) {
                                    textPur = "-.-";
                                }
                                // Positive readings get a '+' prefix and zero gets none. For
                                // example, 23.4 shows "+23". Above 150, "-.-" is shown.
                                String stemp = (reading == 0) ? "" : ((reading > 0) ? "+" : "-");
                                stemp  = stemp + new DecimalFormat("##").format(Math.abs(reading));
                                getDigitText().setText(reading > 150 ? textPur : stemp);
                            }
                            if (getGenButState() == OM_STATE){
                                // Values above 9999 are divided by 1000 once for kΩ and again for
                                // MΩ when still above 9999. Example: 12000 shows "12" kΩ, 15000000
                                // shows "15" MΩ, 220 stays "220" Ω.
                                float ohmResistance = reading;
                                if (ohmResistance > 9999) {
                                    ohmResistance = ohmResistance / 1000.0f;
                                    getTextDigit3().setText("kΩ");
                                } else
                                    getTextDigit3().setText("Ω");
                                if (ohmResistance > 9999) {
                                    ohmResistance = ohmResistance / 1000.0f;
                                    getTextDigit3().setText("MΩ");
                                }

                                // The zero offset is subtracted after scaling. A value at or below
                                // the offset, or not above 0, shows "0.L". The decimals depend on
                                // the scaled value before subtraction: below 100 gets up to two
                                // decimals (47.3 with offset 0.5 shows "46.8"), otherwise whole
                                // numbers.
                                float shownResistance = ohmResistance > 0 && ohmResistance > getOhmZeroPoint() ? ohmResistance - getOhmZeroPoint() : 0f;
                                if (shownResistance == 0) {
                                    getDigitText().setText("0.L");
                                } else if (ohmResistance < 100)
                                    getDigitText().setText(new DecimalFormat("##.##").format(shownResistance));
                                else
                                    getDigitText().setText(new DecimalFormat("##").format(shownResistance));
                            }
                            if (getGenButState() == VOLT_STATE) {
                                // Up to two decimals, so 4.987 shows "4.99" V.
                                getDigitText().setText(new DecimalFormat("##.##").format(reading));
                                getTextDigit3().setText("V");
                            }

                            if (getGenButState() == AMP_STATE){
                                float amper;
                                // Above 999 the value is divided by 1000 and shown in amps with
                                // one decimal, so 1500 shows "1.5" A. Otherwise it is shown whole
                                // in mA, so 250 shows "250".
                                if (reading > 999) {
                                    amper = reading / 1000.0f;
                                    getDigitText().setText(new DecimalFormat("##.#").format(amper));
                                    getTextDigit3().setText("A");
                                }else {
                                    getDigitText().setText(new DecimalFormat("##").format(reading));
                                    getTextDigit3().setText("mA");
                                }
                            }
                            if (getGenButState() == CAP_STATE) {
                                getDigitText().setText("0.0");
                                // Readings between 1000 and 9998 are divided by 1000 and shown
                                // with one decimal, so 2500 shows "2.5" uF. Above 9999 they are
                                // shown whole after dividing, so 15000 shows "15" uF. Anything
                                // else is shown raw in nF.
                                if (reading > 999 && reading < 9999){
                                    float ir = reading / 1000.0f;
                                    getDigitText().setText(new DecimalFormat("##.#").format(ir));
                                    getTextDigit3().setText("uF");
                                } else if (reading > 9999){
                                    float ir = reading / 1000.0f;
                                    getDigitText().setText(new DecimalFormat("##").format(ir));
                                    getTextDigit3().setText("uF");
                                }
                                else {
                                    getDigitText().setText(new DecimalFormat("##").format(reading));
                                    getTextDigit3().setText("nF");
                                }
                            }
                            if (getGenButState() == IND_STATE) {
                                // Inductance shows the frame text exactly as received, without
                                // parsing or units scaling.
                                getDigitText().setText(textPur);
                            }
                        }
                    });
                }
                // The whole buffer is cleared, so any text received after this frame's '>' in the
                // same buffer is dropped with it.
                mStringBuilder.setLength(0);
            }
        }
    }
}
