package com.ixtarex.btremote;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Test stand-in for the radio: the insecure RFCOMM socket that the app opens is the one socket
 * that Robolectric's shadows hand out, so a test can play the unit at its other end.
 */
@Implements(BluetoothDevice.class)
public class ShadowUnitDevice extends ShadowBluetoothDevice {
	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid)
			throws IOException {
		return createRfcommSocketToServiceRecord(uuid);
	}
}
