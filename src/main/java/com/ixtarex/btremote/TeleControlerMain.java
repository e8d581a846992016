/*
 * Shows a welcome screen whose background depends on the device language, then after a delay opens
 * MyBlueMain with a fade and closes itself. A static counter makes the first launch in the process
 * wait 3000 ms and each later one 1000 ms, and onDestroy drops the pending start.
 */
package com.ixtarex.btremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Locale;

public class TeleControlerMain extends Activity {
    /**
     * Static, so it counts creations across the whole process, including any recreation of this
     * activity.
     */
    private static int boot_count = 0;
    private int delay = 3000;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (boot_count == 0) {
            this.delay = 3000;
            setContentView(R.layout.radio_main);
        } else {
            this.delay = 1000;
            setContentView(R.layout.radio_main);
        }
        boot_count++;
        Locale locale = getResources().getConfiguration().locale;
        String lanuage = locale.getLanguage();
        // A language code such as "zh" selects the Chinese background; every other language gets
        // the default one.
        if (lanuage.endsWith("zh")) {
            RelativeLayout rela_welcome = (RelativeLayout) findViewById(R.id.rela_welcome);
            rela_welcome.setBackgroundResource(R.drawable.welcome_view_zh);
        } else {
            RelativeLayout rela_welcome2 = (RelativeLayout) findViewById(R.id.rela_welcome);
            rela_welcome2.setBackgroundResource(R.drawable.welcome_view);
        }
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(TeleControlerMain.this, MyBlueMain.class);
                TeleControlerMain.this.startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so Back from the main
                // screen does not return here.
                TeleControlerMain.this.finish();
                TeleControlerMain.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        mHandler.postDelayed(mRunnable, this.delay);
    }

    @Override
    protected void onDestroy() {
        // Left before the time was up: the main screen is not started
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
