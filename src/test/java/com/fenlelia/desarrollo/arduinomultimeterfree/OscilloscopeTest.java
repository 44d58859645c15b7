/*
 * Robolectric tests for the oscilloscope screen, the spectrum screen and their help dialog, with
 * ShadowAudioRecord fed a steady sine instead of a microphone. Each screen reads audio on its own
 * thread; a test joins that thread by reflection and then draws the plot and idles the main looper
 * until textF shows a frequency. Expected frequencies are checked within one FFT bin. Axis labels
 * are read back through the plot's bottom-edge formatter after the zoom buttons. Other tests take
 * away the permission, or shadow AudioRecord so it reports no buffer size, and check that no
 * recorder is kept.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogGraph;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.Format;
import java.util.List;

/** Oscilloscope and spectrum: ShadowAudioRecord plays the microphone, a 1000 Hz sine. */
@RunWith(RobolectricTestRunner.class)
public class OscilloscopeTest {
    /**
     * Peak sample value of the sine. It fits in a short, whose maximum is 32767, so the cast below
     * never wraps.
     */
    private static final int AMPLITUDE = 20000;
    /**
     * Width of one FFT bin in whole hertz: integer division of 44100 by 4096 gives 10, about 10.77
     * Hz before truncation. The frequency checks use it as their tolerance.
     */
    private static final int BIN = 44100 / 4096;

