package com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Reacts to Bluetooth broadcasts by updating BluetoothMain.activity2. Every branch does nothing
 * while activity2 is null, so broadcasts that arrive with no screen open are dropped.
 */
public class MyReceiver extends BroadcastReceiver{


    /**
     * These must match the values returned by activity2.getActivity_state(): alive is 0, dead is
     * 1, paused is 2.
     */
    private final int ACTIVITY_ALIVE = 0;
    private final int ACTIVITY_IS_DEAD = 1;
    private final int ACTIVITY_IN_PAUSE = 2;


    @Override
    public void onReceive(Context context, Intent intent) {

        //Cuando se connecta el ACL el mensaje "Conectando" se desaparece, este mensaje se ve solamente
        //cuando la app se abrerá mas tarde del estado conectando
        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())){
            if(BluetoothMain.activity2!=null) {
                // The data layout is shown only when the menu is closed and the activity is alive.
                if (!BluetoothMain.activity2.isMenuIsOpen() && BluetoothMain.activity2.getActivity_state() == ACTIVITY_ALIVE) BluetoothMain.activity2.getLayoutData().setVisibility(View.VISIBLE);
            }
        }

        if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())){
            if(BluetoothMain.activity2!=null)
            {
                // A disconnect is also handled while paused, so the activity resumes already in
                // the not-connected state.
                if (BluetoothMain.activity2.getActivity_state() == ACTIVITY_ALIVE||BluetoothMain.activity2.getActivity_state() == ACTIVITY_IN_PAUSE) {
                    BluetoothMain.activity2.noConectedState();
                    BluetoothMain.activity2.setBluetoothConected(false);
                }
            }
        }
        //es para controllar cuando el bluetooth se encende entonces creamos las variables necesarias
        //del estos avisandole que ya es posible usar sin problema
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) &&
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1)==BluetoothAdapter.STATE_ON){

            if(BluetoothMain.activity2!=null)
            {
                // Only an alive activity rebuilds its adapter and restarts Bluetooth on STATE_ON.
                // With the -1 default, a missing extra never matches.
                if (BluetoothMain.activity2.getActivity_state() == ACTIVITY_ALIVE) {
                    BluetoothMain.activity2.crearArrayAdapter();
                    BluetoothMain.activity2.startBluetooth();
                }
            }


        }

        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        }

    }
}
