package com.dalrato.newgenpsa.vo;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the Bluetooth screen: the text shown, the button it stands for and its button state.
 */
public class BluetoothDeviceRow {
    private final String name;
    private final BluetoothDevice device;
    private boolean enableConnect = true;
    private boolean connecting = false;

    public BluetoothDeviceRow(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isEnableConnect() {
        return enableConnect;
    }

    public void setEnableConnect(boolean enableConnect) {
        this.enableConnect = enableConnect;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
