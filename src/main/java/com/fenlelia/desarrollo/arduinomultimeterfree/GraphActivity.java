/*
 * Shows a live frequency spectrum of the microphone on an androidplot XYPlot. onResume starts a
 * thread that creates and starts a 44100 Hz mono 16-bit AudioRecord, then asks for a first redraw.
 * From then on, each redraw that reaches the last of its 512 points reads one audio block, runs
 * the FFT on a worker thread and posts a notification that triggers the next redraw, so drawing
 * and sampling drive each other. The button handlers change amplitudeDivisor and domainScale,
 * which drawing and axis labelling read. The lifecycle callbacks stop, restart and finally release
 * the recorder.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.androidplot.Plot;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.FFT;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Observable;
import java.util.Observer;

public class GraphActivity extends Activity {

    /**
     * Passed both to getMinBufferSize and to the AudioRecord constructor, so the buffer size
     * matches the recorder it is used with.
     */
    final int SAMPLE_RATE = 44100;

    private TextView textFreq;
    private Typeface font;
    private Thread myThread;
    /**
     * Built in initGraphFreq during onCreate, so it exists before onResume hands it to a thread.
     */
    SampleDynamicXYDatasource data;

    /**
     * Every FFT value is divided by this in getY. The click handlers keep it between 1 and 100.
     */
    private int amplitudeDivisor = 1;
    private int domainScale = 1;
    private final int MAX_AMPLITUDE_DIVISOR = 100;
    private final int MIN_AMPLITUDE_DIVISOR = 1;
    /**
     * Set by the SampleDynamicXYDatasource constructor to the same object as its notifier.
     * setAudioRecord uses it for the first redraw, so the datasource must be built before
     * recording starts.
     */
    private SampleDynamicXYDatasource.MyObservable observable;
    private MyPlotUpdater plotUpdater;
    private XYPlot dynamicPlot;
    private Format freqFormat;
    /**
     * Used twice: as the domain tick spacing in point indices, and as the base divisor in the axis
     * label formatter.
     */
    private final int DOMAIN_STEP_VALUE_FREQ = 93;
    private final int RANGE_STEP_VALUE = 15000;
    private final int RANGE_FROM = 0;
    private final int RANGE_TO = 37000;
    private AudioRecord record;
    /**
     * Sized in setAudioRecord to minSize / 2 shorts, because the minimum buffer size is given in
     * bytes and each 16-bit sample takes two.
     */
    private short[] audioBuffer;
    private FFT fft;
    /**
     * Number of plotted points. The FFT is built with eight times this length, 4096.
     */
    private int SAMPLE_SIZE = 512;
    /**
     * Replaced whole by each finished FFT. While it is null, getY returns 0 for every point.
     */
    double[] freqData;
    /**
     * Volatile so that the FFT thread's reset to true is seen by the thread that calls
     * getAudioData. True means no FFT is running.
     */
    private volatile boolean freq_get_done = true;
    private AdView mAdView;


    public void onClickPause(View view) {
        stopAudioRecord();
    }

    public void onClickPlay(View view) {
        startRecorder();
    }

    /**
     * A larger divisor lowers the trace. For example, a bin of 30000 at divisor 2 is drawn at
     * 15000.
     */
    public void onClickAbajo(View view) {
        if (amplitudeDivisor < MAX_AMPLITUDE_DIVISOR) {
            amplitudeDivisor++;
        } else
            amplitudeDivisor = MAX_AMPLITUDE_DIVISOR;
    }

    /**
     * Lowers the divisor toward 1, which raises the trace back to the raw FFT height.
     */
    public void onClickArriva(View view) {
        if (amplitudeDivisor > MIN_AMPLITUDE_DIVISOR) {
            amplitudeDivisor--;
        } else
            amplitudeDivisor = MIN_AMPLITUDE_DIVISOR;
    }

    /**
     * expand freq
     * @param view the expandView
     */
    public void onClickExpand(View view) {
        // domainScale stays between 1 and 4. Lower values show fewer FFT bins across the plot.
        if (domainScale > 1) {
            domainScale--;
        } else
            domainScale = 1;
    }

    /**
     * retract freq
     * @param view the retractView
     */
    public void onClickRetraer(View view) {
        // The new scale is used by getY and by the label formatter on the next redraw.
        if (domainScale < 4) {
            domainScale++;
        } else
            domainScale = 4;
    }

    private ImageButton imFreqAmp;

    /**
     * Only finishes. The recorder is released later, in onDestroy.
     */
    public void onClickMult(View view) {
        finish();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_activity);
        // Runs after setContentView, because init looks up views from the layout.
        init();
        addAds();
    }

    /**
     * Initialize all
     */
    private void init() {
        font = Typeface.createFromAsset(getAssets(), "fonts/digit.TTF");
        imFreqAmp = findViewById(R.id.imFreqAmp);
       // 4096 points. getY reads at most bin 2044 (511 × 4) and also checks the result length.
       fft = new FFT(SAMPLE_SIZE * 8, this);
        textFreq = findViewById(R.id.textF);
        textFreq.setTypeface(font);
        initGraphFreq();
    }


    public void onClickAmpFreqChange(View v) {
        Intent intent = new Intent(this, GraphActivityAmpTest.class);
        startActivity(intent);
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        // Finishing here means back navigation from the other screen does not return to this one.
        finish();
    }

    @Override
    public void onResume() {
        // kick off the data generating thread:
        myThread = new Thread(data);
        // A new thread is started on every resume, but run creates the recorder only while record
        // is null. After the first resume it ends at once, and the existing recorder is restarted
        // below.
        myThread.start();
        if (record != null) {
            if(record.getState() == AudioRecord.STATE_INITIALIZED)
               startRecorder();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Recording stops but the recorder is kept, so onResume can restart it.
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        stopAudioRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        stopAndReales();
    }

    public void getAudioData(final AudioRecord record,final SampleDynamicXYDatasource.MyObservable
                             notifier) {

        // Fills the whole buffer with the next block of samples.
        record.read(audioBuffer, 0, audioBuffer.length);

              if (freq_get_done) {
               // Cleared here, before the thread starts, so the next block cannot start a
               // second FFT.
               freq_get_done=false;
               // The FFT runs off the calling thread. The result reaches the plot through
               // runOnUiThread, so observers are notified on the UI thread.
               new Thread(new Runnable() {
                           @Override
                           public void run() {
                               freqData = fft.getFreq(audioBuffer);
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       notifier.notifyObservers();
                                   }
                               });
                               // Reset only after the redraw is posted. Until then, any further
                               // block that is read starts no FFT.
                               freq_get_done=true;
                           }
                       }).start();
              }

    }

    /**
     * Supplies the 512 plot points, serves as the Runnable that sets up the recorder, and owns the
     * notifier that triggers redraws.
     */
    class SampleDynamicXYDatasource implements Runnable {

        class MyObservable extends Observable {
            @Override
            public void notifyObservers() {
                // Observable notifies only while its changed flag is set, and notifying clears
                // that flag. Without this call, every notification would be ignored.
                setChanged();
                super.notifyObservers();
            }
        }

        public MyObservable notifier;

        SampleDynamicXYDatasource() {
            notifier = new MyObservable();
            observable = notifier;
        }

        public void run() {
           if(record==null){
               setAudioRecord();
           }
        }


        public int getItemCount(int series) {
            return SAMPLE_SIZE;
        }

        public Number getX(int series, int index) {
            // Domain values are the point indices 0 to 511. freqFormat turns them into axis
            // labels.
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            return index;
        }

        public Number getY(int series, int index) {
                // the last point of a redraw triggers reading the next audio block
                if (index == SAMPLE_SIZE - 1) {
                    if (record != null) {
                        getAudioData(record, notifier);
                    }
                }
                // Each plot point takes every domainScale-th FFT value. At domainScale 4,
                // index 511 reads bin 2044.
                int x=index * domainScale;

                if (freqData != null) {
                            // The bound is strict, so the last value of freqData, and any index
                            // past it, is drawn as 0.
                            if (freqData.length - 1 > x) {
                                // The cast applies before the division, so this is integer
                                // division. For example, 1000.7 with amplitudeDivisor 3 gives
                                // 1000 / 3 = 333.
                                return (int) freqData[x] / amplitudeDivisor;
                            }
                            else
                              return 0;
                } else
                   return 0;
        }

        public void addObserver(Observer observer) {
            notifier.addObserver(observer);
        }

        public void removeObserver(Observer observer) {
            notifier.deleteObserver(observer);
        }

    }


    /**
     * Set the Audio Record
     */
    private void setAudioRecord() {
        // Returned in bytes, or as an error code when the device cannot record with these
        // parameters.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // On an error code no buffer or recorder is made. record stays null, so the thread started
        // by each later onResume tries again.
        if (minSize == AudioRecord.ERROR || minSize == AudioRecord.ERROR_BAD_VALUE) {
            // This runs on the thread started in onResume, which has no Looper for a Toast.
            runOnUiThread(() -> Toast.makeText(this, "Bad Value", Toast.LENGTH_LONG).show());
        } else {
            audioBuffer = new short[minSize / 2];

            try {
                // without the microphone permission no recorder is created
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Returns with record still null, so a later resume retries once permission is
                    // granted.
                    return;
                }
                record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minSize);
            } catch (IllegalArgumentException e) {
                // A rejected constructor leaves record null, which the check below catches.
                e.printStackTrace();
            }
            // Construction can succeed without the recorder reaching the initialized state. In
            // that case it is neither started nor drawn from.
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }

            record.startRecording();
            // The first redraw. Its last point reads the first block, which starts the read, FFT
            // and redraw loop.
            observable.notifyObservers();
        }
    }

    /**
     * Stop Audio Record
     */
    private void stopAudioRecord() {
        // Stops recording but keeps the recorder, so startRecorder can restart it.
        if (record != null) {
            if(record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.stop();
            }
        }
    }


    /**
     * restart Audio Recording
     */
    private void startRecorder() {
        if (record != null) {
            if(record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
            }
        }
    }

    /**
     * Stop and reales the Audio Record
     */
    private void stopAndReales() {
        if (record != null) {
            // Only an initialized recorder can be stopped; any recorder that was created is
            // released.
            if(record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.stop();
            }
            // After release the recorder cannot be started again.
            record.release();
        }
    }

    private void initGraphFreq() {
        imFreqAmp.setImageResource(R.drawable.button_ampl);
        // initialize our XYPlot reference:
        dynamicPlot = findViewById(R.id.plot);

        plotUpdater = new MyPlotUpdater(dynamicPlot);

        // getInstance and position datasets:
        data = new SampleDynamicXYDatasource();
        // The series index is passed through, but the datasource ignores it.
        SampleDynamicSeries sine1Series = new SampleDynamicSeries(data, 0, "Sine 1");

        // Only a line is drawn. The null arguments give no vertex markers, fill or point labels.
        LineAndPointFormatter formatter = new LineAndPointFormatter(Color.BLACK, null, null, null);
        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(1);
        dynamicPlot.addSeries(sine1Series, formatter);
        // Links notifyObservers to plot.redraw. Without it, nothing would keep the read-and-redraw
        // loop going.
        data.addObserver(plotUpdater);

        // Must run before the bottom label style below is given freqFormat.
        createFreqFormat();

        dynamicPlot.setDomainStepMode(StepMode.INCREMENT_BY_VAL);
        dynamicPlot.setRangeStepMode(StepMode.INCREMENT_BY_VAL);
        // The range (amplitude) axis has ticks every 15000 from 0 to 37000.
        dynamicPlot.setRangeStepValue(RANGE_STEP_VALUE);
        // Domain ticks fall at indices 0, 93, 186, 279, 372 and 465 across the 512 points.
        dynamicPlot.setDomainStepValue(DOMAIN_STEP_VALUE_FREQ);
        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(freqFormat);
        // With FIXED boundaries the amplitude axis never autoscales, so only amplitudeDivisor
        // changes the visible height.
        dynamicPlot.setRangeBoundaries(RANGE_FROM, RANGE_TO, BoundaryMode.FIXED);
        DashPathEffect dashFx = new DashPathEffect(
                new float[]{PixelUtils.dpToPix(1), PixelUtils.dpToPix(1)}, 0);
        dynamicPlot.getGraph().getDomainGridLinePaint().setPathEffect(dashFx);
        dynamicPlot.getGraph().getRangeGridLinePaint().setPathEffect(dashFx);
    }

    public TextView getTextFreq() {
        return textFreq;
    }

    /**
     * add Ads to the GraphActivity
     */
    private void addAds() {
        mAdView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        // If the layout has no adView3, no ad is requested.
        if (mAdView != null) {
            mAdView.loadAd(adRequest);
        }
    }

    private class MyPlotUpdater implements Observer {
        Plot plot;

        public MyPlotUpdater(Plot plot) {
            this.plot = plot;
        }

        @Override
        public void update(Observable o, Object arg) {
            // Each redraw queries the series again, including the last point that reads the next
            // audio block.
            plot.redraw();
        }
    }

    /**
     * Adapts the datasource to androidplot's XYSeries by forwarding each call with a fixed series
     * index.
     */
    class SampleDynamicSeries implements XYSeries {
        private SampleDynamicXYDatasource datasource;
        private int seriesIndex;
        private String title;

        public SampleDynamicSeries(SampleDynamicXYDatasource datasource, int seriesIndex, String title) {
            this.datasource = datasource;
            this.seriesIndex = seriesIndex;
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int size() {
            return datasource.getItemCount(seriesIndex);
        }

        @Override
        public Number getX(int index) {
            return datasource.getX(seriesIndex, index);
        }

        @Override
        public Number getY(int index) {
            return datasource.getY(seriesIndex, index);
        }
    }

    private void createFreqFormat() {
        freqFormat = new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                // Tick values can be fractional, so they are rounded before the integer division.
                int freq = Math.round(((Number) object).floatValue());
                // Integer division turns a domain value into a label. At domainScale 1, 186 / 93
                // shows 2. At domainScale 2, the divisor is 93 / 2 = 46, so 186 shows 4.
                int freqShow = freq / (DOMAIN_STEP_VALUE_FREQ / domainScale);
                // Only the zero tick has no unit.
                String unit = (freq == 0) ? "" : " kHz";
                buffer.append(freqShow).append(unit);
                return buffer;
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                // Parsing is not supported. Only formatting is used for axis labels.
                return null;
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so leaving this screen uses the same
        // animation as the other exits.
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        finish();

    }
}
