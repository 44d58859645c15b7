/*
 * Shows the live microphone signal as a scrolling waveform on an androidplot chart, and hands each
 * block of samples to FFTampTest on a background thread. onResume runs SampleDynamicXYDatasource
 * on a new thread, and that thread creates and starts the AudioRecord. Its first notifyObservers
 * makes MyPlotUpdater redraw the plot. During a redraw, the series asks the datasource for points.
 * Asking for the last point reads the next block, realigns it with stabilizador_1 and notifies
 * again, so each redraw requests the next one. The shared state (audioBuffer, indexZero,
 * amplitudeDivisor, domainScale) is read by the plot and changed by the buttons and the read step.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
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
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogGraph;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.FFTampTest;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Observable;
import java.util.Observer;

public class GraphActivityAmpTest extends Activity {
    private TextView textFreq;
    private XYPlot dynamicPlot;
    private Typeface font;
    private MyPlotUpdater plotUpdater;
    SampleDynamicXYDatasource data;
    private Thread myThread;
    private FFTampTest fft;
    private Format ampFormat;

    /**
     * Gate between the read step and the FFT thread: false while an FFT is running, so blocks that
     * arrive meanwhile are plotted but not analysed. It is volatile because it is cleared and set
     * on different threads.
     */
    private volatile boolean freq_get_done = true;
    private SharedPreferences pref;
    private boolean dont_showAlert = false; // don't show alert
    /**
     * Number of points plotted on each redraw; the FFT is built with eight times this (4096).
     */
    private int SAMPLE_SIZE = 512;
    double[] freqData;
    private SampleDynamicXYDatasource.MyObservable observable;
    private ImageButton imFreqAmp;
    /**
     * Offset into audioBuffer of the first plotted sample, set by stabilizador_1 to the peak of
     * the first positive half-wave. It keeps its old value when a block gives no new peak.
     */
    private int indexZero = 0;
    /**
     * Integer divisor applied to every plotted sample, kept between MIN_AMPLITUDE_DIVISOR and
     * MAX_AMPLITUDE_DIVISOR by the buttons.
     */
    private int amplitudeDivisor = 1;
    /**
     * Samples skipped per plotted point, from 1 to 3; the X-axis labels divide by it too.
     */
    private int domainScale = 1;
    private final int MAX_AMPLITUDE_DIVISOR = 100;
    private final int MIN_AMPLITUDE_DIVISOR = 1;
    private final int DOMAIN_STEP_VALUE_AMP = 44;
    private final int RANGE_STEP_VALUE = 15000;
    /**
     * A fixed range of ±37000 is wider than the 16-bit sample range (−32768 to 32767), so no
     * sample is cut off at any divisor.
     */
    private final int RANGE_FROM = -37000;
    private final int RANGE_TO = 37000;
    private AdView mAdView;
    private boolean index_part_2 = false; //zero index part 2

    private AudioRecord record;
    /**
     * Sized once in setAudioRecord and overwritten in place by each read; it stays null until
     * then, so getY returns 0.
     */
    private short[] audioBuffer;
    final int SAMPLE_RATE = 44100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_activity);
        init();
        addAds();
    }


    // Botones de usuario /////////////////////////////////////////////////////////////////


    public void onClickPause(View v){
        stopAudioRecord(); //stop record
    }

    public void onClickPlay(View v){
        startRecorder();
    }
    /**
     * Raises the divisor by one, up to 100, which makes the trace smaller.
     */
    public void onClickAbajo(View v){
        if(amplitudeDivisor < MAX_AMPLITUDE_DIVISOR){
            amplitudeDivisor++;
        }
        else {
            amplitudeDivisor = MAX_AMPLITUDE_DIVISOR;
        }
    }
    /**
     * Lowers the divisor by one, down to 1, which makes the trace larger.
     */
    public void onClickArriva(View v){
        if(amplitudeDivisor > MIN_AMPLITUDE_DIVISOR){
            amplitudeDivisor--;
        }
        else {
            amplitudeDivisor = MIN_AMPLITUDE_DIVISOR;
        }
    }
    /**
     * Lowers domainScale toward 1, so the 512 points cover fewer samples and the trace stretches.
     */
    public void onClickExpand(View v){
        if(domainScale > 1){
            domainScale--;
        } else {
            domainScale = 1;
        }
    }
    /**
     * Raises domainScale up to 3, so the 512 points cover up to three times as many samples.
     */
    public void onClickRetraer(View v){
        if(domainScale < 3){
            domainScale++;
        } else {
            domainScale = 3;
        }
    }
    /**
     * Closes this screen with the same transition used by back navigation.
     */
    public void onClickMult(View v){
        finish();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }

    ///////////////////////////////////////////////////////////////

    private void init(){

        font = Typeface.createFromAsset(getAssets(), "fonts/digit.TTF");
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        dont_showAlert = pref.getBoolean(Constants.DONT_SHOW_ALERT, false);
        imFreqAmp = findViewById(R.id.imFreqAmp);

        // The helper dialog is started unless the stored preference says not to show it; with no
        // stored value it defaults to showing.
        if(!dont_showAlert){
            showAlertHelper();
        }

        // The FFT gets the activity as well as the size SAMPLE_SIZE * 8 = 4096.
        fft = new FFTampTest(SAMPLE_SIZE * 8, this);
        textFreq = findViewById(R.id.textF);
        textFreq.setTypeface(font);

        dynamicPlot = findViewById(R.id.plot);
        initGraphAmp();
    }
    private void initGraphAmp(){
        // The updater, datasource and series built here are wired together: the series reads from
        // the datasource, and the datasource's notifier calls the updater.
        plotUpdater = new MyPlotUpdater(dynamicPlot);

        //Creacion de la serie a graficar
        data = new SampleDynamicXYDatasource();
        SampleDynamicSeries sine1Series = new SampleDynamicSeries(data, 0, "Sine 1");

        //Formato de la serie
        LineAndPointFormatter formatter = new LineAndPointFormatter(Color.BLACK, null, null, null);
        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(1);

        //Agregando la serie formateada a la grafica
        dynamicPlot.addSeries(sine1Series, formatter);

        // From here on, every notifyObservers on the datasource's notifier calls plot.redraw().
        data.addObserver(plotUpdater);

        //Pasando el formato de la frecuencia
        createAmpFormat();
        dynamicPlot.setRangeStepMode(StepMode.INCREMENT_BY_VAL);
        dynamicPlot.setRangeStepValue(RANGE_STEP_VALUE);

        imFreqAmp.setImageResource(R.drawable.button_freq);

        dynamicPlot.setDomainStepMode(StepMode.INCREMENT_BY_VAL);
        // A vertical grid line every 44 points, about 1 ms at domainScale 1.
        dynamicPlot.setDomainStepValue(DOMAIN_STEP_VALUE_AMP);
        dynamicPlot.setRangeStepValue(RANGE_STEP_VALUE);
        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(ampFormat);
        // FIXED boundaries keep the Y axis still instead of rescaling to each block's loudest
        // sample.
        dynamicPlot.setRangeBoundaries(RANGE_FROM, RANGE_TO, BoundaryMode.FIXED);


        // Agregando eje X discontinuo
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { PixelUtils.dpToPix(1), PixelUtils.dpToPix(1)}, 0);
        dynamicPlot.getGraph().getDomainGridLinePaint().setPathEffect(dashPathEffect);
        dynamicPlot.getGraph().getRangeGridLinePaint().setPathEffect(dashPathEffect);

    }
    /**
     * Switches to GraphActivity and finishes this one, so the two screens replace each other
     * rather than stacking.
     */
    public void onClickAmpFreqChange(View v){
        Intent intentGraph = new Intent(this, GraphActivity.class);
        startActivity(intentGraph);
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        finish();

    }

    /**
     * Called from getY while the plot is drawing. It reads one block, starts an FFT if none is
     * running, moves indexZero to this block's peak and requests the next redraw.
     */
    public void getAudioData(AudioRecord record,SampleDynamicXYDatasource.MyObservable notifier){

        // On a running recorder this read waits until audioBuffer.length shorts are available,
        // which sets the pace of the redraw loop.
        int readens = record.read(audioBuffer, 0, audioBuffer.length);
        Log.d("MyLog", "Number shorts" + readens);


        if(freq_get_done){
            // Cleared here, before the thread starts, so the next block cannot start a second FFT.
            freq_get_done = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    freqData = fft.getFreq(audioBuffer);
                    freq_get_done = true;
                }
            }).start();
        }

        // The alignment must run before notifyObservers so the next redraw starts at this block's
        // peak.
        stabilizador_1();
        notifier.notifyObservers();
        // The peak trackers are reset so the next block's peak is searched from zero, not compared
        // with this one.
        a_max_value = 0;
        b_max_value = 0;


    }

    private void setAudioRecord(){
        // The minimum size is in bytes for mono 16-bit audio at 44100 Hz.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT  );
        Log.e("MyLog", "Min Buffer Size " + minSize);

        if (minSize == AudioRecord.ERROR_BAD_VALUE || minSize == AudioRecord.ERROR){
            // This runs on the thread started in onResume, which has no Looper, so the Toasts
            // here are shown from the UI thread.
            runOnUiThread(() -> Toast.makeText(
                    GraphActivityAmpTest.this,
                    "Bad Value",
                    Toast.LENGTH_LONG
            ).show());
        }
        else{
            // Two bytes per 16-bit sample, so a 3584-byte minimum would give 1792 shorts.
            audioBuffer = new short[minSize / 2];

            try{
                // Without the permission, the method returns leaving record null, so the thread
                // started by the next onResume tries again.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                    return;
                }
                record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minSize
                );
            }
            catch (java.lang.IllegalArgumentException e){
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(
                        GraphActivityAmpTest.this,
                        "No supported divice",
                        Toast.LENGTH_LONG
                ).show());
            }


            // Revision si se ha creado corectamente o no
            if(record == null || record.getState() != AudioRecord.STATE_INITIALIZED)
                return;
            // Notifying right after startRecording starts the redraw loop that keeps reading
            // blocks.
            record.startRecording();
            observable.notifyObservers();
        }
    }

    /**
     * Pauses capture but keeps the recorder, so startRecorder can resume it.
     */
    private void  stopAudioRecord(){
        if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
            record.stop();
        }
    }
    private void startRecorder(){
        if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
            record.startRecording();
        }
    }
    /**
     * Used only on destroy.
     */
    private void stopAndReales(){
        // Only an initialized recorder can be stopped; any recorder that was created is released.
        if(record != null){
            if(record.getState() == AudioRecord.STATE_INITIALIZED){
                record.stop();
            }
            record.release();
        }
    }
    /**
     * Acts as both the recorder's starter, as the Runnable that onResume runs, and the data source
     * behind the plotted series.
     */
    class SampleDynamicXYDatasource implements Runnable {

        public MyObservable notifier;
        SampleDynamicXYDatasource() {
            notifier = new MyObservable();
            // Stored in the outer field so setAudioRecord can trigger the first redraw.
            observable = notifier;
        }


        /**
         * Does nothing once a recorder exists, so the thread started on later resumes ends at
         * once.
         */
        public void run() {
            if(record == null){
                setAudioRecord();
            }
        }

        public int getItemCount(int series) {
            return SAMPLE_SIZE;
        }

        /**
         * Point index i is plotted at x = i; indices past SAMPLE_SIZE are rejected.
         */
        public Number getX(int series, int index) {
            if (index >= SAMPLE_SIZE) {
                throw new IllegalArgumentException();
            }
            return index;
        }

        public Number getY(int series, int index) {

            // Only the request for the last point (511) triggers a read, so each redraw uses the
            // block read during the previous one.
            if(index == SAMPLE_SIZE - 1){
                if(record != null){
                    getAudioData(record,notifier);

                }
            }
            if(audioBuffer != null){
                // The plot shows 512 points taking every domainScale-th sample from indexZero
                // on, so at domainScale 3 it spans 1536 samples; points past the buffer end plot
                // as 0.
                if(indexZero + (index * domainScale) < audioBuffer.length - 1){
                    // Integer division by amplitudeDivisor (1 to 100) shrinks the amplitude, e.g.
                    // 30000 / 4 = 7500.
                    return audioBuffer[(index * domainScale) + indexZero] / amplitudeDivisor;
                }
                else{
                    return 0;
                }
            }

            return 0;
        }

        public void addObserver(Observer observer) {
            notifier.addObserver(observer);
        }

        public void removeObserver(Observer observer) {
            notifier.deleteObserver(observer);
        }
        /**
         * java.util.Observable notifies only after setChanged, so the override sets it on every
         * call; without it the plain call would notify no one.
         */
        class MyObservable extends Observable {
            @Override
            public void notifyObservers() {
                setChanged();
                super.notifyObservers();
            }
        }
    }

    /**
     * Adapts the datasource to androidplot's XYSeries, passing its fixed series index to every
     * call.
     */
    class SampleDynamicSeries implements XYSeries {
        private SampleDynamicXYDatasource datasource;
        private String title;
        private int seriesIndex;

        public SampleDynamicSeries(SampleDynamicXYDatasource datasource, int seriesIndex, String title) {
            this.datasource = datasource;
            this.seriesIndex = seriesIndex;
            this.title = title;

        }
        public String getTitle() {
            return title;
        }
        public int size() {
            return datasource.getItemCount(seriesIndex);
        }
        public Number getX(int index) {
            return datasource.getX(seriesIndex, index);
        }
        public Number getY(int index) {
            return datasource.getY(seriesIndex, index);
        }
    }

    /**
     * Bridges the datasource's notifications to redraws of the given plot.
     */
    private class MyPlotUpdater implements Observer {
        Plot plot;
        public MyPlotUpdater(Plot plot) {
            this.plot = plot;
        }
        @Override
        public void update(Observable o, Object arg) {
            plot.redraw();
        }
    }

    @Override
    public void onResume() {
        // A new thread is started on each resume, but only the first one (or one after a failed
        // setup) creates a recorder.
        myThread = new Thread(data);
        myThread.start();

        if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
            startRecorder(); //resume recording
        }
        if(mAdView != null)
            mAdView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdView != null)
            mAdView.pause();
        // Recording stops while the screen is paused; onResume restarts it if the recorder was
        // initialized.
        stopAudioRecord(); //stop record
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdView != null)
            mAdView.destroy();

        // Called after the ad view is destroyed; it stops an initialized recorder and releases any
        // recorder that exists.
        stopAndReales();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
        finish();

    }

    /**
     * Labels each bottom-axis value in milliseconds using the current domainScale, so zoom changes
     * show in the labels on the next redraw.
     */
    private void createAmpFormat(){
        ampFormat = new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                //Formato para la grafica en X
                int rounded = Math.round(((Number) object).floatValue());
                // At 44100 Hz, 44 samples are about 1 ms, and each plot point covers domainScale
                // samples; at domainScale 2 the divisor is 22, so point 44 reads "2 ms". At 3
                // the integer division gives 14.
                int xLabel = rounded
                        / (DOMAIN_STEP_VALUE_AMP / domainScale);

                String unitText;
                // The origin is labelled "0" with no unit; every other line gets " ms".
                if(rounded == 0){
                    unitText = "";
                }
                else{
                    unitText = " ms";
                }


                buffer.append(xLabel);
                buffer.append(unitText);
                return buffer;
            }
            @Override
            public Object parseObject(String string, ParsePosition position) {
                // Returns null because the format is only used to print labels, never to parse
                // them.
                return null;
            }
        };
    }
    /**
     * Opens DialogGraph as a separate activity over this screen.
     */
    private void showAlertHelper(){
        Intent intentDialog = new Intent(this, DialogGraph.class);
        startActivity(intentDialog);

    }

    /**
     * Running peak state for stabilizador_1: a holds the current sample and b the largest positive
     * value so far; getAudioData zeroes both after each block.
     */
    private short a_max_value = 0;
    private short b_max_value = 0;
    int added_index = 0; // declar fuera del metodo
    /**
     * Finds the highest sample in the first positive run of the block. Leading negative samples
     * are skipped first. For [-5, -3, 4, 9, 7, -2, ...] the scan skips to index 2, sees 4, 9, 7
     * and sets indexZero to 3. Each scan stops at half the buffer, so the peak found lies in the
     * first half and leaves room for the trace after it.
     */
    public void stabilizador_1(){
        if(audioBuffer[0] < 0){
            // Recorriendo cuando son negativos, en este caso no se cuenta la ultima posicion

            int index = 0;
            while(audioBuffer[index] < 0){
                // This half-length stop also keeps index inside the array when a run would
                // otherwise reach the end.
                if(index >= audioBuffer.length / 2){
                    break;
                }
                index++;
            }

            //Recoriendo cuando son posivos, este metodo si cuenta la ultima posicion.
            while(audioBuffer[index] > 0){ // puede que se salte el index
                if(index >= audioBuffer.length / 2){
                    break;
                }
                a_max_value = audioBuffer[index];

                if(a_max_value > b_max_value){ // This is the part where the difference is considered
                    b_max_value = a_max_value;
                    indexZero = index;
                }
                index ++;
            }

        }else{
            // A block starting at zero or above is scanned from index 0; one starting at exactly 0
            // has an empty run and leaves indexZero unchanged.
            int index = 0;
            while(audioBuffer[index] > 0){
                if(index >= audioBuffer.length / 2){
                    break;
                }

                a_max_value = audioBuffer[index];

                if(a_max_value > b_max_value){ // This is the part where the difference is considered
                    b_max_value = a_max_value;
                    indexZero = index;
                }
                index ++;
            }

        }
    }
    /**
     * Public accessor for the frequency text view, which init sets up with the digit font.
     */
    public TextView getTextFreq() {
        return textFreq;
    }

    /**
     * Loads a banner only if the layout has the ad view; the lifecycle methods forward pause,
     * resume and destroy to it under the same null check.
     */
    private void addAds(){

        mAdView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(mAdView != null)
            mAdView.loadAd(adRequest);

    }

}
