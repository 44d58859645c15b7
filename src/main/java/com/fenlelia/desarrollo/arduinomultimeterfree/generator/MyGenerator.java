/*
 * Plays a sine or square tone through a streaming 16-bit mono AudioTrack at 44100 Hz. Each start
 * method launches a thread that fills a buffer of samples and writes it in a loop until isRunning
 * is cleared. stopTone clears the flag and joins the thread. The thread then calls stop() on the
 * track, and soundGeneratorRealese frees it for good. Call setFr before starting, because the
 * frequency and increment used by both waves come from it.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.generator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

public class MyGenerator {

    private SharedPreferences pref;
    private AudioTrack audioTrack;
    private double frequency;
    private int duty = 0;
    private Thread thread;
    /**
     * This is the per-sample phase step for the square wave on a 0..0x7FFF scale, set by setFr.
     */
    double increment= 0.0f;
    private int sampleRate = 44100; // in Hertz
    /**
     * The flag is volatile so the playback thread sees stopTone's write. It starts as true, so
     * startSoundTest does nothing until stopTone has run once.
     */
    private volatile boolean isRunning = true;
    int bufferSize = 0;

    public MyGenerator(Context context){
        pref = context.getSharedPreferences(Constants.MY_PREFERENCIAS, Activity.MODE_PRIVATE);
        duty = pref.getInt(Constants.DUTY_GENER_VALUE, 50);
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void startGenerator(){
        isRunning = true;
        thread = new Thread(){
            public void run(){
                setPriority(MAX_PRIORITY);
                // The wave type is read from preferences each time a tone starts.
                boolean isSineWave = pref.getBoolean(Constants.IS_SINE_WAVE, true);
                if (isSineWave) sineWave(audioTrack, bufferSize);
                else squareWave(audioTrack, bufferSize);
                audioTrack.stop();
            }
        };
        thread.start();
    }

    public void startSoundTest(){
        if (!isRunning)  {
            isRunning = true;
            thread = new Thread(){
                public void run(){
                    setPriority(MAX_PRIORITY);
                    squareWave(audioTrack, bufferSize);
                    audioTrack.stop();
                }
            };
            thread.start();
        }
    }


    private void sineWave(AudioTrack audioTrack, int bufferSize){
        short samples[] = new short[bufferSize];
        int amp = 30000;
        // 8·atan(1) equals 2π.
        double twopi = 8.*Math.atan(1.);
        double ph = 0.0;
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
            return; // AudioTrack was not initialized successfully
        audioTrack.play();
        while(isRunning){
            for( int i=0; i < bufferSize; i++ ){
                samples[i] = (short) (amp * Math.sin(ph));
                // The phase advances by 2π·f/44100 per sample and carries across buffers, so each
                // buffer joins the last without a jump.
                ph += twopi*frequency/sampleRate; }
            // In stream mode write blocks until there is room, which paces this loop to the
            // playback rate.
            audioTrack.write(samples, 0, samples.length);
        }
    }



    private void squareWave(AudioTrack audioTrack,int bufferSize){
        short samples[] = new short[bufferSize];
        double ph= 0 ;
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
            return; // AudioTrack was not initialized successfully
        audioTrack.play();
        while(isRunning){
            for( int i=0; i < bufferSize; i++ ) {
                // The output is high while the phase is below duty% of 0x7FFF. For duty 50, the
                // threshold is (50·32767)/100 = 16383 in integer division, so about half of each
                // cycle is high.
                samples[i] = (short) (ph < ((duty * 0x7FFF) /100) ? 0x7FFF : -0x7FFF) ;
                ph += increment;
                // Wrapping at 0x7FFF starts a new cycle. For f = 441, increment = 32767/100 ≈
                // 327.67, so one period lasts 100 samples.
                if (ph > 0x7FFF) ph -= 0x7FFF;
            }
            audioTrack.write(samples, 0, samples.length);
        }
    }


    public void setFr(double value){
        frequency = value;
        // For example, 44100/441 = 100 samples per period gives an increment of 327.67.
        increment= 0x7FFF / (sampleRate / frequency);
    }

    public void setDuty(int value){duty = value;}

    /**
     * Returns only after the playback thread has finished its last buffer and stopped the track.
     */
    public void stopTone(){
        isRunning = false;
        try {
            if (thread != null) thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    public AudioTrack getAudioTrack(){return audioTrack;}

    /**
     * After release the track cannot be played again, so call this only once tones are no longer
     * needed.
     */
    public void soundGeneratorRealese(){
       if (audioTrack != null) audioTrack.release();
    }
}
