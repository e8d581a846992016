package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The service's link to the unit, as MyBlueMain drives it. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private static final String PROBE = "ff 55 09 00 00 00 00 00 00 00 00 00 f7";
	private final Host host = new Host().bond("Unit", Host.UNIT).bond("Other", Host.OTHER);
	private final MyBlueMain main = host.startMain();

	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void pickedUnitIsConnectedAndATapReachesIt() {
		host.connect(main, Host.UNIT);
		assertEquals("Connected to Unit", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.num_1_btn).performClick();
		assertEquals("ff 55 03 02 0c 01 ee", host.written());
	}

	@Test
	public void aUnitThatAnswersTheProbeIsSupported() {
		host.connect(main, Host.UNIT);
		wait(2);
		assertEquals(PROBE, host.written());
		host.send(0x01, 0x12, 0x18, 0x55, 0x32, 0x29, 0x95, 0x76, 0x67);
		wait(30);
		// the poll already queued, and no more
		assertEquals(PROBE, host.written());
		assertEquals("Connected to Unit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSilentUnitIsUnsupportedOncePollingRunsOut() {
		host.connect(main, Host.UNIT);
		wait(21);
		assertEquals("Connected to Unit", ShadowToast.getTextOfLatestToast());
		wait(1);
		assertEquals(11 * PROBE.length() + 10, host.written().length());
		assertEquals("This device is not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedConnectShowsTheToast() throws IOException {
		// the unit is out of reach
		host.socket().close();
		DeviceListActivity list = host.openList(main);
		Host.pick(list.findViewById(R.id.paired_devices), Host.UNIT);
		host.returnResult(main, list);
		Host.waitFor("the toast", () -> "Unable to connect to the device"
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, host.connectedAddress());
	}

	@Test
	public void aLostLinkReopensTheDeviceList() throws IOException {
		host.connect(main, Host.UNIT);
		host.unit().getInputStreamFeeder().close();
		Host.waitFor("the device list", () -> shadowOf(main)
				.peekNextStartedActivityForResult() != null);
		assertEquals(null, host.connectedAddress());
		assertEquals("no_device_connect", host.openList(main).getIntent().getAction());
	}

	@Test
	public void pickingAnotherUnitDropsTheLinkAndConnectsToIt() {
		host.connect(main, Host.UNIT);
		// the next unit's socket
		ShadowBluetoothDevice.reset();
		main.findViewById(R.id.btn_setting).performClick();
		host.connect(main, Host.OTHER);
		assertEquals("Connected to Other", ShadowToast.getTextOfLatestToast());
	}
}
