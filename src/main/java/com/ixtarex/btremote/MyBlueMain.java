/*
 * Main screen of a Bluetooth remote: it starts and binds a background Bluetooth service through
 * the IBluetoothBackService binder, makes sure Bluetooth is on, then builds a two-page ViewPager
 * (main and settings) whose pages get mHandler and the service. Status reaches the screen two
 * ways: Messages posted to mHandler, and broadcasts caught by mReceiver that write device text
 * into the main page's two title lines and track single or double line mode. Control-state frames
 * update the cached anion and LED values and the settings page. A lost connection opens
 * DeviceListActivity; the chosen address comes back through onActivityResult to connectDevice.
 * state_scan_view keeps only one such list open, and state_re_connect with reconnect_address
 * carries a device switch across the stop and the connect_lost broadcast that follows it.
 */
package com.ixtarex.btremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lifecycle order matters: onCreate starts the service and registers the receiver, onStart and
 * onResume bind, the connection callback either asks to enable Bluetooth or calls initView, and
 * only after initView do viewPager and adapter exist.
 */
public class MyBlueMain extends FragmentActivity {
	// Debugging
	private static final String TAG = "BluetoothChat";
	/**
	 * A constant true, so every "if (D)" log line always runs.
	 */
	private static final boolean D = true;
	/**
	 * Created in initView each time it runs; null until then.
	 */
	FragmentAdapter adapter;
	/**
	 * Address picked while another device was connected; connectDevice stores it and the
	 * connect_lost branch of mReceiver connects to it.
	 */
	private String reconnect_address;
	private ViewPager viewPager;
	/**
	 * Number of times initView opened the device list; only while it is 0 does initView open it,
	 * later runs push the anion and LED state instead.
	 */
	private int first_boot = 0;
	/**
	 * Set when title text is shown and cleared 5 seconds later by RemoveTextTitle; it only decides
	 * whether the title view is made VISIBLE again.
	 */
	private boolean showing = false;
	/**
	 * Set while the second line shows volume or mute; RemoveVolTitle clears it after 2 seconds and
	 * restores the saved second-line text.
	 */
	private boolean vol_showing = false;
	/**
	 * Main-thread handler for the delayed clear runnables; set to null in onDestroy.
	 */
	private Handler textHandler = new Handler();
	/**
	 * One instance each, so removeCallbacks can cancel a pending run before it is posted again,
	 * restarting the timer rather than stacking runs.
	 */
	private RemoveTextTitle mRemoveTextTitle = new RemoveTextTitle();
	private RemoveVolTitle mRemoveVolTitle = new RemoveVolTitle();
	// Message types sent from BT
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_SUPPORT = 6;
	public static final int MESSAGE_UNSUPPORT = 7;
	public static final int MESSAGE_UPDATE_ANION_LED = 8;
	public static final int MESSAGE_QUIT = 9;
	public static final int MESSAGE_CHANGE_VIEW = 10;
	public static final int MESSAGE_CONNECT_LOST = 11;
	public static final int MESSAGE_BT_RET_STATE = 12;
	public static final int MESSAGE_DISP_UNICODE = 13;
	public static final int MESSAGE_DISP_GBK = 14;
	/**
	 * Page indexes in the ViewPager; MESSAGE_CHANGE_VIEW with any other arg1 opens the device list
	 * instead.
	 */
	public static final int TAB_MAIN = 0;
	public static final int TAB_SETTING = 1;

	// Key names received from BT
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int REQUEST_SETTING = 4;
	private static final int REQUEST_WELCOME_VIEW = 5;

	/**
	 * Filled from MESSAGE_DEVICE_NAME and shown in a toast.
	 */
	private String mConnectedDeviceName = null;
	// The local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private IBluetoothBackService mChatService = null;
	/**
	 * Set to 1 right before a deliberate finish, so the connect-lost paths do not open the device
	 * list while the app is closing.
	 */
	private int app_exit = 0;
	/**
	 * 1 from the moment connectDevice stops the old link until the next connect_lost broadcast,
	 * which then connects to reconnect_address instead of showing the list.
	 */
	private int state_re_connect = 0;
	/**
	 * 1 while a DeviceListActivity started here is open; onActivityResult resets it, and every
	 * launch path checks it first so two lists are never stacked.
	 */
	private int state_scan_view = 0;
	private SettingFragement mFragement = null;
	/**
	 * MODE_SINGL_LINE or MODE_DOUBLE_LINE; loaded from the "text2_visiable" preference in initView
	 * and switched by display broadcasts.
	 */
	private int current_text_mode = 0;
	private static final int MODE_SINGL_LINE = 0;
	private static final int MODE_DOUBLE_LINE = 1;

