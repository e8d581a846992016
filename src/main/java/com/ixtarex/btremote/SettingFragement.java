/*
 * Shows a settings screen that toggles two on/off values, anion and LED, and reports each change
 * to the owning screen through the handler it was given. The two values live in static ints shared
 * by every instance, and other code can overwrite them through update_anion_led_state.
 * onCreateView first refreshes them from the bound service and then wires the buttons. Each toggle
 * goes through setLedState or setAnionState, which store the new value and post
 * MESSAGE_UPDATE_ANION_LED with both values. The handler and service are set only by the
 * two-argument constructor, and the view code uses both.
 */
package com.ixtarex.btremote;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SettingFragement extends Fragment {
    private static final int OFF = 0;
    private static final int ON = 1;
    /**
     * Static, so the last known value outlives any one fragment instance; 0 means OFF and 1 means
     * ON, and any other value makes every toggle below do nothing.
     */
    public static int state_anion = 0;
    /**
     * Starts at 0 (OFF) as a static int until the service or update_anion_led_state sets it.
     */
    public static int state_led;
    ImageButton Btn_Anion;
    ImageButton Btn_Anion_State;
    ImageButton Btn_Led;
    ImageButton Btn_Led_State;
    ImageButton Btn_Quit;
    ImageButton Btn_Return;
    private Handler mHandler;
    /**
     * Stays null when the no-argument constructor is used.
     */
    private IBluetoothBackService mChatService = null;
    ImageView ledStateView = null;
    ImageView airStateView = null;

    public SettingFragement() {
    }

    public SettingFragement(Handler handler, IBluetoothBackService service) {
        this.mHandler = handler;
        this.mChatService = service;
    }

    /**
     * Only stores the pair and posts no message, so nothing is echoed back through the handler;
     * the next onCreateView overwrites both values from the service.
     */
    public static void update_anion_led_state(int anion, int led) {
        state_anion = anion;
        state_led = led;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation; if the first remote call throws, both static values keep
        // their earlier contents, and if only the second throws, just anion is refreshed.
        try {
            state_anion = this.mChatService.get_anion_state();
            state_led = this.mChatService.get_led_state();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i("setting fragment", " oncreate view " + state_anion + "  : " + state_led);
        View view = inflater.inflate(R.layout.setting_main, container, false);
        this.ledStateView = (ImageView) view.findViewById(R.id.image_state_led);
        this.airStateView = (ImageView) view.findViewById(R.id.image_state_air);
        this.Btn_Led = (ImageButton) view.findViewById(R.id.btn_led);
        this.Btn_Anion = (ImageButton) view.findViewById(R.id.btn_anion);
        this.Btn_Led_State = (ImageButton) view.findViewById(R.id.btn_led_state);
        this.Btn_Anion_State = (ImageButton) view.findViewById(R.id.btn_anion_state);
        this.Btn_Return = (ImageButton) view.findViewById(R.id.return_btn);
        this.Btn_Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return and Quit send the same message, MESSAGE_CHANGE_VIEW to TAB_MAIN, so the
                // handler cannot tell them apart.
                SettingFragement.this.mHandler.obtainMessage(MyBlueMain.MESSAGE_CHANGE_VIEW,
                        MyBlueMain.TAB_MAIN, -1).sendToTarget();
            }
        });
        this.Btn_Quit = (ImageButton) view.findViewById(R.id.btn_exit_setting);
        this.Btn_Quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingFragement.this.mHandler.obtainMessage(MyBlueMain.MESSAGE_CHANGE_VIEW,
                        MyBlueMain.TAB_MAIN, -1).sendToTarget();
            }
        });
        this.Btn_Led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 and 1 flip: with state_led 1 this calls setLedState(0), while a value
                // such as 2 matches neither branch and sends no message.
                if (SettingFragement.state_led == OFF) {
                    SettingFragement.this.setLedState(ON);
                } else if (SettingFragement.state_led == ON) {
                    SettingFragement.this.setLedState(OFF);
                }
            }
        });
        this.Btn_Anion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip as the LED button, so with state_anion 0 one click leads to
                // setAnionState(1).
                if (SettingFragement.state_anion == OFF) {
                    SettingFragement.this.setAnionState(ON);
                } else if (SettingFragement.state_anion == ON) {
                    SettingFragement.this.setAnionState(OFF);
                }
            }
        });
        this.Btn_Anion_State.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingFragement.state_anion == OFF) {
                    SettingFragement.this.setAnionState(ON);
                } else if (SettingFragement.state_anion == ON) {
                    SettingFragement.this.setAnionState(OFF);
                }
            }
        });
        // The touch is always consumed, so the toggle happens here on up or cancel
        this.Btn_Anion_State.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(" ", "Action down");
                        break;
                    // A normal tap delivers DOWN and then UP, so the state flips once per tap
                    // here; for example, with state_anion 0, lifting the finger gives
                    // setAnionState(1) and one message with arg1 1.
                    case MotionEvent.ACTION_UP:
                        if (SettingFragement.state_anion == OFF) {
                            SettingFragement.this.setAnionState(ON);
                        } else if (SettingFragement.state_anion == ON) {
                            SettingFragement.this.setAnionState(OFF);
                        }
                        Log.i(" ", "Action Up");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i(" ", "Action Move");
                        break;
                    // A cancelled gesture flips the value just as a lift does, so the state still
                    // changes even when the touch is taken away.
                    case MotionEvent.ACTION_CANCEL:
                        if (SettingFragement.state_anion == OFF) {
                            SettingFragement.this.setAnionState(ON);
                        } else if (SettingFragement.state_anion == ON) {
                            SettingFragement.this.setAnionState(OFF);
                        }
                        Log.i(" ", "Action cancel");
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.i(" ", "Action Outside");
                        break;
                }
                return true;
            }
        });
        this.Btn_Led_State.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(" ", "Onclick");
                if (SettingFragement.state_led == OFF) {
                    SettingFragement.this.setLedState(ON);
                } else if (SettingFragement.state_led == ON) {
                    SettingFragement.this.setLedState(OFF);
                }
            }
        });
        // Same touch handling as the anion state button, applied to the LED value.
        this.Btn_Led_State.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(" ", "Action down");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (SettingFragement.state_led == OFF) {
                            SettingFragement.this.setLedState(ON);
                        } else if (SettingFragement.state_led == ON) {
                            SettingFragement.this.setLedState(OFF);
                        }
                        Log.i(" ", "Action Up");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i(" ", "Action Move");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (SettingFragement.state_led == OFF) {
                            SettingFragement.this.setLedState(ON);
                        } else if (SettingFragement.state_led == ON) {
                            SettingFragement.this.setLedState(OFF);
                        }
                        Log.i(" ", "Action cancel");
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.i(" ", "Action Outside");
                        break;
                }
                return true;
            }
        });
        return view;
    }

    /**
     * The new value is stored before the message is built, so arg2 carries it; for example, with
     * state_anion 1, setLedState(0) posts arg1 1 and arg2 0.
     */
    void setLedState(int led) {
        state_led = led;
        // Both values always travel together, with anion as arg1 and LED as arg2.
        this.mHandler.obtainMessage(MyBlueMain.MESSAGE_UPDATE_ANION_LED, state_anion, state_led)
                .sendToTarget();
    }

    /**
     * For example, with state_led 1, setAnionState(0) posts arg1 0 and arg2 1.
     */
    void setAnionState(int anion) {
        state_anion = anion;
        // This sends the same message as setLedState, so the receiver always gets the full pair.
        this.mHandler.obtainMessage(MyBlueMain.MESSAGE_UPDATE_ANION_LED, state_anion, state_led)
                .sendToTarget();
    }
}
