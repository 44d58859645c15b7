/*
 * Lists the Bluetooth devices already paired with this phone, saves the tapped one's address and
 * name in shared preferences, and lets the action bar item switch the adapter on or off. onCreate
 * calls init first, because every later step reads the preferences, BluetoothMain and views that
 * init sets. It fills the list and builds its adapter only when the adapter exists and is enabled.
 * Turning Bluetooth on polls from a background thread and refills the list on the UI thread, while
 * turning it off refreshes at once.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth.BluetoothMain;
import com.fenlelia.desarrollo.arduinomultimeterfree.m_tools.AppMainState;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.BtDeviceList;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.MyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ParedDevicesActivity extends AppCompatActivity  {
    private TextView textViewNoDev;
    private ListView listView;
    private List<BtDeviceList> btDeviceList;
    private BtDeviceList deviceListItem;
    private MyAdapter adapter;
    private AppMainState appMainState;
    private MainActivity mainActivity;
    private BluetoothMain bluetoothMain;
    private MenuItem bt_item;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pared_devices_list);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bt_module));
        init();
        // A null adapter means the device has no Bluetooth, so the list and its adapter stay
        // unbuilt.
        if(bluetoothMain.getBtAdapter() != null){
            if (bluetoothMain.getBtAdapter().isEnabled()){
                // The list must exist before crearArrayAdapter, which hands it to MyAdapter and
                // checks the saved device.
                btDeviceList = new ArrayList<>();
                getParedDivice();
                crearArrayAdapter();
            } else{
                Toast.makeText(this,"Bluetooth is off. Please take on bluetooth and try again", Toast.LENGTH_LONG).show();
            }
        }else{Toast.makeText(this,"Bluetooth not supported", Toast.LENGTH_LONG).show();}

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position i indexes btDeviceList directly, so the row order must match the order
                // the list was filled in.
                String addres = btDeviceList.get(i).getAddres();
                String name = btDeviceList.get(i).getName();
                SharedPreferences.Editor edit = pref.edit();
                // The saved MAC address is what selectSelectedBluetoothDivice later compares
                // against to check a row.
                edit.putString(Constants.BLUETOOTH_DIVICE_MAC, addres);
                edit.putString(Constants.BLUETOOTH_DIVICE_NAME, name);
                edit.apply();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.guardado) + " name: " +name ,Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bt_action_bar_menu, menu);
        // This assumes the toggle is the first item in bt_action_bar_menu; bt_item is kept so
        // later handlers can swap its icon.
        bt_item= menu.getItem(0);
        if (bluetoothMain.getBtAdapter() != null){
            // The icon shows the action a tap will take, so an enabled adapter shows the disable
            // icon.
            if (bluetoothMain.getBtAdapter().isEnabled()) bt_item.setIcon(R.drawable.ic_disable_bt);
            else bt_item.setIcon(R.drawable.ic_enable_bt);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // There is no return here, so the home case falls through to the check below, which does
        // not match.
        if (item.getItemId() == android.R.id.home) finish();
        if (item.getItemId() == R.id.id_enable_bt){
            if (bluetoothMain.getBtAdapter() != null) {
                Log.d("MyLog","Step 1");
                if (!bluetoothMain.getBtAdapter().isEnabled()) {
                    // enable() returns before the adapter is actually on, so the list cannot be
                    // refilled yet and the state is polled below.
                    bluetoothMain.getBtAdapter().enable();
                    Log.d("MyLog","Step 2");
                    // Poll for up to 3 seconds until the adapter reports enabled
                    Thread thread = new Thread(() -> {
                        Log.d("MyLog","Step 3");
                        // Six passes with a 500 ms sleep each give about 3 seconds before giving
                        // up.
                        for (int i = 0; i < 6; i++) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (bluetoothMain.getBtAdapter() != null) {
                                if (bluetoothMain.getBtAdapter().isEnabled()) {
                                    // Views and the adapter may only be touched on the UI thread.
                                    runOnUiThread(() -> {
                                        Toast.makeText(mainActivity, getString(R.string.bt_is_on), Toast.LENGTH_SHORT).show();
                                        getParedDivice();
                                        adapter.notifyDataSetChanged();
                                        // The saved device is checked once the list is filled.
                                        selectSelectedBluetoothDivice();
                                        bt_item.setIcon(R.drawable.ic_disable_bt);
                                        Log.d("MyLog","Step 8");
                                    });
                                    // Setting i to 6 ends the loop after the first pass that finds
                                    // the adapter enabled.
                                    i = 6;
                                }
                            }
                        }
                        // After the loop, if the adapter is on, the toast and icon update are
                        // posted again without refilling the list.
                        if (bluetoothMain.getBtAdapter() != null) {
                            if (bluetoothMain.getBtAdapter().isEnabled()) {
                                runOnUiThread(() -> {
                                    Toast.makeText(mainActivity, getString(R.string.bt_is_on), Toast.LENGTH_SHORT).show();
                                    bt_item.setIcon(R.drawable.ic_disable_bt);
                                });
                            }
                        }
                    });
                    thread.start();
                } else {
                    bluetoothMain.getBtAdapter().disable();
                    Toast.makeText(mainActivity, getString(R.string.bluetooth_is_off), Toast.LENGTH_SHORT).show();
                    // After disable(), the bonded set is read again and the list is redrawn from
                    // it.
                    getParedDivice();
                    adapter.notifyDataSetChanged();
                    bt_item.setIcon(R.drawable.ic_enable_bt);
                }
            }
            }
        return true;
    }

    private void init() {

        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Activity.MODE_PRIVATE );
        appMainState = (AppMainState) getApplicationContext();
        mainActivity = appMainState.getMainActivity();
        bluetoothMain = new BluetoothMain(mainActivity);
        textViewNoDev = findViewById(R.id.textViewNoDev);
        listView = findViewById(R.id.paredDevicesList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Rebuilds btDeviceList from the adapter's bonded set and toggles between the list and the "no
     * devices" text. This runs when Bluetooth was off at start and is switched on, so the list and
     * adapter may not exist yet.
     */
    private void getParedDivice(){
        if (bluetoothMain.getBtAdapter() != null) {
            Set<BluetoothDevice> pairedDevice = bluetoothMain.getBtAdapter().getBondedDevices();
            if (btDeviceList == null){
                btDeviceList =new ArrayList<>();
                crearArrayAdapter();
            }else{
                // The list is cleared and refilled in place rather than replaced, so the adapter
                // keeps working on the same list object.
                btDeviceList.clear();
            }

            // An empty bonded set hides the list and shows textViewNoDev instead.
            if (pairedDevice.size() > 0) {
                textViewNoDev.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (BluetoothDevice device : pairedDevice) {
                    deviceListItem = new BtDeviceList();
                    deviceListItem.setName(device.getName());
                    deviceListItem.setAddres(device.getAddress());
                    btDeviceList.add(deviceListItem);
                }

            }else{
                textViewNoDev.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

    }

    private void crearArrayAdapter(){
        adapter = new MyAdapter(this, R.layout.my_text_list, btDeviceList, getLayoutInflater() );
        listView.setAdapter(adapter);
        selectSelectedBluetoothDivice();
    }

    /**
     * Checks every row whose address equals the saved MAC. The default "0" can never equal a real
     * address, so nothing is checked until a device has been saved.
     */
    private void selectSelectedBluetoothDivice(){
        for (int i = 0; i < btDeviceList.size(); i++) {
            if (Objects.requireNonNull(pref.getString(Constants.BLUETOOTH_DIVICE_MAC, "0"))
                    .equals(btDeviceList.get(i).getAddres())) {
                listView.setItemChecked(i, true);
            }
        }

    }


}
