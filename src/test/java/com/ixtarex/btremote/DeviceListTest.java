package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Picking the unit, from the list that MyBlueMain opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private final Host host = new Host();

	@Test
	public void bondedUnitsAreListedAndTheTappedOneIsConnected() {
		host.bond("Unit", Host.UNIT).bond("Other", Host.OTHER);
		MyBlueMain main = host.startMain();
		DeviceListActivity list = host.openList(main);
		ListView paired = list.findViewById(R.id.paired_devices);
		assertEquals(2, paired.getCount());
		Host.pick(paired, Host.OTHER);
		host.returnResult(main, list);
		Host.waitFor("the picked unit", () -> Host.OTHER.equals(host.connectedAddress()));
	}

	@Test
	public void aUnitFoundByAScanIsListedAndCanBePicked() {
		MyBlueMain main = host.startMain();
		DeviceListActivity list = host.openList(main);
		View progress = list.findViewById(R.id.progressBar1);
		list.findViewById(R.id.btn_scan).performClick();
		assertTrue(host.adapter.isDiscovering());
		assertEquals(View.VISIBLE, progress.getVisibility());
		BluetoothDevice found = ShadowBluetoothDevice.newInstance(Host.UNIT);
		shadowOf(found).setName("Unit");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(list.findViewById(R.id.title_new_devices).isShown());
		Host.pick(list.findViewById(R.id.new_devices), Host.UNIT);
		host.returnResult(main, list);
		Host.waitFor("the found unit", () -> Host.UNIT.equals(host.connectedAddress()));
	}

	@Test
	public void withNoneBondedNonePairedShowsAndAnEmptyScanNoneFound() {
		DeviceListActivity list = host.openList(host.startMain());
		TextView nonePaired = list.findViewById(R.id.title_paired_devices);
		assertTrue(nonePaired.isShown());
		assertEquals("No devices have been paired", nonePaired.getText().toString());
		assertEquals(0, ((ListView) list.findViewById(R.id.paired_devices)).getCount());
		View noneFound = list.findViewById(R.id.title_new_devices);
		assertFalse(noneFound.isShown());
		list.findViewById(R.id.btn_scan).performClick();
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.idle();
		assertTrue(noneFound.isShown());
	}

	@Test
	public void returnWithNothingConnectedClosesTheApp() {
		MyBlueMain main = host.startMain();
		DeviceListActivity list = host.openList(main);
		list.findViewById(R.id.blue_return_btn).performClick();
		assertTrue(list.isFinishing());
		host.returnResult(main, list);
		assertTrue(main.isFinishing());
	}
}
