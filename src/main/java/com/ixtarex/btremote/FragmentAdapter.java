package com.ixtarex.btremote;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's two pages: the remote (TAB_MAIN) and the settings (TAB_SETTING).
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private Handler mHandler;
	private IBluetoothBackService mChatService;

	public FragmentAdapter(FragmentManager fm, Handler handler,
			IBluetoothBackService service) {
		super(fm);
		mHandler = handler;
		mChatService = service;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == MyBlueMain.TAB_SETTING) {
			return new SettingFragement(mHandler, mChatService);
		}
		return new RemoteFragment(mHandler, mChatService);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
