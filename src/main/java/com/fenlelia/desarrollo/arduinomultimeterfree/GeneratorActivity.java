/*
 * Screen that drives an audio tone generator: it reads wave shape, frequency, duty cycle and
 * amplitude from shared preferences, shows them in digit-font labels and starts or stops a
 * MyGenerator. Buttons open dialog activities for frequency, duty and amplitude. Values those
 * dialogs save are picked up in onResume, which redraws the labels and applies the amplitude as
 * the music stream volume. The soundPlaying flag keeps the main button image, the status text and
 * the generator in step. Changing the wave shape while playing stops the tone and restarts it with
 * the saved frequency, and pausing always stops the tone.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetAmp;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetDuty;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSetFreq;
import com.fenlelia.desarrollo.arduinomultimeterfree.generator.MyGenerator;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

public class GeneratorActivity extends Activity {

    private Typeface font;
    private Typeface font_main;
    /**
     * Frequency used whenever FREQ_GENER_VALUE has not been saved yet.
     */
    private final int DEF_FREQ = 1500;
    private TextView digitText, amplitudeText;
    private TextView  textDuty, textDuty2, textAmp2, textF2;
    String res_amp = "";
    String res_freq = "1500";
    private ImageView imageWave;
    private ImageButton sButton, dButton, settingsButton, mButton, sinUsarButton, squarWaveB, sineWaveB, mainButton, fButton;
    private SharedPreferences pref;
    private TextView  textInfo, textHz;
    /**
     * Mirrors IS_SINE_WAVE in preferences; onResume reloads it, and onClickD allows the duty
     * dialog only when it is false.
     */
    private boolean isSineWave = true; // por defecto onda senoidal
    /**
     * Set by a start in onClickMain and cleared by a stop there or by onPause; stopGenerator does
     * nothing unless it is true.
     */
    private boolean soundPlaying = false;
    private MyGenerator toneGenerator;
    private AudioManager am;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generator_layout);

        init(); // inicia valores
    }


    private void init() {
        // Created before onResume runs, because checkStateAmpFreqDuty may push a duty value into
        // it.
        toneGenerator = new MyGenerator(this);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        // Current music volume as a whole percentage of the maximum, truncated by integer math;
        // for example, level 7 of 15 gives 700 / 15 = 46.
        int volumPercent = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // leer vistas
        digitText = findViewById(R.id.textDigit);
        textInfo = findViewById(R.id.textInfo);
        amplitudeText = findViewById(R.id.amplitudeText);
        textHz = findViewById(R.id.textHz);
        textAmp2 = findViewById(R.id.textAmp2);
        textDuty = findViewById(R.id.textDuty);
        textDuty2 = findViewById(R.id.textDuty2);
        textF2 = findViewById(R.id.textF2);
        imageWave = findViewById(R.id.imageViewWave);
        imageWave.setImageResource(R.mipmap.sine_wave);
        mButton = findViewById(R.id.mButton);
        squarWaveB = findViewById(R.id.squarWaveB);
        sineWaveB = findViewById(R.id.sineWaveB);
        dButton = findViewById(R.id.dButton);
        fButton = findViewById(R.id.fButton);
        sButton = findViewById(R.id.sButton);
        settingsButton = findViewById(R.id.ampButon);
        sinUsarButton = findViewById(R.id.sinUso);
        mainButton = findViewById(R.id.mainB);

        font = Typeface.createFromAsset(getAssets(), "fonts/digit.TTF");
        font_main = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        digitText.setTypeface(font);
        digitText.setText("0");
        textDuty2.setTypeface(font);
        textDuty.setTypeface(font);
        textAmp2.setTypeface(font);
        textF2.setTypeface(font);
        amplitudeText.setTypeface(font);
        // Shows the device volume for now; onResume runs after onCreate and replaces it with the
        // saved AMP_GENER_VALUE.
        res_amp = String.valueOf(volumPercent)+"%";
        amplitudeText.setText(res_amp);
        textInfo.setText(R.string.desactivated);
        textInfo.setTypeface(font_main);
    }


    public void onClickM(View view) {
        // The transition override after finish applies this animation to the exit, the same one
        // onBackPressed uses.
        finish();
        // animacion
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }


    public void onClickSquarWave(View view) {
        // Falls back to 50 when no duty has been saved.
        int duty = pref.getInt(Constants.DUTY_GENER_VALUE, 50);
        String dutyres = String.valueOf(duty)+" %";
        textDuty.setText(dutyres);
        isSineWave = false;
        // Persisting the shape lets onResume restore it when a dialog returns or the activity is
        // recreated.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.IS_SINE_WAVE, isSineWave);
        editor.apply();
        imageWave.setImageResource(R.mipmap.squar_wave);
        // The shape is saved before the restart. stopGenerator leaves soundPlaying true, so the
        // button and status are set back to the playing state here.
        if (soundPlaying) {
            stopGenerator();
            toneGenerator.setFr(pref.getInt(Constants.FREQ_GENER_VALUE, DEF_FREQ));
            toneGenerator.startGenerator();
            textInfo.setText(R.string.activated);
            mainButton.setImageResource(R.drawable.button_main_generator_stop);
        }

    }


    public void onClickSineWave(View view) {
        // A duty cycle has no meaning for a sine wave, so a placeholder is shown instead of a
        // number.
        textDuty.setText("-.- %");
        imageWave.setImageResource(R.mipmap.sine_wave);
        isSineWave = true;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.IS_SINE_WAVE, isSineWave);
        editor.apply();
        if (soundPlaying) {
            stopGenerator();
            toneGenerator.setFr(pref.getInt(Constants.FREQ_GENER_VALUE, DEF_FREQ));
            toneGenerator.startGenerator();
            textInfo.setText(R.string.activated);
            mainButton.setImageResource(R.drawable.button_main_generator_stop);
        }
    }


    public void onClickD(View view) {
        // The duty dialog is offered only for square waves; with a sine wave only a toast appears.
        if (isSineWave) {
            Toast.makeText(getApplicationContext(), getString(R.string.only_square_wave), Toast.LENGTH_LONG).show();
        } else {
            Intent in2 = new Intent(this, DialogSetDuty.class);
            startActivity(in2);
        }

    }

    public void onClickF(View view) {
        Intent in2 = new Intent(this, DialogSetFreq.class);
        startActivity(in2);
    }


    public void onClickS(View view) {
        Toast.makeText(getApplicationContext(), getString(R.string.no_utilizada), Toast.LENGTH_LONG).show();
    }

    public void onClickAmp(View view) {
        Intent in2 = new Intent(this, DialogSetAmp.class);
        startActivity(in2);
    }


    public void onClickSinUso(View view) {
        Toast.makeText(getApplicationContext(), getString(R.string.no_utilizada), Toast.LENGTH_LONG).show();
    }


    public void onClickMain(View view) {

        if (soundPlaying) {
            // parar
            mainButton.setImageResource(R.drawable.button_main_generator_start);
            soundPlaying = false;
            // Unlike stopGenerator, this path also clears soundPlaying, so the next click starts
            // the tone again.
            toneGenerator.stopTone();
            textInfo.setText(R.string.desactivated);
        } else {
            // sonar
            mainButton.setImageResource(R.drawable.button_main_generator_stop);
            // Frequency is reread on every start so a value saved by DialogSetFreq is used.
            toneGenerator.setFr(pref.getInt(Constants.FREQ_GENER_VALUE, DEF_FREQ));
            toneGenerator.startGenerator();
            textInfo.setText(R.string.activated);
            soundPlaying = true;
        }

    }

    /**
     * Redraws the amplitude, frequency and duty labels and applies the amplitude as stream volume.
     * For a square wave it also sends the saved duty to the generator; with nothing saved, a
     * square wave shows and applies 50.
     */
    private void checkStateAmpFreqDuty(int amp, int freq) {
        setVolum(amp); // aplicar nuevo valor

        String finalRes = String.valueOf(amp)+" %";
        if (isSineWave) {
            textDuty.setText("-.- %");
        } else {
            int duty = pref.getInt(Constants.DUTY_GENER_VALUE, 50);
            String dutyres = String.valueOf(duty)+" %";
            textDuty.setText(dutyres);
            // cambiar duty cycle del generador
            if (toneGenerator != null) {
                // The duty is read from preferences again rather than parsed from the label text.
                toneGenerator.setDuty(pref.getInt(Constants.DUTY_GENER_VALUE, 50));
            }
        }
        amplitudeText.setText(finalRes);
        digitText.setText(String.valueOf(freq));
    }

    private void setVolum(int n) {
        // Maps a percentage to a stream volume step. n times the maximum is computed as an int,
        // then divided by 100f and truncated, so 50 % of 15 gives 7.5, stored as 7.
        int volumen = (int) (n * (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))/100f);
        // A flags value of 0 changes the volume without showing the system volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,volumen,0);
    }


    @Override
    protected void onPause() {
        // The tone stops whenever the activity leaves the foreground, including when one of the
        // dialog activities opens. The flag is cleared here because stopGenerator does not clear
        // it.
        stopGenerator();
        soundPlaying = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The default of true matches the initial value of isSineWave when no shape has been
        // saved.
        if (pref.getBoolean(Constants.IS_SINE_WAVE, true)) {
            isSineWave = true;
            imageWave.setImageResource(R.mipmap.sine_wave);
        } else {
            imageWave.setImageResource(R.mipmap.squar_wave);
            isSineWave = false;
        }

        // Runs on every resume, so values saved by the dialogs appear and the amplitude is applied
        // as soon as control returns.
        checkStateAmpFreqDuty(pref.getInt(Constants.AMP_GENER_VALUE, 50), pref.getInt(Constants.FREQ_GENER_VALUE, DEF_FREQ));
    }


    private void stopGenerator() {
        // Stopping happens only while playing; callers decide whether soundPlaying is cleared
        // afterwards.
        if (soundPlaying) {
            toneGenerator.stopTone();
            mainButton.setImageResource(R.drawable.button_main_generator_start);
            textInfo.setText(R.string.desactivated);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The track is released only when the generator holds one.
        if (toneGenerator.getAudioTrack() != null)
        toneGenerator.getAudioTrack().release();
    }

    @Override
    public void onBackPressed() {
        // finish and the same exit animation as onClickM follow the default back handling.
        super.onBackPressed();
        finish();
        // animacion
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }
}