    private Application app;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        // Replaces the recorder's data source for this test; reads fill buffers with the generated
        // signal instead of silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so consecutive buffers continue one unbroken wave.
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    // Sample n is 20000·sin(2π·1000·n/44100 + 1), a 1000 Hz tone at 44100 samples
                    // per second with a one-radian phase shift. Each call reports the whole
                    // requested size as read.
                    audioData[offsetInShorts + i] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * 1000 * sample / 44100.0 + 1));
                }
                return sizeInShorts;
            }
        });
    }

    private void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Draws the plot, as the screen would, until textF shows a frequency. */
    private static int drawUntilFrequency(Activity activity) {
        XYPlot plot = activity.findViewById(R.id.plot);
        TextView textF = activity.findViewById(R.id.textF);
        // The plot may not be laid out yet and may report a zero size, so the bitmap is at least
        // 320×240, and the plot is laid out to match.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(plot.getWidth(), 320), Math.max(plot.getHeight(), 240), Bitmap.Config.ARGB_8888);
        plot.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        long end = System.currentTimeMillis() + 5000;
        // A reading that starts with "0 " means no frequency yet; drawing and idling repeat until
        // one appears or the 5 s deadline fails the test.
        while (textF.getText().toString().startsWith("0 ")) {
            assertTrue("no frequency shown", System.currentTimeMillis() < end);
            plot.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = textF.getText().toString();
        assertTrue(text, text.endsWith(" Hz"));
        // Strips the three-character " Hz" suffix; for example, "1000 Hz" gives 1000.
        return Integer.parseInt(text.substring(0, text.length() - 3));
    }

    private static XYSeries series(Activity activity) {
        // Takes the first series registered on the plot, the waveform or the magnitudes.
        return ((XYPlot) activity.findViewById(R.id.plot)).getRegistry().getSeriesList().get(0);
    }

    private static String bottomLabel(Activity activity, int value) {
        XYPlot plot = activity.findViewById(R.id.plot);
        // Formats a sample index with the same formatter the plot uses for bottom-edge labels, so
        // zoom changes show up in the returned text.
        Format format = plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getFormat();
        return format.format(value);
    }

    private static void assertPlotTakesTheFreeHeight(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        int plot = activity.findViewById(R.id.plot).getHeight();
        int window = activity.getWindow().getDecorView().getHeight();
        // The plot must take more than half the window height, and the window must have a height
        // at all.
        assertTrue(plot + " of " + window, window > 0 && plot > window / 2);
    }

    private static void joinRecorderThread(Activity activity) throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(activity, "myThread")).join(5000);
    }

    @Test
    public void oscilloscopeNeedsTheMicrophoneAndOpensInOhmMode() {
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        // Without the microphone permission, the button only shows a toast and starts nothing.
        main.onClickOsc(null);
        assertEquals(main.getString(R.string.no_record_permition), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        grantMicrophone();
        // Even after genBRightClick, opening the oscilloscope leaves generator state 0 with the
        // ohm-mode reading "0.L".
        main.genBRightClick(null);
        main.onClickOsc(null);
        assertEquals(0, main.getGenButState());
        assertEquals("0.L", main.getDigitText().getText().toString());
        assertEquals(GraphActivityAmpTest.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waveformFromThePeakAndItsFrequency() throws InterruptedException {
        grantMicrophone();
        GraphActivityAmpTest scope = Robolectric.setupActivity(GraphActivityAmpTest.class);
        // DONT_SHOW_ALERT is not set in this test, so the first launch also starts the help
        // dialog.
        assertEquals(DialogGraph.class.getName(), shadowOf(scope).getNextStartedActivity().getComponent().getClassName());
        assertPlotTakesTheFreeHeight(scope);
        joinRecorderThread(scope);
        // The shown frequency must be within 10 Hz of 1000.
        assertEquals(1000, drawUntilFrequency(scope), BIN);

        XYSeries wave = series(scope);
        assertEquals(512, wave.size());
        int peak = wave.getY(0).intValue();
        // The first sample must be above 19800, 99% of the amplitude, so the waveform starts at a
        // peak of the sine.
        assertTrue("peak " + peak, peak > AMPLITUDE * 0.99);
        // onClickArriva leaves the first sample unchanged here, while one onClickAbajo halves it.
        scope.onClickArriva(null);
        assertEquals(peak, wave.getY(0).intValue());
        scope.onClickAbajo(null);
        assertEquals(peak / 2, wave.getY(0).intValue());
        for (int i = 0; i < 100; i++) scope.onClickAbajo(null);
        // After 101 presses in all, the first sample is at a hundredth of the peak, so the scaling
        // is expected to stop there rather than keep shrinking.
        assertEquals(peak / 100, wave.getY(0).intValue());

        // Index 44 is about 1 ms at 44100 samples per second (44/44.1 ≈ 0.998). One onClickRetraer
        // makes it 2 ms, three make it 3 ms, and three onClickExpand return it to 1 ms.
        assertEquals("1 ms", bottomLabel(scope, 44));
        assertEquals("0", bottomLabel(scope, 0));
        scope.onClickRetraer(null);
        assertEquals("2 ms", bottomLabel(scope, 44));
        scope.onClickRetraer(null);
        scope.onClickRetraer(null);
        assertEquals("3 ms", bottomLabel(scope, 44));
        scope.onClickExpand(null);
        scope.onClickExpand(null);
        scope.onClickExpand(null);
        assertEquals("1 ms", bottomLabel(scope, 44));

        AudioRecord record = ReflectionHelpers.getField(scope, "record");
        // Pause and play stop and restart the same AudioRecord instance read from the field.
        scope.onClickPause(null);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        scope.onClickPlay(null);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
        scope.onClickMult(null);
        assertTrue(scope.isFinishing());
    }

    @Test
    public void withoutTheMicrophoneNoRecorderAndAFlatPlot() throws InterruptedException {
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        GraphActivityAmpTest scope = Robolectric.setupActivity(GraphActivityAmpTest.class);
        // With DONT_SHOW_ALERT set, no help dialog starts, and without the permission no recorder
        // is created.
        assertNull(shadowOf(scope).getNextStartedActivity());
        joinRecorderThread(scope);
        assertNull(ReflectionHelpers.getField(scope, "record"));
        XYPlot plot = scope.findViewById(R.id.plot);
        plot.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        // All 512 samples stay at 0 after a draw.
        for (int i = 0; i < 512; i++) assertEquals(0, series(scope).getY(i).intValue());
    }

    /** A microphone that reports no usable buffer size. */
    @Implements(AudioRecord.class)
    public static class NoBufferSize {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return -1;
        }
    }

    @Test
    @Config(shadows = NoBufferSize.class)
    public void bothScreensReportAMicrophoneWithoutABufferSize() throws InterruptedException {
        grantMicrophone();
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        // Runs the same check on both screens; the toast is reset first, so each screen's own "Bad
        // Value" toast is the latest.
        for (Class<? extends Activity> screen : List.of(GraphActivityAmpTest.class, GraphActivity.class)) {
            ShadowToast.reset();
            Activity activity = Robolectric.setupActivity(screen);
            joinRecorderThread(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getName(), "Bad Value", ShadowToast.getTextOfLatestToast());
            assertNull(ReflectionHelpers.getField(activity, "record"));
        }
    }

    @Test
    public void spectrumShowsTheFftPeak() throws InterruptedException {
        grantMicrophone();
        pref.edit().putBoolean(Constants.DONT_SHOW_ALERT, true).commit();
        GraphActivityAmpTest scope = Robolectric.setupActivity(GraphActivityAmpTest.class);
        scope.onClickAmpFreqChange(null);
        assertTrue(scope.isFinishing());
        // onClickAmpFreqChange finishes the oscilloscope and starts the spectrum screen. Its
        // intent is passed on so the new screen gets any extras the oscilloscope set.
        Intent intent = shadowOf(scope).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), intent.getComponent().getClassName());

        GraphActivity spectrum = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        assertPlotTakesTheFreeHeight(spectrum);
        joinRecorderThread(spectrum);
        assertEquals(1000, drawUntilFrequency(spectrum), BIN);
        XYSeries magnitudes = series(spectrum);
        long end = System.currentTimeMillis() + 5000;
        // Bin 93 is where 1000 Hz falls, so the loop waits until that bin has a magnitude before
        // looking for the peak.
        while (magnitudes.getY(93).intValue() == 0) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int top = 0;
        // Finds the first largest magnitude among indexes 0 to 510; a strict comparison keeps the
        // earliest bin on ties.
        for (int i = 1; i < 511; i++) {
            if (magnitudes.getY(i).intValue() > magnitudes.getY(top).intValue()) top = i;
        }
        // The expected bin is 1000/(44100/4096) ≈ 92.9, so either 92 or 93 passes.
        assertEquals(1000 / (44100.0 / 4096), top, 1);

        // Bin 93 is about 1001 Hz and reads "1 kHz"; five onClickRetraer turn it into "4 kHz", and
        // one onClickExpand brings it to "3 kHz".
        assertEquals("1 kHz", bottomLabel(spectrum, 93));
        for (int i = 0; i < 5; i++) spectrum.onClickRetraer(null);
        assertEquals("4 kHz", bottomLabel(spectrum, 93));
        spectrum.onClickExpand(null);
        assertEquals("3 kHz", bottomLabel(spectrum, 93));

        spectrum.onClickAmpFreqChange(null);
        assertTrue(spectrum.isFinishing());
        assertEquals(GraphActivityAmpTest.class.getName(), shadowOf(spectrum).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void graphHelpDialogButtons() {
        // On this dialog buttonArdSketch only closes it, while buttonShematic opens the video
        // link.
        DialogGraph ok = Robolectric.setupActivity(DialogGraph.class);
        ok.findViewById(R.id.buttonArdSketch).performClick();
        assertTrue(ok.isFinishing());

        DialogGraph link = Robolectric.setupActivity(DialogGraph.class);
        link.findViewById(R.id.buttonShematic).performClick();
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link.getString(R.string.link_video)), view.getData());

        DialogGraph dontShow = Robolectric.setupActivity(DialogGraph.class);
        dontShow.findViewById(R.id.buttonNoMostrar).performClick();
        // After buttonNoMostrar, a new oscilloscope launch no longer starts the help dialog.
        assertTrue(pref.getBoolean(Constants.DONT_SHOW_ALERT, false));
        grantMicrophone();
        GraphActivityAmpTest scope = Robolectric.setupActivity(GraphActivityAmpTest.class);
        assertNull(shadowOf(scope).getNextStartedActivity());
    }
}
