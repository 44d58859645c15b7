/*
 * Exercises GeneratorActivity and its three settings dialogs through shared preferences, and
 * checks tones sample by sample: WrittenAudio.BLOCKS gathers each block written, and played,
 * period and playedFrequency measure them, treating 44100 samples as one second. setUp clears
 * BLOCKS and starts a fresh activity for each test, and tearDown destroys it. A test that stores
 * new settings restarts the activity before checking them.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetAmp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetDuty;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetFreq;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Pro tone generator, started directly: WrittenAudio hears what MyGenerator plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WrittenAudio.class)
public class GeneratorTest {
    private SharedPreferences pref;
    private ActivityController<GeneratorActivity> controller;
    private GeneratorActivity generator;

    @Before
    public void setUp() {
        // BLOCKS is static and shared between tests, so it is emptied first.
        WrittenAudio.BLOCKS.clear();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        start();
    }

    @After
    public void tearDown() {
        // start() replaces controller, so this destroys the activity the test built last.
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(GeneratorActivity.class).setup();
        generator = controller.get();
    }

    /** Plays for a moment and returns a block of what was played, then leaves the tone running. */
    private short[] played() {
        // Clears the list, spins without sleeping until three new blocks exist, and returns the
        // third, so older blocks are not measured and the first two new ones are skipped.
        WrittenAudio.BLOCKS.clear();
        long end = System.currentTimeMillis() + 5000;
        while (WrittenAudio.BLOCKS.size() < 3) assertTrue("nothing played", System.currentTimeMillis() < end);
        return WrittenAudio.BLOCKS.get(2);
    }

    private void assertSilent() throws InterruptedException {
        WrittenAudio.BLOCKS.clear();
        Thread.sleep(100);
        assertTrue(WrittenAudio.BLOCKS.isEmpty());
    }

    /** Samples from one rise through zero to the next. */
    private static int period(short[] samples) {
        // A rise is a sample at or below zero followed by one above zero; a 1500 Hz tone rises
        // every 44100/1500 = 29.4 samples, so the result is 29 or 30.
        int first = -1;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i - 1] <= 0 && samples[i] > 0) {
                if (first < 0) first = i;
                else return i - first;
            }
        }
        throw new AssertionError("no period");
    }

    /** Hz of what is played, from its rises through zero over at least 20000 samples. */
    private double playedFrequency() {
        // played() is called first, so counting uses blocks written after this call; the loop then
        // reads from index 1 on, waiting for each block in turn.
        played();
        int first = -1, last = -1, rises = 0, i = 0;
        // Starting at 1 means the very first sample cannot count as a rise.
        short previous = 1;
        long end = System.currentTimeMillis() + 5000;
        // Runs until at least 20000 samples are seen and a second rise is found, so last − first
        // is at least one period.
        for (int block = 1; i < 20000 || last < 0; block++) {
            while (WrittenAudio.BLOCKS.size() <= block) assertTrue("nothing played", System.currentTimeMillis() < end);
            for (short s : WrittenAudio.BLOCKS.get(block)) {
                if (previous <= 0 && s > 0) {
                    if (first < 0) first = i;
                    else {
                        last = i;
                        rises++;
                    }
                }
                previous = s;
                i++;
            }
        }
        // Rises per sample, scaled to one second: at 1500 Hz, about 680 rises span about 19992
        // samples, and 44100 × 680 / 19992 ≈ 1500.
        return 44100.0 * rises / (last - first);
    }

    /**
     * Largest magnitude in the block, or 0 for an empty one.
     */
    private static int max(short[] samples) {
        int max = 0;
        for (short s : samples) max = Math.max(max, Math.abs(s));
        return max;
    }

    private String text(int id) {
        return ((TextView) generator.findViewById(id)).getText().toString();
    }

    private int mainButtonImage() {
        return shadowOf(((ImageView) generator.findViewById(R.id.mainB)).getDrawable()).getCreatedFromResId();
    }

    private int waveImage() {
        return shadowOf(((ImageView) generator.findViewById(R.id.imageViewWave)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainButtonPlaysAndStopsTheStoredTone() throws InterruptedException {
        // The stored defaults play a sine that peaks at 30000, with a period near 44100/1500 =
        // 29.4 samples.
        generator.onClickMain(null);
        assertEquals(generator.getString(R.string.activated), text(R.id.textInfo));
        assertEquals(R.drawable.button_main_generator_stop, mainButtonImage());
        short[] sine = played();
        assertEquals(30000, max(sine), 10);
        assertEquals(44100 / 1500.0, period(sine), 1);

        generator.onClickMain(null);
        assertEquals(generator.getString(R.string.desactivated), text(R.id.textInfo));
        assertEquals(R.drawable.button_main_generator_start, mainButtonImage());
        assertSilent();

        // Pausing the activity while the tone plays stops it.
        generator.onClickMain(null);
        played();
        controller.pause();
        assertSilent();
    }

    @Test
    public void waveButtonsSwitchTheRunningToneAndTheDutyButton() throws InterruptedException {
        // The duty is stored before the square wave is chosen, so the duty text then shows 25 %.
        pref.edit().putInt(Constants.DUTY_GENER_VALUE, 25).commit();
        // On the sine wave, the duty button only warns.
        generator.onClickD(null);
        assertEquals(generator.getString(R.string.only_square_wave), ShadowToast.getTextOfLatestToast());
        generator.onClickMain(null);
        played();

        // Switching the wave while playing keeps the tone on and stores the choice.
        generator.onClickSquarWave(null);
        assertTrue(!pref.getBoolean(Constants.IS_SINE_WAVE, true));
        assertEquals(R.mipmap.squar_wave, waveImage());
        assertEquals("25 %", text(R.id.textDuty));
        assertEquals(generator.getString(R.string.activated), text(R.id.textInfo));
        short[] square = played();
        // Every square-wave sample is at full scale, ±0x7FFF.
        for (short s : square) assertEquals(0x7FFF, Math.abs(s));
        assertEquals(1500, playedFrequency(), 15);
        generator.onClickD(null);
        assertEquals(DialogSetDuty.class.getName(), shadowOf(generator).getNextStartedActivity().getComponent().getClassName());

        generator.onClickSineWave(null);
        assertTrue(pref.getBoolean(Constants.IS_SINE_WAVE, false));
        assertEquals(R.mipmap.sine_wave, waveImage());
        // On the sine wave, the duty text shows -.- % and the peak stays below full scale.
        assertEquals("-.- %", text(R.id.textDuty));
        assertTrue(max(played()) < 0x7FFF);
    }

    private <T extends Activity> T dialog(Class<T> type, String typed) {
        // A new dialog is built each time; all three dialogs share the editFreqValue and
        // buttonGenerOk ids.
        T dialog = Robolectric.setupActivity(type);
        ((EditText) dialog.findViewById(R.id.editFreqValue)).setText(typed);
        dialog.findViewById(R.id.buttonGenerOk).performClick();
        return dialog;
    }

    private void assertRefused(Class<? extends Activity> type, String typed, int warning) {
        Activity dialog = dialog(type, typed);
        TextView textWarning = dialog.findViewById(R.id.textWarning);
        // typed is the assertion message, so a failure names the input.
        assertEquals(typed, View.VISIBLE, textWarning.getVisibility());
        assertEquals(dialog.getString(warning), textWarning.getText().toString());
        assertTrue(!dialog.isFinishing());
    }

    private void assertAccepted(Class<? extends Activity> type, String typed) {
        Activity dialog = dialog(type, typed);
        assertTrue(dialog.isFinishing());
        Intent back = shadowOf(dialog).getNextStartedActivity();
        assertEquals(GeneratorActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void settingsDialogsCheckAndStoreTheirValues() {
        // For frequency, empty, 19 and 20001 are refused. For amplitude and duty, 101 is refused,
        // and so is 12345678901, which is above Integer.MAX_VALUE (2147483647) yet gets the same
        // max_100 warning rather than an error.
        assertRefused(DialogSetFreq.class, "", R.string.warrning_empty);
        assertRefused(DialogSetFreq.class, "19", R.string.warrning_less_20);
        assertRefused(DialogSetFreq.class, "20001", R.string.warrning_more_20k);
        assertRefused(DialogSetAmp.class, "", R.string.warrning_empty);
        assertRefused(DialogSetAmp.class, "101", R.string.max_100);
        assertRefused(DialogSetDuty.class, "101", R.string.max_100);
        assertRefused(DialogSetAmp.class, "12345678901", R.string.max_100);
        assertRefused(DialogSetDuty.class, "12345678901", R.string.max_100);
        // Still 1500 after the refusals.
        assertEquals(1500, pref.getInt(Constants.FREQ_GENER_VALUE, 1500));

        DialogSetFreq cancelled = Robolectric.setupActivity(DialogSetFreq.class);
        ((EditText) cancelled.findViewById(R.id.editFreqValue)).setText("300");
        // Cancel closes the dialog and returns to GeneratorActivity without storing the typed 300.
        cancelled.findViewById(R.id.buttonGenerCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(GeneratorActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1500, pref.getInt(Constants.FREQ_GENER_VALUE, 1500));

        // 20000 is accepted; 441 is stored after it, so 441 is the value that remains.
        assertAccepted(DialogSetFreq.class, "20000");
        assertAccepted(DialogSetFreq.class, "441");
        assertAccepted(DialogSetAmp.class, "40");
        assertAccepted(DialogSetDuty.class, "25");
        assertEquals(441, pref.getInt(Constants.FREQ_GENER_VALUE, 0));
        assertEquals(40, pref.getInt(Constants.AMP_GENER_VALUE, 0));
        assertEquals(25, pref.getInt(Constants.DUTY_GENER_VALUE, 0));
    }

    @Test
    public void storedSettingsReachTheScreenTheVolumeAndTheSquareWave() {
        // The activity from setUp is destroyed, so a fresh one reads the new values.
        controller.pause().stop().destroy();
        pref.edit().putInt(Constants.FREQ_GENER_VALUE, 441).putInt(Constants.AMP_GENER_VALUE, 40)
                .putInt(Constants.DUTY_GENER_VALUE, 25).putBoolean(Constants.IS_SINE_WAVE, false).commit();
        start();
        assertEquals("441", text(R.id.textDigit));
        assertEquals("40 %", text(R.id.amplitudeText));
        assertEquals("25 %", text(R.id.textDuty));
        AudioManager audio = (AudioManager) generator.getSystemService(Context.AUDIO_SERVICE);
        // The amplitude share sets the music stream volume with integer division; for example, a
        // maximum of 15 gives 40 × 15 / 100 = 6.
        assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        generator.onClickMain(null);
        short[] square = played();
        int highs = 0;
        for (short s : square) if (s > 0) highs++;
        // At 441 Hz, one period is 44100/441 = 100 samples, and a 25 % duty leaves about a quarter
        // of the samples above zero.
        assertEquals(100, period(square), 1);
        assertEquals(0.25, highs / (double) square.length, 0.03);
    }

    @Test
    public void unusedButtonsAndExit() {
        generator.onClickS(null);
        assertEquals(generator.getString(R.string.no_utilizada), ShadowToast.getTextOfLatestToast());
        // Reset, so the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        generator.onClickSinUso(null);
        assertEquals(generator.getString(R.string.no_utilizada), ShadowToast.getTextOfLatestToast());
        // M closes the generator.
        generator.onClickM(null);
        assertTrue(generator.isFinishing());
    }
}
