package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** What the main screen does when Bluetooth is missing or off. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateTest {
	@Test
	public void withoutBluetoothTheAppSaysSoAndCloses() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<MyBlueMain> main = Robolectric.buildActivity(MyBlueMain.class).create();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(main.get().isFinishing());
		main.destroy();
	}

	private static MyBlueMain answerEnableRequest(Host host, int result) {
		shadowOf(host.adapter).setEnabled(false);
		MyBlueMain main = host.startMain();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// the service's news while the pages are not yet built
		main.sendBroadcast(new Intent("com.btremote.connect_lost"));
		Host.idle();
		shadowOf(main).receiveResult(request, result, null);
		return main;
	}

	@Test
	public void refusedToEnableBluetoothTheAppCloses() {
		MyBlueMain main = answerEnableRequest(new Host(), Activity.RESULT_CANCELED);
		assertEquals("Bluetooth was not enabled. Leaving.", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void grantedTheMainScreenComesUp() {
		Host host = new Host();
		MyBlueMain main = answerEnableRequest(host, Activity.RESULT_OK);
		host.openList(main);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getChildCount());
	}
}
