/*
 * Drives MainActivity and ParedDevicesActivity under Robolectric with one bonded device whose
 * shadow socket plays the meter: meterOut feeds bytes the app reads, and meterIn collects the
 * bytes the app writes. Tests build the activity through start(), or through connect() when they
 * need a link; connect() sets both streams, which meterSends and received rely on. Connecting and
 * reading run on other threads and post their results, so screen checks come after the main looper
 * is idled. Modes change only by clicks, so each toMode call counts from the mode the test last
 * left, not from zero.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenlelia.desarrollo.arduinomultimeterfree.Eventually.sleep;
import static com.fenlelia.desarrollo.arduinomultimeterfree.Eventually.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogButtonInfo;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.ParedDevicesActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;

/** The meter over Bluetooth: Robolectric's adapter, device and socket stand in for the meter. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeterTest {
    /**
     * The bonded device's address; saveDevice stores it, and the device-list test checks that a
     * row click stores it too.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private Application app;
    private BluetoothAdapter adapter;
    private SharedPreferences pref;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Bytes written here reach the app's socket input stream, as if the meter had sent them.
     */
    private OutputStream meterOut;
    /**
     * Yields what the app wrote to its socket, that is, the commands the meter receives.
     */
    private InputStream meterIn;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app's Bluetooth and audio calls run with
        // these permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice meter = adapter.getRemoteDevice(MAC);
        shadowOf(meter).setName("Multimeter");
        // Exactly one bonded device, so device lists have one row, named Multimeter.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(meter)));
        pref = app.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        // commit() writes synchronously, so both flags are in place before start() builds the
        // activity; with DONT_SHOW_INFO_BUTTON false, a mode press opens DialogButtonInfo, as
        // buttonInfoOpensOnModePressUntilItsOkIsPressed shows.
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).putBoolean(Constants.DONT_SHOW_INFO_BUTTON, true).commit();
    }

    @After
    public void tearDown() {
        // Null only if start() never ran; otherwise the activity is taken through its last
        // lifecycle steps before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drops the activities launched during setup, so later getNextStartedActivity calls see
        // only what the test itself triggered.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void saveDevice() {
        // Stores the same MAC and name that a device-list click stores, so onClickConnect and
        // auto-connection find a saved meter.
        pref.edit().putString(Constants.BLUETOOTH_DIVICE_MAC, MAC).putString(Constants.BLUETOOTH_DIVICE_NAME, "Multimeter").commit();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void connect() throws IOException {
        saveDevice();
        start();
        activity.onClickConnect(null);
        // The link is made on another thread; waitFor idles the main looper until the status reads
        // connected, failing after five seconds.
        waitFor(() -> text(R.id.textDigitInfo).equals(activity.getString(R.string.conected)));
        // Taken after the wait, because getBtSocket() is null before any connect, as
        // connectWithoutSavedDeviceOrWithBluetoothOff asserts.
        ShadowBluetoothSocket socket = shadowOf(activity.getBluetoothMain().getBtSocket());
        meterOut = socket.getInputStreamFeeder();
        meterIn = socket.getOutputStreamSink();
        // After connecting, the only command sent is 1, possibly repeated, which received() folds
        // into one letter; reading it also empties the sink, so later checks see only new
        // commands.
        assertEquals("1", received(3));
    }

    /** The commands the meter receives, each once, in the order first received. */
    private String received(int count) throws IOException {
        // distinct() keeps the first of each character, so 1122 or 1212 both become 12: repeated
        // sends of one command count once, and the order of first appearance is kept.
        return receivedBytes(count).chars().distinct().collect(StringBuilder::new,
                StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    /** What the meter receives: waits for count bytes, then for anything more sent soon after. */
    private String receivedBytes(int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // If count bytes never arrive within three seconds, it stops waiting and returns what
        // came, leaving the caller's assertion to fail.
        long end = System.currentTimeMillis() + 3000;
        while (bytes.size() < count && System.currentTimeMillis() < end) {
            drain(bytes);
        }
        // Always waits another 350 ms and drains again to catch bytes sent just after the first
        // ones; with count 0, this wait alone decides that nothing was sent.
        sleep(350);
        drain(bytes);
        return bytes.toString();
    }

    /**
     * Reads until available() reports nothing, then pauses 10 ms so the polling loop in
     * receivedBytes does not spin.
     */
    private void drain(ByteArrayOutputStream bytes) throws IOException {
        while (meterIn.available() > 0) bytes.write(meterIn.read());
        sleep(10);
    }

    /** The meter sends a chunk, read in one read(), and the reader handles it. */
    private void meterSends(String chunk) throws IOException {
        // Fetched before writing, so the wait below watches the same stream and thread that
        // receive this chunk.
        InputStream appIn = activity.getBluetoothMain().getBtSocket().getInputStream();
        Thread reader = activity.getBluetoothMain().getMyBluetoothThread();
        meterOut.write(chunk.getBytes());
        meterOut.flush();
        // Consumed, and the reader is back waiting in read(): the chunk has been handled.
        waitFor(() -> {
            try {
                // An empty stream alone is not enough: the reader may already hold the bytes and
                // still be handling them, and while it does, its state is not TIMED_WAITING.
                return appIn.available() == 0 && reader.getState() == Thread.State.TIMED_WAITING;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // Runs what the reader posted to the main thread, so the screen text is current when
        // reading() looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String reading() {
        // Joins the value text and the unit text with a space; for example, 25 and kΩ give 25 kΩ.
        return text(R.id.textDigit) + " " + text(R.id.textDigit3);
    }

    private void toMode(int rightClicks) {
        // Counts right clicks from the current mode, so toMode(2) from mode 4 ends in mode 6; when
        // connected, each click also sends that mode's command.
        for (int i = 0; i < rightClicks; i++) activity.genBRightClick(null);
    }

    @Test
    public void chooseTheMeterFromTheBondedDevices() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Choosing the Bluetooth item in the drawer starts ParedDevicesActivity, which shows up as
        // the next started activity.
        nav.getMenu().performIdentifierAction(R.id.nav_set_bluetooth, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParedDevicesActivity.class.getName(), intent.getComponent().getClassName());

        ParedDevicesActivity devices = Robolectric.buildActivity(ParedDevicesActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.bt_module), devices.getSupportActionBar().getTitle());
        ListView list = devices.findViewById(R.id.paredDevicesList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Multimeter", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Unchecked, because nothing has been saved yet in this test.
        assertFalse(list.isItemChecked(0));

        // A row click saves that device's MAC and name and shows a toast that starts with the
        // saved text.
        shadowOf(list).performItemClick(0);
        assertEquals(MAC, pref.getString(Constants.BLUETOOTH_DIVICE_MAC, ""));
        assertEquals("Multimeter", pref.getString(Constants.BLUETOOTH_DIVICE_NAME, ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.guardado)));

        // A fresh list, built without the intent, checks the row of the saved device.
        ParedDevicesActivity again = Robolectric.buildActivity(ParedDevicesActivity.class).setup().get();
        assertTrue(((ListView) again.findViewById(R.id.paredDevicesList)).isItemChecked(0));
    }

    @Test
    public void deviceListWithoutBondedDevicesOrWithBluetoothOff() {
        start();
        // The bonds are cleared after MainActivity starts and before the list is built, so the
        // list finds none.
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        ParedDevicesActivity devices = Robolectric.buildActivity(ParedDevicesActivity.class).setup().get();
        assertEquals(View.VISIBLE, devices.findViewById(R.id.textViewNoDev).getVisibility());
        assertEquals(View.GONE, devices.findViewById(R.id.paredDevicesList).getVisibility());

        shadowOf(adapter).setEnabled(false);
        Robolectric.buildActivity(ParedDevicesActivity.class).setup();
        // Matched against a literal prefix rather than a string resource.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bluetooth is off"));
    }

    @Test
    public void actionBarItemTurnsBluetoothOffAndOn() {
        start();
        ParedDevicesActivity devices = Robolectric.buildActivity(ParedDevicesActivity.class).setup().get();
        // Idled first, so whatever the list posted at start-up has run before the item is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenuItem item = new RoboMenuItem(R.id.id_enable_bt);

        // The same item toggles the adapter: the first selection turns it off, and the second
        // turns it back on.
        devices.onOptionsItemSelected(item);
        assertFalse(adapter.isEnabled());
        assertEquals(activity.getString(R.string.bluetooth_is_off), ShadowToast.getTextOfLatestToast());

        devices.onOptionsItemSelected(item);
        assertTrue(adapter.isEnabled());
        // Polled, because the on toast arrives later, unlike the off toast, which is checked at
        // once; afterwards the list holds the one bonded device again.
        waitFor(() -> activity.getString(R.string.bt_is_on).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((ListView) devices.findViewById(R.id.paredDevicesList)).getAdapter().getCount());
    }

    @Test
    public void connectSendsOhmModeToTheSavedMeter() throws IOException {
        saveDevice();
        start();
        activity.onClickConnect(null);
        // Read without waiting, so the connecting text is set within onClickConnect while the link
        // is still being made.
        assertEquals(activity.getString(R.string.conectando), text(R.id.textDigitInfo));
        waitFor(() -> text(R.id.textDigitInfo).equals(activity.getString(R.string.conected)));

        BluetoothSocket socket = activity.getBluetoothMain().getBtSocket();
        assertTrue(socket.isConnected());
        assertTrue(activity.getBluetoothMain().getMyBluetoothThread().isAlive());
        // This test skips connect(), so it takes the sink itself and waits for just one byte.
        meterIn = shadowOf(socket).getOutputStreamSink();
        assertEquals("1", received(1));
    }

    @Test
    public void connectWithoutSavedDeviceOrWithBluetoothOff() {
        start();
        activity.onClickConnect(null);
        // With no saved device, the click only reports it: the status, a toast, and no socket.
        assertEquals(activity.getString(R.string.no_conected), text(R.id.textDigitInfo));
        assertEquals(activity.getString(R.string.no_selected_bluetooth), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getBluetoothMain().getBtSocket());

        saveDevice();
        shadowOf(adapter).setEnabled(false);
        activity.onClickConnect(null);
        // With a saved device but the adapter off, the click asks the system to enable Bluetooth
        // through startActivityForResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK after enabling carries on to a connection with no further click.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> text(R.id.textDigitInfo).equals(activity.getString(R.string.conected)));
    }

    @Test
    public void autoConnectionConnectsAtStart() {
        saveDevice();
        // With auto-connection on, start-up connects to the saved device without onClickConnect.
        pref.edit().putBoolean(Constants.AUTO_CONNECTION_CHECKED, true).commit();
        start();
        waitFor(() -> text(R.id.textDigitInfo).equals(activity.getString(R.string.conected)));
        assertNotNull(activity.getBluetoothMain().getBtSocket());
    }

    @Test
    public void aclBroadcastsSetTheStatusAndDisconnectResetsTheScreen() throws IOException {
        start();
        // These ACL broadcasts carry no device extra, yet they still set the status.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.conected), text(R.id.textDigitInfo));
        assertTrue(activity.isBluetoothConected());

        // Mode 2 is chosen first so that the reset on disconnect is visible: the mode goes back to
        // 0 and the reading to 0.L Ω.
        toMode(2);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_conected), text(R.id.textDigitInfo));
        assertFalse(activity.isBluetoothConected());
        assertEquals(0, activity.getGenButState());
        assertEquals("0.L Ω", reading());
    }

    @Test
    public void readingsAreShownByMode() throws IOException {
        // The rows show the rules the screen keeps. Ohms are scaled, so 25000 shows as 25 kΩ. A 0,
        // or text that is not a number, shows 0.L. A frame split over two reads, 7>\r\n<56 then
        // 0>\r\n, shows 560 only once complete, while the stray 7> leaves 12 MΩ on screen.
        // Temperatures round to whole degrees with a sign, and 151 shows -.-.
        connect();
        // {right clicks before the chunk, the chunk the meter sends, what the screen shows}
        String[][] frames = {
                {"0", "<220>", "220 Ω"}, {"0", "<47.5>", "47.5 Ω"}, {"0", "<25000>", "25 kΩ"}, {"0", "<12000000>", "12 MΩ"},
                {"0", "7>\r\n<56", "12 MΩ"}, {"0", "0>\r\n", "560 Ω"}, {"0", "<101>", "101 Ω"},
                {"0", "<0>", "0.L Ω"}, {"0", "<abc>", "0.L Ω"},
                {"1", "<23.4>", "+23 Cº"}, {"0", "<-12.6>", "-13 Cº"}, {"0", "<150>", "+150 Cº"}, {"0", "<151>", "-.- Cº"},
                {"1", "<4.567>", "4.57 V"},
                {"2", "<250>", "250 mA"}, {"0", "<1500>", "1.5 A"},
                {"2", "<470>", "470 nF"}, {"0", "<2500>", "2.5 uF"}, {"0", "<15000>", "15 uF"}, {"0", "<x>", "0 nF"},
                {"1", "<3.3m>", "3.3m uH"},
        };
        // Rows run in order and share the mode, so each row's clicks add to the mode left by the
        // rows above: 0 for ohms, then 1 for temperature, 2 for voltage, 4 for current, 6 for
        // capacitance and 7 for inductance.
        for (String[] frame : frames) {
            toMode(Integer.parseInt(frame[0]));
            meterSends(frame[1]);
            // The chunk is the assertion message, so a failure names its row.
            assertEquals(frame[1], frame[2], reading());
        }
    }

    @Test
    public void modeButtonsStepClampAndSendTheirCommands() throws IOException {
        connect();
        // A left click at mode 0 stays at 0 and sends command 1 again.
        activity.genBLeftClick(null);
        assertEquals(0, activity.getGenButState());
        assertEquals("1", received(3));

        int[] icons = {R.drawable.general_button_t, R.drawable.general_button_v, R.drawable.general_button_lx,
                R.drawable.general_button_a, R.drawable.general_button_sound, R.drawable.general_button_cap,
                R.drawable.general_button_ind};
        String[] units = {"Cº", "V", "lx", "A", "*", "mF", "uH"};
        String[] commands = {"T", "V", "", "A", "B", "F", "K"};
        ImageView modeButton = activity.findViewById(R.id.imageButtonGen);
        // icons, units and commands are parallel arrays, with index i for mode i+1; light mode has
        // no command, so received(0) expects nothing after only the settle wait.
        for (int i = 0; i < icons.length; i++) {
            activity.genBRightClick(null);
            assertEquals(i + 1, activity.getGenButState());
            assertEquals(icons[i], shadowOf(modeButton.getDrawable()).getCreatedFromResId());
            assertEquals(units[i], text(R.id.textDigit3));
            assertEquals(commands[i], received(commands[i].isEmpty() ? 0 : 3));
        }
        // A right click at mode 7 stays at 7 and sends K again.
        activity.genBRightClick(null);
        assertEquals(7, activity.getGenButState());
        assertEquals("K", received(3));
    }

    @Test
    public void rangeButtonsSendTheirRangeAndNothingIsSentWhenDisconnected() throws IOException {
        connect();
        // 10k sends 2 and 100k sends 3; the chosen range label gets alpha 1, and the others get
        // 0.2.
        activity.onClickSet10kOm(null);
        assertEquals("2", received(3));
        assertEquals(1f, activity.findViewById(R.id.textViewOm10k).getAlpha(), 0);
        assertEquals(0.2f, activity.findViewById(R.id.textViewOm220).getAlpha(), 0.001);
        activity.onClickSet100kOm(null);
        assertEquals("3", received(3));
        assertEquals(1f, activity.findViewById(R.id.textViewOm100k).getAlpha(), 0);

        // Two quick taps: the meter is left on the one tapped last.
        activity.onClickSet10kOm(null);
        // Taps 150 ms apart send both commands, and the 3 for the later tap comes last.
        sleep(150);
        activity.onClickSet100kOm(null);
        String sent = receivedBytes(6);
        assertTrue(sent, sent.endsWith("3") && sent.contains("2"));

        // After the disconnect broadcast, mode and range presses send nothing.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        activity.genBRightClick(null);
        activity.onClickSet220Om(null);
        assertEquals("", received(0));
    }

    @Test
    public void buttonInfoOpensOnModePressUntilItsOkIsPressed() {
        // Turned off for this test only, so mode presses open DialogButtonInfo.
        pref.edit().putBoolean(Constants.DONT_SHOW_INFO_BUTTON, false).commit();
        start();
        activity.genBRightClick(null);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogButtonInfo.class.getName(), info.getComponent().getClassName());
        // The dialog opens again on the next press, until its OK button is pressed.
        activity.genBRightClick(null);
        assertEquals(DialogButtonInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DialogButtonInfo dialog = Robolectric.buildActivity(DialogButtonInfo.class, info).setup().get();
        // OK finishes the dialog, and after that a mode press starts no activity.
        dialog.findViewById(R.id.posButtonRate).performClick();
        assertTrue(dialog.isFinishing());
        activity.genBRightClick(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zeroOffsetAndPause() throws IOException {
        connect();
        meterSends("<0.3>");
        // The zero is taken at 0.3, so 5.3 shows as 5, because 5.3 − 0.3 = 5.0.
        activity.onClickResetZeroOm(null);
        meterSends("<5.3>");
        assertEquals("5 Ω", reading());

        // While paused, new frames leave the reading unchanged; play lets the next frame show
        // again.
        activity.onClickPause(null);
        meterSends("<220>");
        assertEquals("5 Ω", reading());
        activity.onClickPlay(null);
        meterSends("<330>");
        assertEquals("330 Ω", reading());
    }

    @Test
    public void lightModeShowsTheLightSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added before start(), so the activity can find it when light mode
        // registers a listener.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        start();
        toMode(3);
        // Light mode, mode 3, registers a listener for this sensor.
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), light));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{321.7f}).build());
        // 321.7 shows as 321: the fraction is dropped, not rounded.
        assertEquals("321 lx", reading());

        toMode(1);
        // Moving on to mode 4 removes the listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @Config(shadows = WrittenAudio.class)
    public void soundModePlaysTheContinuityToneBelow50() throws IOException {
        // BLOCKS is static, so it is cleared before the test; it collects each block of samples
        // the app writes.
        WrittenAudio.BLOCKS.clear();
        connect();
        // Mode 5 is the sound mode.
        toMode(5);
        meterSends("<10>");
        waitFor(() -> !WrittenAudio.BLOCKS.isEmpty());
        short[] samples = WrittenAudio.BLOCKS.get(0);
        int firstRise = -1;
        int secondRise = -1;
        for (int i = 0; i < samples.length; i++) {
            // Every sample is +0x7FFF or −0x7FFF, so the tone is a full-scale square wave.
            assertEquals(0x7FFF, Math.abs(samples[i]));
            // A rise is a negative sample followed by a positive one; the gap between the first
            // two rises is one period.
            if (i > 0 && samples[i] > 0 && samples[i - 1] < 0) {
                if (firstRise < 0) firstRise = i;
                else if (secondRise < 0) secondRise = i;
            }
        }
        // One period spans 55 samples, give or take one.
        assertEquals(55, secondRise - firstRise, 1);

        // A reading of 80 starts no more blocks: the block count is the same 200 ms later.
        meterSends("<80>");
        int count = WrittenAudio.BLOCKS.size();
        sleep(200);
        assertEquals(count, WrittenAudio.BLOCKS.size());
    }
}
