package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private final Host host = new Host().bond("Unit", Host.UNIT);

	@Test
	public void pickedUnitIsConnectedAndATapReachesIt() {
		MyBlueMain main = host.startMain();
		host.connect(main, Host.UNIT);
		assertEquals("Connected to Unit", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.num_1_btn).performClick();
		assertEquals("ff 55 03 02 0c 01 ee", host.written());
	}
}
