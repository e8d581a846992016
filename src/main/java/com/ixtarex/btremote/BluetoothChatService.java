package com.ixtarex.btremote;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Holds the one RFCOMM link to the audio unit. The screens reach it through
 * IBluetoothBackService; BtRemoteFunction frames what goes out and reads what comes in.
 */
public class BluetoothChatService extends Service {
	private static final String TAG = "BluetoothChatService";
	// Serial port profile
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// States, as MyBlueMain reads them
	public static final int STATE_NONE = 0; // idle
	public static final int STATE_READY = 1; // started, no link
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private BluetoothAdapter mAdapter;
	private BtRemoteFunction mBtRemoteFunction;
	private LinkThread mLinkThread;
	private int mState = STATE_NONE;
	private String mConnectAddress = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mBtRemoteFunction = new BtRemoteFunction(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBluetoothBackService.Stub mBinder = new IBluetoothBackService.Stub() {
		public int getState() {
			return BluetoothChatService.this.getState();
		}

		public void start() {
			BluetoothChatService.this.start();
		}

		public void connect(String address, boolean secure) {
			BluetoothChatService.this.connect(address, secure);
		}

		public void stop() {
			BluetoothChatService.this.stop();
		}

		public void write(String message) {
			BluetoothChatService.this.write(message.getBytes());
		}

		public void send_IR_CMD(byte cmd, byte key) {
			mBtRemoteFunction.sendIRCmd(cmd, key);
		}

		public void update_anion_led(byte anion, byte led) {
			mBtRemoteFunction.updateAnionLed(anion, led);
		}

		public int get_anion_state() {
			return mBtRemoteFunction.state_anion;
		}

		public int get_led_state() {
			return mBtRemoteFunction.state_led;
		}

		public String get_connect_address() {
			return mConnectAddress;
		}
	};

	public synchronized int getState() {
		return mState;
	}

	private synchronized void cancelLink() {
		if (mLinkThread != null) {
			mLinkThread.cancel();
			mLinkThread = null;
		}
	}

	/** Drops any link or connect in progress; ready to connect. */
	public synchronized void start() {
		Log.i(TAG, "start");
		mState = STATE_READY;
		cancelLink();
	}

	public synchronized void connect(String address, boolean secure) {
		Log.i(TAG, "connect to: " + address);
		cancelLink();
		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		try {
			BluetoothSocket socket = secure ? device
					.createRfcommSocketToServiceRecord(MY_UUID) : device
					.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			mState = STATE_CONNECTING;
			mLinkThread = new LinkThread(socket, device);
			mLinkThread.start();
		} catch (IOException e) {
			Log.i(TAG, "socket create failed", e);
			connectionFailed();
		}
	}

	private synchronized void connected(BluetoothDevice device) {
		mConnectAddress = device.getAddress();
		mState = STATE_CONNECTED;
		Intent intent = new Intent("com.btremote.device.name");
		intent.putExtra(MyBlueMain.DEVICE_NAME, device.getName());
		sendBroadcast(intent);
		mBtRemoteFunction.startCheckDevice();
	}

	/** Closes the link and any connect in progress; idle. */
	public synchronized void stop() {
		Log.i(TAG, "stop");
		mState = STATE_NONE;
		mConnectAddress = null;
		cancelLink();
	}

	/** Sends to the unit when connected; dropped otherwise. */
	public void write(byte[] out) {
		LinkThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mLinkThread;
		}
		r.write(out);
	}

	private void connectionFailed() {
		synchronized (this) {
			mConnectAddress = null;
			mState = STATE_READY;
		}
		Intent intent = new Intent("com.btremote.toast");
		intent.putExtra(MyBlueMain.TOAST,
				getString(R.string.toast_canot_connect_device));
		sendBroadcast(intent);
	}

	private void connectionLost() {
		synchronized (this) {
			mConnectAddress = null;
			if (mState == STATE_CONNECTED) {
				mState = STATE_READY;
			}
		}
		sendBroadcast(new Intent("com.btremote.connect_lost"));
	}

	/** Opens the link, then reads it until it ends. */
	private class LinkThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public LinkThread(BluetoothSocket socket, BluetoothDevice device) {
			mmSocket = socket;
			mmDevice = device;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (IOException e) {
				Log.i(TAG, "connect failed", e);
				cancel();
				connectionFailed();
				return;
			}
			connected(mmDevice);
			try {
				InputStream in = mmSocket.getInputStream();
				while (true) {
					// a fresh buffer for each read: the broadcast hands it on whole
					byte[] buffer = new byte[1024];
					int bytes = in.read(buffer);
					if (bytes < 0) {
						break;
					}
					mBtRemoteFunction.progressRevBuf(buffer, bytes);
					Intent intent = new Intent("com.btremote.read");
					intent.putExtra("read", buffer);
					sendBroadcast(intent);
				}
			} catch (IOException e) {
				Log.i(TAG, "disconnected", e);
			}
			connectionLost();
		}

		public void write(byte[] buffer) {
			try {
				mmSocket.getOutputStream().write(buffer);
			} catch (IOException e) {
				Log.i(TAG, "write failed", e);
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.i(TAG, "close failed", e);
			}
			// ends a read that the closed socket leaves waiting
			interrupt();
		}
	}
}
