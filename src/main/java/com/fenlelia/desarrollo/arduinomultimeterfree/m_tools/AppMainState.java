package com.fenlelia.desarrollo.arduinomultimeterfree.m_tools;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth.BluetoothMain;

/**
 * The application: it holds the main screen and its Bluetooth link for the other screens, and
 * follows the main screen's lifecycle through AppMainState_LifecycleAdapter. Ads are a stand-in
 * (see README), so an app-open ad is never available.
 */
public class AppMainState extends Application implements LifecycleObserver {

    /**
     * Called once the app-open ad is done, or at once when there is none.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private MainActivity mainActivity;
    private BluetoothMain bluetoothMain;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        mainActivity.getLifecycle().addObserver(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setBluetoothMain(BluetoothMain bluetoothMain) {
        this.bluetoothMain = bluetoothMain;
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        listener.onShowAdComplete();
    }

    /**
     * ON_START of the main screen, the moment an app-open ad would be shown.
     */
    public void onMoveToForeground() {
        Log.d("MyLog", "Moved to foreground: no app open ad available");
    }
}
