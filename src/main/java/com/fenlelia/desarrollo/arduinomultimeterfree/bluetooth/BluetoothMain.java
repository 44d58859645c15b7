/*
 * Connects to a Bluetooth device whose MAC address is stored in shared preferences, reads its text
 * stream, and shows each "<value>" frame on the activity's display, formatted for the selected
 * measurement mode. blotooth_connect must run first: it creates and connects btSocket, then builds
 * MyBluetoothThread, opens its streams and starts it, in that order. The reader thread, the UI
 * runnables it posts and the sendData threads share the outer fields runingBluetooth, textPur and
 * ohmResult. closeConnection stops the read loop by clearing runingBluetooth and closing the
 * socket, which makes a blocked read fail.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.m_tools.AppMainState;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.UUID;

public class BluetoothMain {

    private static final int REQUEST_ENABLE_BT = 1;
    private final static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private MyBluetoothThread myBluetoothThread;
    public MainActivity activity;
    private SharedPreferences pref;
    private AppMainState appMainState;
    private String textPur;
    /**
     * Value after the kΩ/MΩ scaling but before the zero point is subtracted, so it is in whatever
     * unit is shown; it is written on the UI thread only in ohm mode and read through
     * getOhmResult.
     */
    private float ohmResult = 0;


    /**
     * Number of times sendData writes each command.
     */
    private final int secure_sent_max_count = 3;
    private BluetoothDevice deviceB;
    private BluetoothAdapter btAdapter = null;
    private BluetoothSocket btSocket = null;
    /**
     * Loop flag of the reader thread: set when run starts and cleared by end of stream, a read
     * error or closeConnection.
     */
    private boolean runingBluetooth = false;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why connect and
     * disable check btAdapter. The cast needs the application object to be an AppMainState, or a
     * ClassCastException is thrown here.
     */
    public BluetoothMain(MainActivity mainActivity) {
        this.activity = mainActivity;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        appMainState = (AppMainState) activity.getApplicationContext();

    }


    /**
     * Mode codes compared with activity.getGenButState() to pick the unit and format of each
     * displayed frame.
     */
    private final int OM_STATE = 0;
    private final int TEMP_STATE = 1;
    private final int VOLT_STATE = 2;
    private final int LUZ_STATE = 3;
    private final int AMP_STATE = 4;
    private final int SOUND_STATE = 5;
    private final int CAP_STATE = 6;
    private final int IND_STATE = 7;

    public BluetoothAdapter getBtAdapter() {
        return btAdapter;
    }


    /**
     * BluetoothSocket.connect() blocks until it succeeds or fails, and every toast here goes
     * through runOnUiThread, so this method is written to be called off the UI thread.
     */
    public void blotooth_connect() {
        if (btAdapter != null) {

            pref = activity.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);

            // Buscar Bluetooth
            String bluetooth_id = pref.getString(Constants.BLUETOOTH_DIVICE_MAC, "vacio");
            // "vacio" is the default returned when no MAC has been saved; a stored "0" is also
            // treated as no selection.
            if (bluetooth_id.equals("vacio") | bluetooth_id.equals("0")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_selected_bluetooth), Toast.LENGTH_LONG).show();
                    }
                });
                activity.setBluetoothConected(false);
            } else {
                deviceB = btAdapter.getRemoteDevice(bluetooth_id);
                // A null name means the adapter knows nothing about this address, and the device
                // is then reported as not found.
                if (deviceB != null && deviceB.getName() != null) {
                    try {
                        btSocket = deviceB.createRfcommSocketToServiceRecord(MY_UUID);
                    } catch (IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.no_conected), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Discovery is stopped before connecting because an ongoing scan slows down or
                    // disturbs the RFCOMM connection.
                    btAdapter.cancelDiscovery();


                    // Null here when socket creation failed and no earlier socket is held.
                    if (btSocket != null) {
                        try {
                            btSocket.connect();

                            // The flag is raised before the thread starts, so sendData, which
                            // checks isBluetoothConected, can write as soon as the streams are
                            // open.
                            activity.setBluetoothConected(true);

                            myBluetoothThread = new MyBluetoothThread(btSocket);
                            // The streams must be opened before start(), because run reads
                            // inputStream straight away.
                            myBluetoothThread.openBluetoothStreamsChannel();
                            myBluetoothThread.start();

                        } catch (IOException e) {
                            // A failed connect closes the socket so it is not left half open; a
                            // further failure only raises a toast.
                            activity.setBluetoothConected(false);
                            try {
                                btSocket.close();
                                activity.setBluetoothConected(false);
                            } catch (IOException e2) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "Errore closing socket", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Can't found bt device", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }


    /**
     * Turns off the whole adapter, not just this connection, and marks the activity disconnected.
     */
    public void blootoothDisable() {
        if (btAdapter != null && btAdapter.isEnabled()) {
            btAdapter.disable();
            activity.setBluetoothConected(false);
        }
    }

    public MyBluetoothThread getMyBluetoothThread() {
        return myBluetoothThread;
    }

    public float getOhmResult() {
        return ohmResult;
    }



    /**
     * Reader thread that owns one connected socket and its streams; frames are parsed on this
     * thread and shown through runnables posted to the UI thread.
     */
    public class MyBluetoothThread extends Thread {
        private BluetoothSocket socket;
        private OutputStream outputStream;
        private InputStream inputStream;
        private StringBuilder mStringBuilder;
        /**
         * Text of the latest chunk, set by run just before bluetooth_main_recive reads it.
         */
        private String message;

        public MyBluetoothThread(BluetoothSocket socket) {
            super();
            this.socket = socket;
            mStringBuilder = new StringBuilder();

        }


        @Override
        public void run() {

            runingBluetooth = true;
            while (runingBluetooth) {
                // A read returns at most 256 bytes, so one frame can span several chunks and one
                // chunk can hold more than one frame.
                byte[] buffer = new byte[256];  // buffer store for the stream
                int bytes; // bytes returned from read()
                try {
                    bytes = inputStream.read(buffer);
                    // At the end of the stream the meter has closed the connection: reading stops
                    // as on a read error.
                    if (bytes < 0) {
                        runingBluetooth = false;
                        break;
                    }
                    // Bytes are decoded with the platform default charset.
                    message = new String(buffer, 0, bytes);
                    bluetooth_main_recive(mStringBuilder);
                } catch (IOException e) {
                    e.printStackTrace();
                    runingBluetooth = false;
                }
            }   //while(runingBluetooth)


        }


        // Collects incoming chunks and shows the value framed as "<value>"
        private void bluetooth_main_recive(StringBuilder mStringBuilder) {

            // Each chunk is added before the check below, so a frame shows as soon as its '>' has
            // arrived. Chunks are collected only after a '<' has been seen, so text before the
            // first '<' is dropped.
            if (message != null && (mStringBuilder.toString().contains("<") || message.contains("<") && !mStringBuilder.toString().contains("<"))) {
                // With a frame already open the whole chunk is appended; otherwise only the part
                // from the first '<'. Example: empty buffer, chunk "xx<12" gives "<12"; next chunk
                // "3.4>" gives "<123.4>".
                mStringBuilder.append(mStringBuilder.toString().contains("<") ? message : message.substring(message.indexOf('<')));
            }

            // The contains("<") check runs first, so charAt(0) is never reached on an empty
            // buffer.
            if (mStringBuilder.toString().contains("<") && mStringBuilder.toString().contains(">") && mStringBuilder.toString().charAt(0) == '<') {

                String texto = mStringBuilder.toString();
                int texto_inicio = texto.indexOf('<');
                // Only the first '>' is used: a buffer "<1.2><3.4>" shows "1.2", and the rest is
                // dropped when the buffer is cleared below.
                int texto_fin = texto.indexOf('>');
                textPur = texto.substring(texto_inicio + 1, texto_fin);


                // While the screen is paused the frame is still consumed and cleared, just not
                // shown.
                if (!activity.isScreenPaused()) {
                    activity.runOnUiThread(new Runnable() {
                        // This frame's own value, so a later frame cannot replace it before it is
                        // shown.
                        private String textPur = BluetoothMain.this.textPur;

                        @Override
                        public void run() {

                            // Text that does not parse, such as "-.-", leaves the reading at 0.
                            float reading = 0;

                            try {
                                reading = Float.parseFloat(textPur);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                            if (activity.getGenButState() == LUZ_STATE) {
                                activity.getTextDigit3().setText("lx");
                            }

                            if (activity.getGenButState() == SOUND_STATE) {
                                // Sound mode plays the sound for readings below 50 while the main
                                // activity is not paused and stops it otherwise.
                                if (reading < 50 && !activity.isMain_activity_paused())
                                    activity.startSound();
                                else
                                    activity.stopSound();
                            }

                            if (activity.getGenButState() == TEMP_STATE) {

                                activity.getTextDigit3().setText("Cº");

                                // Readings above 150 show "-.-". Otherwise the sign is added by
                                // hand around the absolute value: -12.6 shows "-13", and 0 shows
                                // "0" without a sign.
                                if (reading > 150) {
                                    textPur = "-.-";
                                }

                                String addSigno = "";
                                if (reading != 0) {
                                    if (reading > 0) {
                                        addSigno = "+";
                                    } else {
                                        addSigno = "-";
                                    }
                                }

                                activity.getDigitText().setText(reading > 150 ? textPur : addSigno + new DecimalFormat("##").format(Math.abs(reading)));
                            }


                            if (activity.getGenButState() == OM_STATE) {

                                // Each step divides by 1000 once the value passes 9999: 25000
                                // shows as 25 kΩ, and 12000000 becomes 12000 and then 12 MΩ.
                                // Exactly 9999 stays in Ω.
                                if (reading > 9999) {
                                    reading = reading / 1000;
                                    activity.getTextDigit3().setText("kΩ");
                                } else {
                                    activity.getTextDigit3().setText("Ω");
                                }

                                if (reading > 9999) {
                                    reading = reading / 1000;
                                    activity.getTextDigit3().setText("MΩ");
                                }

                                ohmResult = reading;

                                float ohmFinalResult = 0;
                                // The result stays 0 when the reading is not positive or does not
                                // exceed the zero point, and is then shown as "0.L". Example: zero
                                // point 0.5 and reading 12.34 give 11.84, shown as "11.84".
                                if (reading > 0) {
                                    if (reading > activity.getOhmZeroPoint()) {
                                        ohmFinalResult = reading - activity.getOhmZeroPoint();
                                    }
                                }

                                if (ohmFinalResult == 0) {
                                    activity.getDigitText().setText("0.L");
                                } else {
                                    // The number of decimals depends on the scaled reading, not on
                                    // the result after subtracting the zero point.
                                    if (reading < 100) {
                                        activity.getDigitText().setText(new DecimalFormat("##.##").format(ohmFinalResult));
                                    } else {
                                        activity.getDigitText().setText(new DecimalFormat("##").format(ohmFinalResult));
                                    }
                                }
                            }


                            if (activity.getGenButState() == VOLT_STATE) {
                                activity.getDigitText().setText(new DecimalFormat("##.##").format(reading));
                                activity.getTextDigit3().setText("V");
                            }

                            if (activity.getGenButState() == AMP_STATE) {
                                // Example: 1500 shows "1.5" A, and 250 shows "250" mA.
                                if (reading > 999) {
                                    reading = reading / 1000;
                                    activity.getDigitText().setText(new DecimalFormat("##.#").format(reading));
                                    activity.getTextDigit3().setText("A");
                                } else {
                                    activity.getDigitText().setText(new DecimalFormat("##").format(reading));
                                    activity.getTextDigit3().setText("mA");
                                }

                            }

                            if (activity.getGenButState() == CAP_STATE) {
                                // Overwritten by whichever branch below runs.
                                activity.getDigitText().setText("0.0");
                                // 1500 shows "1.5" uF and 25000 shows "25" uF. Exactly 999 or 9999
                                // falls through to nF.
                                if (reading > 999 && reading < 9999) {
                                    activity.getDigitText().setText(new DecimalFormat("##.#").format(reading / 1000));
                                    activity.getTextDigit3().setText("uF");
                                } else if (reading > 9999) {
                                    activity.getDigitText().setText(new DecimalFormat("##").format(reading / 1000));
                                    activity.getTextDigit3().setText("uF");
                                } else {
                                    activity.getDigitText().setText(new DecimalFormat("##").format(reading));
                                    activity.getTextDigit3().setText("nF");
                                }
                            }


                            if (activity.getGenButState() == IND_STATE) {
                                // Inductance mode shows the frame text as received, without
                                // parsing or a unit change.
                                activity.getDigitText().setText(textPur);
                            }

                        }
                    });
                }
                // The buffer is cleared after every complete frame, so anything after its first
                // '>' in the same buffer, such as the "<3." of "<1.2><3.", is lost.
                mStringBuilder.setLength(0);

            }

        }

        // Call this from the main activity to shutdown the connection
        public void closeConnection() {
            // The flag is cleared before closing, so when the blocked read fails the loop ends
            // instead of reading again.
            if (socket != null) {
                try {
                    runingBluetooth = false;
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // With socket set to null a second call does nothing, and sendData stops writing.
                socket = null;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                inputStream = null;
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                outputStream = null;
            }
        }

        /**
         * Must be called before start(); if getting a stream fails, the exception is swallowed and
         * the streams are left as they were.
         */
        public void openBluetoothStreamsChannel() {

            if (socket != null) {
                try {
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                } catch (IOException e) {
                }
            }
        }


        /**
         * Each call starts its own thread that writes the same bytes three times, 100 ms apart,
         * and writes only while the activity reports a connection and the socket and stream are
         * still set; write errors are printed and the count still advances.
         */
        public void sendData(String message) {
            new Thread(new Runnable() {
                @Override
                public void run() {


                    // Each send counts its own writes, so the command sent last is the last written.
                    int secure_sent_count = 0;
                    while (secure_sent_count < secure_sent_max_count) {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        if (activity.isBluetoothConected()) {
                            // Encoded with the platform default charset.
                            byte[] msgBuffer = message.getBytes();
                            try {
                                if (socket != null && outputStream != null) {
                                    outputStream.write(msgBuffer);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        secure_sent_count++;
                    } //while
                }
            }).start();

        }

    }


    /**
     * Closes the socket opened by blotooth_connect; it is the same object as the thread's socket,
     * so a pending read fails and the reader loop ends, but the streams and the thread's fields
     * are left as they are.
     */
    public void closeBluetoothSocket() {
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e2) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Errore closing socket", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    public BluetoothSocket getBtSocket() {
        return btSocket;
    }


    /**
     * Only stored and returned here; it starts as true.
     */
    private boolean is_bt_main = true;

    public boolean isIs_bt_main() {
        return is_bt_main;
    }

    public void setIs_bt_main(boolean is_bt_main) {
        this.is_bt_main = is_bt_main;
    }
}
