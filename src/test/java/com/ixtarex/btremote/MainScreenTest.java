package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's two pages with a unit connected. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Host host = new Host().bond("Unit", Host.UNIT);
	private final MyBlueMain main = host.startMain();

	{
		host.connect(main, Host.UNIT);
	}

	private ViewPager pager() {
		return main.findViewById(R.id.viewpager);
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private TextView title(int id) {
		return pager().getChildAt(MyBlueMain.TAB_MAIN).findViewById(id);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void thePagerHoldsTheRemoteAndTheSettingsPageAndReturnGoesBack() {
		assertNotNull(pager().getChildAt(MyBlueMain.TAB_MAIN).findViewById(R.id.playbtn));
		View settings = pager().getChildAt(MyBlueMain.TAB_SETTING);
		assertNotNull(settings.findViewById(R.id.btn_led));
		for (int button : new int[] { R.id.return_btn, R.id.btn_exit_setting }) {
			pager().setCurrentItem(MyBlueMain.TAB_SETTING);
			settings.findViewById(button).performClick();
			Host.idle();
			assertEquals(MyBlueMain.TAB_MAIN, pager().getCurrentItem());
		}
	}

	@Test
	public void aLongPressSendsKeyLongThenKeyLongUpAndTheNextTapIsShort() {
		View mode = main.findViewById(R.id.btn_mode);
		mode.performLongClick();
		mode.performClick();
		assertEquals("ff 55 03 02 03 02 f6 ff 55 03 02 03 04 f4", host.written());
		mode.performClick();
		assertEquals("ff 55 03 02 03 01 f7", host.written());
	}

	@Test
	public void pressingAPadKeyShowsItsHighlightUntilReleased() {
		View pad = main.findViewById(R.id.playpads);
		View volumeUp = main.findViewById(R.id.btn_vol_inc);
		touch(volumeUp, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.background1, background(pad));
		touch(volumeUp, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.background0, background(pad));
		Host.idle();
		assertEquals("ff 55 03 02 0a 01 f0", host.written());
	}

	@Test
	public void inBluetoothModeVolumeAndMuteActOnThePhoneAndModeStillReachesTheUnit() {
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		host.send(0x1d, 3);
		main.findViewById(R.id.btn_vol_inc).performClick();
		Host.idle();
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Phone volume 08", title(R.id.text_title_2).getText().toString());
		main.findViewById(R.id.btn_mute).performClick();
		Host.idle();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals("Mute", title(R.id.text_title_2).getText().toString());
		assertEquals("", host.written());
		main.findViewById(R.id.btn_mode).performClick();
		assertEquals("ff 55 03 02 03 01 f7", host.written());
	}

	@Test
	public void theSettingsSwitchesReachTheUnit() {
		View settings = pager().getChildAt(MyBlueMain.TAB_SETTING);
		host.written();
		settings.findViewById(R.id.btn_led).performClick();
		Host.idle();
		assertEquals("ff 55 03 06 00 01 f6", host.written());
		settings.findViewById(R.id.btn_anion_state).performClick();
		Host.idle();
		assertEquals("ff 55 03 06 01 01 f5", host.written());
	}

	@Test
	public void theUnitsStateFrameUpdatesTheSwitchesAndIsSentBackOnTheNextStart() {
		host.send(0x04, 1, 0);
		View settings = pager().getChildAt(MyBlueMain.TAB_SETTING);
		assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.btn_anion_state)));
		assertEquals(R.drawable.air_back_pic_on, background(settings.findViewById(R.id.image_state_air)));
		assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.btn_led_state)));
		assertEquals(R.drawable.led_off_pic, background(settings.findViewById(R.id.image_state_led)));
		SharedPreferences remembered = main.getSharedPreferences("blue_text", 0);
		assertEquals(1, remembered.getInt("anion", -1));
		assertEquals(0, remembered.getInt("led", -1));
		// the unit's reply to a switch
		host.send(0x07, 0, 1);
		assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.btn_anion_state)));
		assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.btn_led_state)));
		assertEquals(0, remembered.getInt("anion", -1));
		assertEquals(1, remembered.getInt("led", -1));
		host.send(0x04, 1, 0);
		host.written();
		main.finish();
		host.startMain();
		assertEquals("ff 55 03 06 01 00 f6", host.written());
	}

	@Test
	public void displayFramesShowOnTheTitlesAndComeBackOnARebuiltRemotePage() throws Exception {
		// the first line of two, then the second
		host.send(0x0f, Host.bytes("Hello", "US-ASCII"));
		host.send(0x11, Host.bytes("World", "US-ASCII"));
		assertEquals("Hello", title(R.id.text_title).getText().toString());
		assertTrue(title(R.id.text_title_2).isShown());
		assertEquals("World", title(R.id.text_title_2).getText().toString());
		main.finish();
		MyBlueMain again = host.startMain();
		View remote = ((ViewPager) again.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals("Hello", ((TextView) remote.findViewById(R.id.text_title)).getText().toString());
		assertEquals("World", ((TextView) remote.findViewById(R.id.text_title_2)).getText().toString());
		assertTrue(remote.findViewById(R.id.text_title_2).isShown());
	}

	@Test
	public void textFramesAreDecodedAndSourceFramesFormatted() throws Exception {
		host.send(0x0b, Host.bytes("Hi", "UTF-16LE"));
		assertEquals("Hi", title(R.id.text_title).getText().toString());
		host.send(0x0d, Host.bytes("\u4f60\u597d", "GBK"));
		assertEquals("\u4f60\u597d", title(R.id.text_title).getText().toString());
		// two frames in one read: the mode line, then the volume on the second line
		host.send(Host.frame(0x1f, 0, 0x15), Host.frame(0x1f, 2, 0x03, 7));
		assertEquals("-= Bluetooth =-", title(R.id.text_title).getText().toString());
		assertEquals("VOL 07", title(R.id.text_title_2).getText().toString());
		host.send(0x1f, 2, 0x0c, 3, 7, 61);
		assertEquals("CH: 03    95.7 MHz", title(R.id.text_title_2).getText().toString());
		host.send(0x1f, 2, 0x07, 1, 5);
		assertEquals("Folder 0133", title(R.id.text_title_2).getText().toString());
	}

	@Test
	public void rebuiltOnRotationTheKeysStillReachTheUnit() {
		host.mainController.recreate();
		Host.idle();
		host.written();
		host.mainController.get().findViewById(R.id.btn_mode).performClick();
		assertEquals("ff 55 03 02 03 01 f7", host.written());
	}

	@Test
	public void settingOpensTheDeviceListAndExitQuits() {
		main.findViewById(R.id.btn_setting).performClick();
		DeviceListActivity list = host.openList(main);
		assertEquals("device_connect", list.getIntent().getAction());
		list.finish();
		host.returnResult(main, list);
		assertFalse(main.isFinishing());
		main.findViewById(R.id.btn_quit).performClick();
		Host.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeClosingAndHomeCloses() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit the remote?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		Host.idle();
		assertTrue(main.isFinishing());

		MyBlueMain other = host.startMain();
		other.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason",
				"homekey"));
		Host.idle();
		assertTrue(other.isFinishing());
	}
}
