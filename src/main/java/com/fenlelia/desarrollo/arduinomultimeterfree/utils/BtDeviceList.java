package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

/**
 * One bonded Bluetooth device as ParedDevicesActivity lists it: its name and MAC address.
 */
public class BtDeviceList {
    private String name;
    private String addres;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }
}