	/**
	 * Posted by textHandler 5 seconds after the latest title text.
	 */
	private final class RemoveTextTitle implements Runnable {
		public void run() {
			removeTextTitle();
		}
	}

	/**
	 * Posted by textHandler 2 seconds after the latest volume or mute text.
	 */
	private final class RemoveVolTitle implements Runnable {
		public void run() {
			removeVolTitle();
		}
	}

	/**
	 * Back opens a confirm dialog whose two buttons both go to listener; the method never calls
	 * super and returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setMessage(getString(R.string.exit_title));
			isExit.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.button_positive_text), listener);
			isExit.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.button_negative_text), listener);
			isExit.show();
		}
		return false;
	}

	/**
	 * Positive sets app_exit before finishing so no connect-lost path reopens the list; negative
	 * only lets the dialog close.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				app_exit = 1;
				finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}
		}
	};

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from the pages FragmentAdapter builds; each service call goes over the
			// binder, and a RemoteException is printed and the message dropped.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// State changes are only logged.
				switch (msg.arg1) {
				default:
					break;
				}
				break;

			case MESSAGE_WRITE:
				// The bytes are turned into a String with the platform default charset before
				// being handed to the service.
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				try {
					mChatService.write(writeMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// arg1 carries the byte count; only 7-byte reads are checked as control-state
				// frames.
				if (msg.arg1 == 7) {
					checkCtlState(readBuf, msg.arg1);
				}
				break;
			case MESSAGE_DEVICE_NAME:
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.connect_text) + " "
								+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SUPPORT:
				break;
			case MESSAGE_UNSUPPORT:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_device_unsupport),
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_UPDATE_ANION_LED:
				// arg1 and arg2 carry the anion and LED values, narrowed to byte for the service.
				Log.i("", "write " + msg.arg1 + " " + msg.arg2);
				try {
					mChatService.update_anion_led((byte) msg.arg1,
							(byte) msg.arg2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_QUIT:
				app_exit = 1;
				finish();
				break;
			case MESSAGE_CHANGE_VIEW:
				// 0 or 1 switches the page; any other value opens the device list with action
				// "device_connect", but only while no list from here is open.
				if ((msg.arg1 == TAB_MAIN) || (msg.arg1 == TAB_SETTING)) {
					viewPager.setCurrentItem(msg.arg1);
				} else {
					Intent serverIntent = new Intent(MyBlueMain.this,
							DeviceListActivity.class);
					if (state_scan_view == 0) {
						state_scan_view = 1;
						serverIntent.setAction("device_connect");
						startActivityForResult(serverIntent,
								REQUEST_CONNECT_DEVICE_SECURE);
					}
				}
				break;
			case MESSAGE_CONNECT_LOST:
				Intent sIntent = new Intent(MyBlueMain.this,
						DeviceListActivity.class);
				// No list while quitting or when one is already showing.
				if ((app_exit == 0) && (state_scan_view == 0)) {
					sIntent.setAction("no_device_connect");
					state_scan_view = 1;
					startActivityForResult(sIntent,
							REQUEST_CONNECT_DEVICE_SECURE);
				}
				break;
			case MESSAGE_BT_RET_STATE:
				String ret_state = ((String) msg.obj);
				// The main page is taken as the pager's child view at index TAB_MAIN.
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(ret_state);
				// Cancel then repost restarts the 5 second timer: texts at 0 s and 3 s clear the
				// flag at 8 s, not 5 s.
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
				break;
			// Same handling as MESSAGE_BT_RET_STATE, with a text from another source.
			case MESSAGE_DISP_UNICODE:
				String uni_state = ((String) msg.obj);
				TextView mtv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					mtv.setVisibility(View.VISIBLE);
				}
				mtv.setText(uni_state);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
				break;
			case MESSAGE_DISP_GBK:
				String gbk_state = ((String) msg.obj);
				TextView gtv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					gtv.setVisibility(View.VISIBLE);
				}
				gtv.setText(gbk_state);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			}
		}
	};
	/**
	 * Last known anion and LED states: defaulted from preferences in initView, overwritten by
	 * control frames, and pushed to the settings page when it is selected.
	 */
	int state_anion = 0;
	int state_led = 0;
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Extra key and values of ACTION_CLOSE_SYSTEM_DIALOGS; both the home key and the
		// recent-apps key finish the activity.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		// Dispatches on the action string. state_change, change_view, quit, support,
		// update_anion_led and write are received but do nothing, and reconect is registered with
		// no branch.
		public void onReceive(Context context, Intent intent) {
			// The pages that show these are built once the service is bound and Bluetooth is on
			if (viewPager == null
					&& (intent.getAction().startsWith("com.btremote.disp")
							|| intent.getAction().startsWith("com.btremote.bt_ret_state")
							|| intent.getAction().equals("com.btremote.connect_lost")
							|| intent.getAction().equals("com.btremote.read"))) {
				return;
			}
			if (intent.getAction().equals("com.btremote.state_change")) {
			} else if (intent.getAction().equals("com.btremote.bt_ret_state")) {
				// Plain bt_ret_state, disp_gbk and disp_unicode are single-line: text goes to the
				// first line and the second line is hidden; the "_1" variants show the second line
				// too, and the "_2" variants write the second line.
				if (current_text_mode == MODE_DOUBLE_LINE) {
					current_text_mode = MODE_SINGL_LINE;
				}
				String text = intent.getStringExtra("bt_ret_state");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.GONE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.change_view")) {
			} else if (intent.getAction().equals("com.btremote.connect_lost")) {
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				// Both lines are cleared so text from the lost device does not stay on screen.
				tv1.setText("");
				TextView tv2 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv2.setText("");
				// A device switch from connectDevice is in progress: this broadcast is the end of
				// the old link, so connect to the saved address rather than asking the user.
				if (state_re_connect == 1) {
					state_re_connect = 0;
					try {
						mChatService.connect(reconnect_address, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					Intent sIntent = new Intent(MyBlueMain.this,
							DeviceListActivity.class);
					// Same guard as MESSAGE_CONNECT_LOST: no list while quitting or while one is
					// open.
					if ((app_exit == 0) && (state_scan_view == 0)) {
						state_scan_view = 1;
						sIntent.setAction("no_device_connect");
						startActivityForResult(sIntent,
								REQUEST_CONNECT_DEVICE_SECURE);
					}
				}
			} else if (intent.getAction().equals("com.btremote.device.name")) {
				String DeviceName = intent.getStringExtra("device_name");
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.connect_text) + " "
								+ DeviceName, Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals("com.btremote.disp_gbk")) {
				if (current_text_mode == MODE_DOUBLE_LINE) {
					current_text_mode = MODE_SINGL_LINE;
				}
				String text = intent.getStringExtra("GBK");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.GONE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.disp_unicode")) {
				if (current_text_mode == MODE_DOUBLE_LINE) {
					current_text_mode = MODE_SINGL_LINE;
				}
				String text = intent.getStringExtra("UNICODE");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.GONE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.quit")) {
			} else if (intent.getAction().equals("com.btremote.read")) {
				byte[] readBuf = intent.getByteArrayExtra("read");
				// The whole array length is passed as the byte count.
				checkCtlState(readBuf, readBuf.length);
			} else if (intent.getAction().equals("com.btremote.support")) {
			} else if (intent.getAction().equals("com.btremote.toast")) {
				Toast.makeText(getApplicationContext(),
						intent.getStringExtra("toast"), Toast.LENGTH_SHORT)
						.show();
			} else if (intent.getAction().equals("com.btremote.unsupport")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_device_unsupport),
						Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals(
					"com.btremote.update_anion_led")) {
			} else if (intent.getAction().equals("com.btremote.write")) {
			} else if (intent.getAction().equals("com.btremote.disp_gbk_1")) {
				// First line of a two-line text: the second line is made visible and keeps
				// whatever it holds.
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
				}
				String text = intent.getStringExtra("GBK");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.disp_src")) {
				// mode -1 (extra missing) does nothing; 0 puts text1 alone on the first line and
				// hides the second; 1 sets text1 on the first line; 2 shows text2 on the second
				// line. No mode touches showing or the timers.
				int mode = intent.getIntExtra("mode", -1);
				String text1;
				switch (mode) {
				case -1:
					break;
				case 0:
					if (current_text_mode == MODE_DOUBLE_LINE) {
						current_text_mode = MODE_SINGL_LINE;
					}
					text1 = intent.getStringExtra("text1");
					TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title_2);
					tv1.setVisibility(View.GONE);
					TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv.setText(text1);
					break;
				case 1:
					text1 = intent.getStringExtra("text1");
					TextView tvsim = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tvsim.setText(text1);
					if (current_text_mode == MODE_SINGL_LINE) {
						current_text_mode = MODE_DOUBLE_LINE;
					}
					break;
				case 2:
					String text2;
					text2 = intent.getStringExtra("text2");
					TextView tv2 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title_2);
					tv2.setVisibility(View.VISIBLE);
					tv2.setText(text2);
					if (current_text_mode == MODE_SINGL_LINE) {
						current_text_mode = MODE_DOUBLE_LINE;
					}
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals("com.btremote.disp_bt_mute")) {
				// A missing "mute" extra counts as unmuted.
				boolean bt_mute = intent.getBooleanExtra("mute", false);
				TextView tv2 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv2.setVisibility(View.VISIBLE);
				if (!vol_showing) {
					vol_showing = true;
					tv2.setVisibility(View.VISIBLE);
				}
				if (bt_mute) {
					tv2.setText(getResources().getString(R.string.bt_disp_mute));
				} else if (!bt_mute) {
					tv2.setText(getResources().getString(R.string.bt_disp_unmute));
				}
				// Going from single to double line clears the first line so old single-line text
				// does not sit above the volume line.
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
					TextView tv5 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv5.setText("");
				}
				textHandler.removeCallbacks(mRemoveVolTitle);
				// 2 second timer; RemoveVolTitle then puts the saved second-line text back.
				textHandler.postDelayed(mRemoveVolTitle, 2000);

			} else if (intent.getAction()
					.equals("com.btremote.disp_bt_volume")) {
				// -1 means the extra is missing; the line is then shown but its text left as is.
				int volume = intent.getIntExtra("volume", -1);
				String text2;
				TextView tv2 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv2.setVisibility(View.VISIBLE);
				if (!vol_showing) {
					vol_showing = true;
					tv2.setVisibility(View.VISIBLE);
				}
				if (volume != -1) {
					// The two parts are appended as strings, so a volume is always shown with at
					// least two digits: 7 gives "0" and "7", i.e. "07", and 25 gives "25".
					text2 = getResources().getString(R.string.bt_disp_bt_vol)
							+ " " + (volume / 10) + (volume % 10);
					tv2.setText(text2);
				}
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
					TextView tv5 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv5.setText("");
				}
				textHandler.removeCallbacks(mRemoveVolTitle);
				textHandler.postDelayed(mRemoveVolTitle, 2000);
			} else if (intent.getAction().equals("com.btremote.disp_gbk_2")) {
				// Second line of a two-line GBK text; the first line is cleared only when
				// switching from single-line mode.
				String text = intent.getStringExtra("GBK");
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				if (!showing) {
					showing = true;
					tv1.setVisibility(View.VISIBLE);
				}
				tv1.setText(text);

				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
					TextView tv5 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv5.setText("");
				}
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.disp_unicode_1")) {
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
				}
				String text = intent.getStringExtra("UNICODE");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);

			} else if (intent.getAction().equals("com.btremote.disp_unicode_2")) {
				String text = intent.getStringExtra("UNICODE");
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				if (!showing) {
					showing = true;
					tv1.setVisibility(View.VISIBLE);
				}
				tv1.setText(text);
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
					TextView tv5 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv5.setText("");
				}
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);

			} else if (intent.getAction().equals("com.btremote.bt_ret_state_1")) {
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
				}
				String text = intent.getStringExtra("bt_ret_state");
				TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title);
				if (!showing) {
					showing = true;
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(text);
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals("com.btremote.bt_ret_state_2")) {
				String text = intent.getStringExtra("bt_ret_state");
				TextView tv1 = (TextView) viewPager.getChildAt(TAB_MAIN)
						.findViewById(R.id.text_title_2);
				tv1.setVisibility(View.VISIBLE);
				if (!showing) {
					showing = true;
					tv1.setVisibility(View.VISIBLE);
				}
				tv1.setText(text);
				if (current_text_mode == MODE_SINGL_LINE) {
					current_text_mode = MODE_DOUBLE_LINE;
					TextView tv5 = (TextView) viewPager.getChildAt(TAB_MAIN)
							.findViewById(R.id.text_title);
					tv5.setText("");
				}
				textHandler.removeCallbacks(mRemoveTextTitle);
				textHandler.postDelayed(mRemoveTextTitle, 5000);
			} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					finish();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved pages: the system would rebuild them without the service and handler that
		// FragmentAdapter hands each page once the service is bound
		super.onCreate(null);
		// Without a Bluetooth adapter the activity finishes before starting the service or
		// registering the receiver, and onDestroy skips the matching cleanup.
		setContentView(R.layout.bluemain);
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.toast_device_not_available),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
			// Started as well as bound, so the service runs on its own outside the binding.
			Intent service = new Intent(MyBlueMain.this,
					BluetoothChatService.class);
			startService(service);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.btremote.bt_ret_state");
			filter.addAction("com.btremote.change_view");
			filter.addAction("com.btremote.connect_lost");
			filter.addAction("com.btremote.device.name");
			filter.addAction("com.btremote.disp_gbk");
			filter.addAction("com.btremote.disp_unicode");
			filter.addAction("com.btremote.quit");
			filter.addAction("com.btremote.read");
			filter.addAction("com.btremote.state_change");
			filter.addAction("com.btremote.support");
			filter.addAction("com.btremote.toast");
			filter.addAction("com.btremote.unsupport");
			filter.addAction("com.btremote.update_anion_led");
			filter.addAction("com.btremote.write");
			filter.addAction("com.btremote.reconect");
			filter.addAction("com.btremote.bt_ret_state_1");
			filter.addAction("com.btremote.bt_ret_state_2");
			filter.addAction("com.btremote.disp_gbk_1");
			filter.addAction("com.btremote.disp_gbk_2");
			filter.addAction("com.btremote.disp_src");
			filter.addAction("com.btremote.disp_unicode_1");
			filter.addAction("com.btremote.disp_unicode_2");
			filter.addAction("com.btremote.disp_bt_volume");
			filter.addAction("com.btremote.disp_bt_mute");
			// Lets home and recents presses reach the receiver.
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Only this app (and the system) may send to it
			registerReceiver(mReceiver, filter,
					"com.ixtarex.btremote.permission.BROADCAST", null);

	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		// Binding here and again in onResume; onServiceConnected runs initView, so the pager is
		// built only after the binder arrives.
		bindService(new Intent(IBluetoothBackService.class.getName())
				.setPackage(getPackageName()),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");
		// Binds only if no service is connected yet.
		if (mChatService == null) {
			bindService(new Intent(IBluetoothBackService.class.getName())
					.setPackage(getPackageName()),
					mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The pager needs the service, so it is built here: right away when Bluetooth is on, otherwise
	 * after the enable request returns RESULT_OK.
	 */
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Set to null when the service process goes away; the next onResume binds again.
			mChatService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mChatService = IBluetoothBackService.Stub.asInterface(service);
			Log.i("", "service connect !!!!!!!!!!!!!!!!!!!!!!!!!!@@@");
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				initView();

			}
		}
	};

	/**
	 * Builds the pager and restores display and device state; called once per service connection
	 * with Bluetooth on, or after enabling it.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new FragmentAdapter(getSupportFragmentManager(), mHandler,
				mChatService);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(TAB_MAIN);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == TAB_SETTING) {
					// Settings page views exist only once the pager holds at least two child
					// views.
					if (viewPager.getChildCount() >= 2) {
						SettingFragement.update_anion_led_state(state_anion,
								state_led);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("", "public void onPageScrollStateChanged(int state)  "
						+ state);
			}
		});

		SharedPreferences mPreferences = getSharedPreferences("blue_text",
				MODE_PRIVATE);
		// Default GONE means single-line mode until the second line has been saved as visible.
		int visi = mPreferences.getInt("text2_visiable", TextView.GONE);
		
		if (visi == TextView.GONE) {
			current_text_mode = MODE_SINGL_LINE;
		} else {
			current_text_mode = MODE_DOUBLE_LINE;
		}
		// Both states default to 1 when nothing was saved.
		state_anion = mPreferences.getInt("anion", 1);
		state_led = mPreferences.getInt("led", 1);

		if (mChatService != null) {
			try {
				// A service in STATE_NONE is started before its connection state is checked.
				if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
					// Start the Bluetooth chat services
					mChatService.start();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				// First time and not connected: open the device list with a fade. Otherwise
				// (connected, or list already shown once) send the cached anion and LED state to
				// the device.
				if ((mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
						&& (first_boot == 0)) {
					Intent serverIntent = new Intent(MyBlueMain.this,
							DeviceListActivity.class);
					serverIntent.setAction("no_device_connect");
					startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE_SECURE);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					first_boot++;
				} else {
					mChatService.update_anion_led((byte) state_anion,
							(byte) state_led);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pending callbacks are removed so neither runnable touches the views after the activity
		// is gone.
		textHandler.removeCallbacks(mRemoveVolTitle);
		super.onDestroy();
		// Nothing was bound or registered when Bluetooth is unavailable
		if (mBluetoothAdapter != null) {
			// Unregistering before nulling textHandler keeps broadcast branches from posting to it
			// afterwards.
			unbindService(mConnection);
			unregisterReceiver(mReceiver);
		}
		if (textHandler != null) {
			textHandler.removeCallbacks(mRemoveTextTitle);
			textHandler = null;
		}

		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}

	/**
	 * Asks the system for 300 seconds of discoverability unless the adapter already is both
	 * connectable and discoverable.
	 */
	private void ensureDiscoverable() {
		if (D)
			Log.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Puts the saved "text2" preference (empty if none) back on the second line once the volume or
	 * mute display expires.
	 */
	private void removeVolTitle() {
		if (vol_showing) {
			vol_showing = false;
			TextView tv = (TextView) viewPager.getChildAt(TAB_MAIN)
					.findViewById(R.id.text_title_2);
			SharedPreferences mPreferences = getSharedPreferences(
					"blue_text", MODE_PRIVATE);
			String text = mPreferences.getString("text2", "");
			tv.setText(text);
		}
	}

	/**
	 * Only clears the flag; the text stays, and the next title text makes the view VISIBLE again.
	 */
	private void removeTextTitle() {
		if (showing) {
			showing = false;
		}
	}

	/**
	 * Whether buf is a control-state frame is decided by BtRemoteFunction.isCtlStateFrame; bytes 4
	 * and 5 then hold the anion and LED states.
	 */
	public void checkCtlState(byte[] buf, int bytes) {
		if (BtRemoteFunction.isCtlStateFrame(buf)) {
			state_anion = buf[4];
			state_led = buf[5];
			Log.i("checkctlstate!!!", "state_anion == " + state_anion
					+ "     :   state_led" + state_led);
			// Views are updated only when the settings page exists; 0 shows the off switch and
			// image, 1 the on ones, any other value leaves the views as they are.
			if (viewPager.getChildCount() >= 2) {
				SettingFragement.update_anion_led_state(state_anion, state_led);
				View v = viewPager.getChildAt(TAB_SETTING);
				if (state_anion == 0) {
					View anion_btn = v
							.findViewById(R.id.btn_anion_state);
					anion_btn.setBackgroundResource(R.drawable.switch_off);
					View image_state_anion = v
							.findViewById(R.id.image_state_air);
					image_state_anion
							.setBackgroundResource(R.drawable.air_back_pic_off);
				} else if (state_anion == 1) {
					View anion_btn = v
							.findViewById(R.id.btn_anion_state);
					anion_btn.setBackgroundResource(R.drawable.switch_on);
					View image_state_anion = v
							.findViewById(R.id.image_state_air);
					image_state_anion
							.setBackgroundResource(R.drawable.air_back_pic_on);
				}
				if (state_led == 0) {
					View led_btn = v.findViewById(R.id.btn_led_state);
					led_btn.setBackgroundResource(R.drawable.switch_off);
					View image_state_led = v
							.findViewById(R.id.image_state_led);
					image_state_led.setBackgroundResource(R.drawable.led_off_pic);
				} else if (state_led == 1) {
					View led_btn = v.findViewById(R.id.btn_led_state);
					led_btn.setBackgroundResource(R.drawable.switch_on);
					View image_state_led = v
							.findViewById(R.id.image_state_led);
					image_state_led.setBackgroundResource(R.drawable.led_on_pic);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			// Reset first so the next lost connection can open the list again.
			state_scan_view = 0;
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, false);
			} else {
				try {
					// List closed without a choice: finish if there is no service or no current
					// connection, otherwise keep the current link.
					if (mChatService == null
							|| mChatService.get_connect_address() == null) {
						finish();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			Log.i("", " " + resultCode);
			// initView runs here because onServiceConnected skipped it while Bluetooth was off.
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				initView();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case REQUEST_SETTING:
			// A settings screen returning RESULT_OK closes this screen too.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * No current link: connect directly. Different address: stop the old link and save the new
	 * address; the connect_lost broadcast from the stop then connects it. Same address: nothing
	 * happens. The only caller passes secure as false.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		try {
			// get_connect_address is null when no device is connected; it is read again in the
			// else-if, so each branch sees the service's current value.
			if (mChatService.get_connect_address() == null) {
				mChatService.connect(address, secure);
			} else if (!mChatService.get_connect_address().equals(address)) {
				mChatService.stop();
				state_re_connect = 1;
				reconnect_address = address;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
