/*
 * Robolectric tests that start MainActivity and its prompt activities, then check the views,
 * started intents, toasts and snackbars that result. Start-up decisions depend on the preferences
 * file and the granted permissions. Several tests therefore change one of these between repeated
 * launches within the same test and compare what each launch starts. Started intents are read back
 * through the activity shadow, with the helpers below draining or popping them. The link tests
 * also register fake resolvers with the shadow package manager, so the code sees that an app can
 * open a web address.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogMultimeterHelp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogRateApp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSubscribe;
import com.fenlelia.desarrollo.arduinomultimeterfree.m_tools.AppMainState;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start-up, the drawer, the prompts and the Pro gate of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store page address that both the drawer's nav_set_pro item and the generator snackbar's
     * action are expected to open.
     */
    private static final String PRO_PAGE = "https://play.google.com/store/apps/details?id=com.fenlelia.desarrollo.arduinomultimetr&hl=es";

    private Application app;
    /**
     * The preferences file the screens read their flags and counters from; tests write to it
     * before a launch to steer start-up.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /**
     * Permissions granted here apply to every activity launched afterwards in the same test, since
     * they are granted on the application shadow.
     */
    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Drains every pending started intent, so a later call sees only intents started after this
     * one. Each entry is inserted at the front, which reverses the order getNextStartedActivity
     * hands them out. Explicit intents are recorded by short class name, such as
     * ".dialogs.DialogMultimeterHelp", and others as action plus data.
     */
    private static List<String> startedActivities(Activity activity) {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData());
        }
        return started;
    }

    /**
     * Registers a fake activity that resolves an ACTION_VIEW intent for exactly this address, so
     * code that first checks for a handler finds one.
     */
    private void browserCanOpen(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /**
     * Advances the main looper 500 ms at a time, five times over, for 2.5 s in total.
     * computeScroll after each step moves the drawer's slide animation on; without it isDrawerOpen
     * would not change.
     */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawer.computeScroll();
        }
    }

    /**
     * Pops the next started intent, fails unless it is ACTION_VIEW, and returns its address; a
     * null intent here fails with an exception.
     */
    private static Uri viewed(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /**
     * Expects a chooser and returns the address of the intent wrapped in its EXTRA_INTENT, not the
     * chooser's own data.
     */
    private static Uri chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void launcherShowsOhmModeInAppMainState() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppMainState);
        // A fresh launch with no stored state shows "0.L" with the Ω unit, the ohm-mode reading.
        assertEquals("0.L", ((TextView) activity.findViewById(R.id.textDigit)).getText().toString());
        assertEquals("Ω", ((TextView) activity.findViewById(R.id.textDigit3)).getText().toString());
    }

    @Test
    public void startUpAsksForBluetoothConnectThenTheMicrophoneThenHelps() {
        // Clears earlier log output, so the foreground message checked below can only come from
        // this launch.
        ShadowLog.clear();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertSame(activity, ((AppMainState) app).getMainActivity());
        assertTrue(ShadowLog.getLogsForTag("MyLog").stream().anyMatch(log -> log.msg.startsWith("Moved to foreground")));
        assertEquals(0, activity.getGenButState());
        // Generator state 0 leaves the first range view fully opaque and the other one dimmed.
        assertEquals(1f, activity.findViewById(R.id.textViewOm220).getAlpha(), 0);
        assertTrue(activity.findViewById(R.id.textViewOm10k).getAlpha() < 1f);
        assertFalse(activity.isBluetoothConected());
        assertEquals(activity.getString(R.string.no_conected), ((TextView) activity.findViewById(R.id.textDigitInfo)).getText().toString());
        // With nothing granted, the first launch asks only for BLUETOOTH_CONNECT, and the help
        // prompt is held back.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked[0]);
        assertEquals(1, asked.length);
        assertFalse(startedActivities(activity).contains(".dialogs.DialogMultimeterHelp"));

        // With Bluetooth granted, a new launch asks for the microphone next. The help prompt is
        // started only after the permission result is delivered by hand below.
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(startedActivities(activity).contains(".dialogs.DialogMultimeterHelp"));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedActivities(activity).contains(".dialogs.DialogMultimeterHelp"));

        // With both permissions granted there is no request at all, and help starts straight away.
        grant(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(startedActivities(activity).contains(".dialogs.DialogMultimeterHelp"));

        // DONT_SHOW_ALERT suppresses help even when both permissions are granted.
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertFalse(startedActivities(activity).contains(".dialogs.DialogMultimeterHelp"));
    }

    @Test
    public void drawerSettingItemsRetitleThemselvesAndStayOpen() {
        // Both drawer settings start off, so each tap below turns its setting on.
        pref.edit().putBoolean(Constants.AUTO_CONNECTION_CHECKED, false).putBoolean(Constants.TYPE_CONNECTION_MAIN, false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem auto = nav.getMenu().findItem(R.id.nav_autoconnection);
        assertEquals("Auto connection: off", auto.getTitle().toString());
        // onClickMenu opens the drawer; settle lets the opening animation finish before the check.
        activity.onClickMenu(null);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Each tap flips the stored flag, rewrites the title and recolours it: green when on, red
        // when off. A toast repeats the new title.
        nav.getMenu().performIdentifierAction(R.id.nav_autoconnection, 0);
        assertTrue(pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, false));
        assertEquals("Auto connection: on", auto.getTitle().toString());
        Spanned title = (Spanned) auto.getTitle();
        ForegroundColorSpan on = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.green_light_2), on.getForegroundColor());
        assertEquals("Auto connection: on", ShadowToast.getTextOfLatestToast());
        nav.getMenu().performIdentifierAction(R.id.nav_autoconnection, 0);
        assertFalse(pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, true));
        title = (Spanned) auto.getTitle();
        assertEquals(activity.getResources().getColor(R.color.red_light),
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        MenuItem connection = nav.getMenu().findItem(R.id.nav_set_connection);
        // The first tap stores TYPE_CONNECTION_MAIN as true, giving the Bluetooth title and icon.
        // The toast points to the Pro version for USB, and the drawer stays open.
        nav.getMenu().performIdentifierAction(R.id.nav_set_connection, 0);
        assertTrue(pref.getBoolean(Constants.TYPE_CONNECTION_MAIN, false));
        assertEquals("Connection: Bluetooth", connection.getTitle().toString());
        assertEquals(R.drawable.ic_bt_connection, shadowOf(connection.getIcon()).getCreatedFromResId());
        assertEquals("USB connection available in Pro version", ShadowToast.getTextOfLatestToast());
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The serial monitor and USB settings items only show a Pro toast.
        nav.getMenu().performIdentifierAction(R.id.nav_serial_monitor, 0);
        assertEquals("Serial Monitor available in Pro version", ShadowToast.getTextOfLatestToast());
        nav.getMenu().performIdentifierAction(R.id.nav_usb_settings, 0);
        assertEquals("USB connection available in Pro version", ShadowToast.getTextOfLatestToast());

        // The stored flag, not the earlier in-memory menu, sets the title of a freshly launched
        // screen.
        pref.edit().putBoolean(Constants.AUTO_CONNECTION_CHECKED, true).commit();
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        NavigationView restartedNav = restarted.findViewById(R.id.nav_view);
        assertEquals("Auto connection: on", restartedNav.getMenu().findItem(R.id.nav_autoconnection).getTitle().toString());
    }

    @Test
    public void drawerLinkItemsOpenTheirPagesAndCloseTheDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drops intents queued by start-up, such as the permission or help screens, so viewed()
        // sees only the item's intent.
        shadowOf(activity).clearNextStartedActivities();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each row pairs a drawer item id with the address it must open; nav_rate first tries the
        // market scheme for this package.
        Object[][] links = {
                {R.id.nav_video_exemple, "https://youtu.be/xogMNQexftU"},
                {R.id.nav_how_to_make, activity.getString(R.string.how_to_use_video_link)},
                {R.id.nav_rate, "market://details?id=" + activity.getPackageName()},
                {R.id.nav_web, activity.getString(R.string.my_web_link)},
                {R.id.nav_set_pro, PRO_PAGE},
                {R.id.nav_privacy, "https://developer-site.example/privacy-policy-mt"},
        };
        for (Object[] link : links) {
            // Reopens the drawer on every round, because each link item closes it.
            activity.onClickMenu(null);
            settle(drawer);
            nav.getMenu().performIdentifierAction((Integer) link[0], 0);
            assertEquals(Uri.parse((String) link[1]), viewed(activity));
            settle(drawer);
            // The link is the failure message, so a failing row names itself.
            assertFalse((String) link[1], drawer.isDrawerOpen(GravityCompat.START));
        }

        // With activity checking on, starting an intent that nothing resolves fails. Only the web
        // store page has a resolver here, so the rate item is expected to fall back to it.
        String web = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        browserCanOpen(web);
        shadowOf(app).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(Uri.parse(web), viewed(activity));
    }

    @Test
    public void helpPromptOpensTheVideoAndCanBeTurnedOff() {
        String video = app.getString(R.string.how_to_use_video_link);
        browserCanOpen(video);
        DialogMultimeterHelp help = Robolectric.setupActivity(DialogMultimeterHelp.class);
        // buttonShematic is hidden on this prompt, leaving buttonArdSketch to open the video.
        assertEquals(View.GONE, help.findViewById(R.id.buttonShematic).getVisibility());
        help.findViewById(R.id.buttonArdSketch).performClick();
        // The video opens through a chooser, and the prompt finishes itself.
        assertEquals(Uri.parse(video), chosen(help));
        assertTrue(help.isFinishing());

        help = Robolectric.setupActivity(DialogMultimeterHelp.class);
        // buttonNoMostrar stores DONT_SHOW_ALERT, the flag start-up checks before showing help.
        help.findViewById(R.id.buttonNoMostrar).performClick();
        assertTrue(pref.getBoolean(Constants.DONT_SHOW_ALERT, false));
    }

    @Test
    public void rateAndSubscribePromptsAfterTheHelpIsTurnedOff() {
        grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO);
        // Every launch increments RATE_APPER_COUNT, from 10 to 11 here. Neither prompt starts
        // while the help prompt still takes precedence.
        pref.edit().putInt(Constants.RATE_APPER_COUNT, 10).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(11, pref.getInt(Constants.RATE_APPER_COUNT, 0));
        List<String> started = startedActivities(activity);
        assertFalse(started.contains(".dialogs.DialogRateApp"));
        assertFalse(started.contains(".dialogs.DialogSubscribe"));

        // Once help is turned off, the next launch takes the count to 12 and starts both the rate
        // and subscribe prompts.
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(12, pref.getInt(Constants.RATE_APPER_COUNT, 0));
        started = startedActivities(activity);
        assertTrue(started.contains(".dialogs.DialogRateApp"));
        assertTrue(started.contains(".dialogs.DialogSubscribe"));

        DialogRateApp rate = Robolectric.setupActivity(DialogRateApp.class);
        // Declining resets the count to 0.
        rate.findViewById(R.id.negButtonRate).performClick();
        assertEquals(0, pref.getInt(Constants.RATE_APPER_COUNT, -1));
        rate = Robolectric.setupActivity(DialogRateApp.class);
        // Accepting stores DONT_SHOW_RATE and opens the market page. The next launch then starts
        // no rate prompt, and the count stays at 0 across that launch.
        rate.findViewById(R.id.posButtonRate).performClick();
        assertTrue(pref.getBoolean(Constants.DONT_SHOW_RATE, false));
        assertEquals(Uri.parse("market://details?id=" + rate.getPackageName()), viewed(rate));
        assertFalse(startedActivities(Robolectric.setupActivity(MainActivity.class)).contains(".dialogs.DialogRateApp"));
        assertEquals(0, pref.getInt(Constants.RATE_APPER_COUNT, -1));

        String channel = app.getString(R.string.subscribe_link);
        browserCanOpen(channel);
        DialogSubscribe subscribe = Robolectric.setupActivity(DialogSubscribe.class);
        ImageView image = subscribe.findViewById(R.id.buttonSubscribe);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The subscribe image is visible and uses the suscribete_en drawable under the test's
        // default locale.
        assertEquals(R.drawable.suscribete_en, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertEquals(Uri.parse(channel), chosen(subscribe));
        subscribe = Robolectric.setupActivity(DialogSubscribe.class);
        subscribe.findViewById(R.id.buttonNoMostrar).performClick();
        assertTrue(pref.getBoolean(Constants.DONT_SHOW_SUBSCRIBE, false));
        assertFalse(startedActivities(Robolectric.setupActivity(MainActivity.class)).contains(".dialogs.DialogSubscribe"));
    }

    @Test
    public void generatorButtonOnlyOffersTheProVersion() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clearNextStartedActivities();
        // The generator button starts nothing itself; idling the looper lets the snackbar appear
        // in the view tree.
        activity.onClickGenerator(activity.findViewById(R.id.textDigit));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Available only on Version PRO", message.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("GET IT", action.getText().toString());
        // Only the snackbar's action opens the Pro page.
        action.performClick();
        assertEquals(Uri.parse(PRO_PAGE), viewed(activity));
    }
}
