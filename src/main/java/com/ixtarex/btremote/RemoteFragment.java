/*
 * Builds a remote-control screen whose buttons send key commands through the send_IR_CMD method of
 * a service, while two buttons post messages to a handler instead. onCreateView inflates the
 * layout, setupChat looks up each button and attaches its listeners, and then, if the service
 * reports a connection, the title texts are restored from shared preferences. Each command button
 * pairs a click listener with a long-click listener, and the two share one int flag for that
 * button. A long press sends KEY_LONG and sets the flag, the click that follows on release sends
 * KEY_LONG_UP and clears it, and a plain tap sends KEY_SHORT_UP. Five buttons also have touch
 * listeners that swap the background of playpads while a finger is down. The handler and the
 * service reach the fragment only through its two-argument constructor.
 */
package com.ixtarex.btremote;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RemoteFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView. setupChat and the title lookup both search it with
	 * findViewById, so it must be assigned before either of them runs.
	 */
	View view;
	/**
	 * Long-press flags, one per command button. A value of -1 means no long press is pending.
	 * KEY_LONG (2) means onLongClick has already sent KEY_LONG, so the release click must send
	 * KEY_LONG_UP. Only the two listeners of the owning button read or write a flag, and Android
	 * delivers those view callbacks on the UI thread.
	 */
	private int state_num_0 = -1;
	private int state_num_1 = -1;
	private int state_num_2 = -1;
	private int state_num_3 = -1;
	private int state_num_4 = -1;
	private int state_num_5 = -1;
	private int state_num_6 = -1;
	private int state_num_7 = -1;
	private int state_num_8 = -1;
	private int state_num_9 = -1;
	private int state_play = -1;
	private int state_vol_inc = -1;
	private int state_vol_dec = -1;
	/**
	 * Belongs to Btn_Former, whose commands carry IR_PREW.
	 */
	private int state_prev = -1;
	private int state_next = -1;
	private int state_power = -1;
	private int state_mute = -1;
	private int state_mode = -1;
	private int state_repeat = -1;
	private int state_eq = -1;
	/**
	 * Belongs to btn_Doc_Dec and btn_Doc_Inc, which send IR_DIR_PREV and IR_DIR_NEXT.
	 */
	private int state_doc_dec = -1;
	private int state_doc_inc = -1;


	/**
	 * Key-event codes, cast to a byte and passed as the second argument of send_IR_CMD. The
	 * listeners in this class send KEY_SHORT_UP for a tap, KEY_LONG when a hold is recognised, and
	 * KEY_LONG_UP when a held button is released.
	 */
	private static final int KEY_DOWN = 0x00;
	private static final int KEY_SHORT_UP = 0x01;
	/**
	 * KEY_LONG is also the value stored in a state_ flag, so any value other than -1 in a flag
	 * marks a pending long press.
	 */
	private static final int KEY_LONG = 0x02;
	private static final int KEY_LONG_ADD = 0x03;
	private static final int KEY_LONG_UP = 0x04;

	
	/**
	 * Button references are filled in by setupChat from the inflated layout, so they stay null
	 * until onCreateView has run.
	 */
	ImageButton btn_Doc_Dec = null;
	ImageButton btn_Doc_Inc = null;
	ImageButton Btn_Num_0 = null;
	ImageButton Btn_Num_1 = null;
	ImageButton Btn_Num_2 = null;
	ImageButton Btn_Num_3 = null;
	ImageButton Btn_Num_4 = null;
	ImageButton Btn_Num_5 = null;
	ImageButton Btn_Num_6 = null;
	ImageButton Btn_Num_7 = null;
	ImageButton Btn_Num_8 = null;
	ImageButton Btn_Num_9 = null;
	ImageButton Btn_Mode = null;
	ImageButton Btn_Back = null;
	ImageButton Btn_Eq = null;
	ImageButton Btn_Play = null;
	ImageButton Btn_Vol_Inc = null;
	ImageButton Btn_Vol_Dec = null;
	ImageButton Btn_Former = null;
	ImageButton Btn_Next = null;
	ImageButton Btn_Power = null;
	ImageButton Btn_Mute = null;
	/**
	 * Exit and Setting post handler messages rather than sending key commands.
	 */
	ImageButton Btn_Exit = null;
	ImageButton Btn_Setting = null;
    /**
     * Container whose background image is swapped by the touch listeners of Play, Vol_Inc,
     * Vol_Dec, Former and Next. This makes the pad show which of those keys is currently held.
     */
    RelativeLayout playpads = null;

	

	/**
	 * Remote interface that carries every key command and the connection state query. Its calls
	 * can throw RemoteException, which each call site catches and prints without retrying.
	 */
	private IBluetoothBackService mChatService = null;
	
	/**
	 * Receives MESSAGE_CHANGE_VIEW from the setting button and MESSAGE_QUIT from the exit button.
	 */
	private Handler mHandler;
	
	/**
	 * Leaves mHandler and mChatService unset. Only the two-argument constructor supplies them.
	 */
	public RemoteFragment() {
	}


	/**
	 * Stores the handler and service given by the caller. The log calls only report whether the
	 * service reference was null, and nothing here rejects a null service.
	 */
	public RemoteFragment(Handler handler, IBluetoothBackService service) {
		if (service == null) {
			android.util.Log.i("", "@@@@@@@@@@@@@@@@@@@");
		}
		this.mHandler = handler;
		this.mChatService = service;
		if (this.mChatService == null) {
			android.util.Log.i("", "remote fragment !!!!!!!!--null");
		}else {
			android.util.Log.i("", "remote fragment !!!!!!!!--no null");
		}
	}

	/**
	 * Inflates back_telecontrol without attaching it; the false argument leaves attaching to the
	 * fragment framework. It then wires all the buttons and, when the service is connected,
	 * restores the titles. The order matters, because setupChat reads from view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.util.Log.i("", "oncreateView!!!!@@@##");
		view = inflater.inflate(R.layout.back_telecontrol, container,
				false);
		// Listeners are attached before the state query, so the buttons are wired whether or not
		// the query succeeds.
		setupChat();
		// With no service, the title refresh is skipped and the layout keeps the title texts it
		// declares.
		if (mChatService != null) {
			try {
				// The title texts are restored only when the service reports STATE_CONNECTED.
				// getState is a remote call, so it can throw the RemoteException caught below.
				if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
					// Reads the saved title texts from the app-private blue_text preferences file.
					SharedPreferences mPreferences = getActivity()
							.getSharedPreferences("blue_text", Context.MODE_PRIVATE);
					String text1 = mPreferences.getString("text1", "");
					String text2 = mPreferences.getString("text2", "");
					// The stored int goes straight to setVisibility, so it has to be one of
					// View.VISIBLE, INVISIBLE or GONE. When the key is missing, the second title
					// is hidden by the GONE default.
					int visi = mPreferences.getInt("text2_visiable", View.GONE);
					TextView ltextView = (TextView) view
							.findViewById(R.id.text_title);
					ltextView.setText(text1);
					ltextView = (TextView) view.findViewById(R.id.text_title_2);
					ltextView.setText(text2);

					// Only the second title receives the stored visibility. The first title keeps
					// the visibility set in the layout.
					ltextView.setVisibility(visi);
				}
			} catch (RemoteException e) {
				
				// If the state query fails, the titles stay as inflated and the view is still
				// returned, so the screen shows without the restored texts.
				e.printStackTrace();
			}
		}
		return view;
	}

    /**
     * Looks up every control in view and registers its listeners, so each press is handled
     * entirely inside these anonymous classes. The command buttons rely on how Android handles a
     * gesture. onLongClick returns false, which leaves the gesture unconsumed, so Android still
     * calls onClick when the finger lifts. onClick then decides from the button's flag whether
     * this was a tap or the end of a hold.
     */
    private void setupChat() {
		playpads = (RelativeLayout) view.findViewById(R.id.playpads);

    	// The previous-direction button sends IR_DIR_PREV and keeps its hold state in
    	// state_doc_dec.
    	btn_Doc_Dec = (ImageButton) view.findViewById(R.id.btn_doc_dec);
    	btn_Doc_Dec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				// A quick tap finds state_doc_dec at -1 and sends IR_DIR_PREV with KEY_SHORT_UP
				// (1). A held press first runs onLongClick, which sends KEY_LONG (2) and sets the
				// flag to 2. On release this method takes the else branch, sends KEY_LONG_UP (4)
				// and puts the flag back to -1.
				if (state_doc_dec == -1) {
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_PREV,
								(byte) KEY_SHORT_UP);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_PREV, (byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// The reset comes after the try, so the flag clears even when the send throws,
					// and the next tap is again treated as short.
					state_doc_dec = -1;
				}
			}
		});
    	btn_Doc_Dec.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				// The flag is set before the send, so even if the send throws, the release still
				// takes the long-release path.
				state_doc_dec = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_PREV, (byte) KEY_LONG);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Returning false does not consume the press. Android then still calls onClick on
				// release, and that call delivers the matching KEY_LONG_UP.
				return false;
			}
		});

    	// Mirror of the previous-direction button, but it sends IR_DIR_NEXT and uses
    	// state_doc_inc.
    	btn_Doc_Inc = (ImageButton) view.findViewById(R.id.btn_doc_inc);
    	btn_Doc_Inc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if (state_doc_inc == -1) {
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_NEXT,
								(byte) KEY_SHORT_UP);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_NEXT, (byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					state_doc_inc = -1;
				}
			}
		});
    	btn_Doc_Inc.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_doc_inc = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_DIR_NEXT, (byte) KEY_LONG);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

	// Digit n sends IR_n. Every digit follows the same short/long pattern as the buttons above.
	Btn_Num_0 = (ImageButton)view.findViewById(R.id.num_0_btn);
        Btn_Num_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				// Each digit has its own flag. A long press on one digit therefore never changes
				// which code another digit sends on release.
				if (state_num_0==-1)
				{
					try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_0,(byte)KEY_SHORT_UP);				
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
		         }
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_0,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_0=-1;
				}
			}
		});
        Btn_Num_0.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				// Marks digit 0 as held, so its next click ends the hold instead of sending a
				// short press.
				state_num_0 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_0,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        // From here through Btn_Num_9, only the IR_ constant and the state_num_ flag change from
        // one digit to the next.
        Btn_Num_1= (ImageButton)view.findViewById(R.id.num_1_btn);
        Btn_Num_1.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if (state_num_1==-1)
				{
					try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_1,(byte)KEY_SHORT_UP);	
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
		         }
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_1,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_1 = -1;
				}
			}
		});
        Btn_Num_1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_1 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_1,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
       
        Btn_Num_2= (ImageButton)view.findViewById(R.id.num_2_btn);
        Btn_Num_2.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if (state_num_2 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_2,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				}
        else{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_2,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_2 = -1;
        }
			}
		});
        Btn_Num_2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_2 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_2,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
       
        Btn_Num_3= (ImageButton)view.findViewById(R.id.num_3_btn);
        Btn_Num_3.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_3 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_3,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_3,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_3 = -1;
				}
			}
		});
        Btn_Num_3.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_3 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_3,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        Btn_Num_4= (ImageButton)view.findViewById(R.id.num_4_btn);
        Btn_Num_4.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_4 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_4,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_4,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					state_num_4 = -1;
				}
			}
		});
        Btn_Num_4.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_4 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_4,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
       
        Btn_Num_5= (ImageButton)view.findViewById(R.id.num_5_btn);
        Btn_Num_5.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_5 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_5,(byte)KEY_SHORT_UP);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_5,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_5 = -1;
				}
			}
		});
        Btn_Num_5.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_5 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_5,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
      
        Btn_Num_6= (ImageButton)view.findViewById(R.id.num_6_btn);
        Btn_Num_6.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_6 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_6,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_6,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_6 = -1;
				}
			}
		});
        Btn_Num_6.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_6 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_6,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        Btn_Num_7= (ImageButton)view.findViewById(R.id.num_7_btn);
        Btn_Num_7.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_7 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_7,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_7,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_7 = -1;
				}
			}
		});
        Btn_Num_7.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_7 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_7,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
      
        Btn_Num_8= (ImageButton)view.findViewById(R.id.num_8_btn);
        Btn_Num_8.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_8 == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_8,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_8,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_8 = -1;
				}
			}
		});
        Btn_Num_8.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_8 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_8,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
      
        // Last keypad digit. Flags state_num_0 through state_num_9 map one-to-one to IR_0 through
        // IR_9.
        Btn_Num_9= (ImageButton)view.findViewById(R.id.num_9_btn);
        Btn_Num_9.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_num_9==-1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_9,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_9,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_num_9 = -1;
				}
			}
		});
        Btn_Num_9.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_num_9 = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_9,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        // Back sends IR_REPEAT, so its long press is tracked in state_repeat.
        Btn_Back = (ImageButton)view.findViewById(R.id.btn_back);
        Btn_Back.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_repeat == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_REPEAT,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_REPEAT,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					// The reset runs after the send attempt, just as for the digits, so a failed
					// send cannot leave Back stuck in the held state.
					state_repeat = -1;
				}
			}
		});
        Btn_Back.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_repeat = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_REPEAT,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
       
        // Play is the first of five buttons that have a touch listener as well as click and
        // long-click listeners.
        Btn_Play = (ImageButton)view.findViewById(R.id.playbtn);
        // This listener only changes visuals. ACTION_DOWN shows background5 on playpads, and
        // ACTION_UP or ACTION_CANCEL restores background0. Other actions, such as moves, leave the
        // current background in place.
        Btn_Play.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					android.util.Log.i(" ", "ACTION_DOWN!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background5);
					break;
				case MotionEvent.ACTION_UP:
					android.util.Log.i(" ", "ACTION_UP!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				case MotionEvent.ACTION_CANCEL:
					android.util.Log.i(" ", "ACTION_CANCEL!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				default:
					break;
				}
				// Returning false passes the event on to the view's own handling. That handling is
				// what triggers the click and long-click listeners below; returning true would
				// stop Play from sending any command.
				return false;
			}
		});
        Btn_Play.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_play == -1)
				{		
				try {

					// When no service was supplied, a short Play press sends nothing.
					if(mChatService != null)
					{
						mChatService.send_IR_CMD(BtRemoteFunction.IR_PLAY_PAUSE,(byte)KEY_SHORT_UP);
					}
			
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_PLAY_PAUSE,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_play = -1;
				}
			}
		});
        Btn_Play.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				// Records the hold before sending, so the release click sends KEY_LONG_UP for
				// IR_PLAY_PAUSE.
				state_play = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_PLAY_PAUSE,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        // Pressing Vol+ shows background1 on ACTION_DOWN. Holding past the long-press timeout
        // sends IR_VOL_UP with KEY_LONG. Lifting restores background0 in the touch listener, and
        // the click listener then sends IR_VOL_UP with KEY_LONG_UP.
        Btn_Vol_Inc = (ImageButton)view.findViewById(R.id.btn_vol_inc);
        Btn_Vol_Inc.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					android.util.Log.i(" ", "ACTION_DOWN!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background1);
					break;
				case MotionEvent.ACTION_UP:
					android.util.Log.i(" ", "ACTION_UP!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				case MotionEvent.ACTION_CANCEL:
					android.util.Log.i(" ", "ACTION_CANCEL!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				default:
					break;
				}
				// As with Play, false keeps the click and long-click handling below active.
				return false;
			}
		});
        Btn_Vol_Inc.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_vol_inc == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_UP,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_UP,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_vol_inc = -1;
				}
			}
		});
        Btn_Vol_Inc.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_vol_inc = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_UP,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        
        // Volume-down uses background4 while pressed and sends IR_VOL_DN, tracked in
        // state_vol_dec.
        Btn_Vol_Dec = (ImageButton)view.findViewById(R.id.btn_vol_dec);
        Btn_Vol_Dec.setOnTouchListener(new View.OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					android.util.Log.i(" ", "ACTION_DOWN!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background4);
					break;
				case MotionEvent.ACTION_UP:
					android.util.Log.i(" ", "ACTION_UP!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				case MotionEvent.ACTION_CANCEL:
					android.util.Log.i(" ", "ACTION_CANCEL!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				default:
					break;
				}
				return false;
			}
		});
        Btn_Vol_Dec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_vol_dec== -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_DN,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_DN,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					// Clearing the flag makes the next tap on Vol- send KEY_SHORT_UP again.
					state_vol_dec = -1;
				}
			}
		});
        Btn_Vol_Dec.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_vol_dec = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_VOL_DN,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});

        // Former uses background2 while pressed and sends IR_PREW, tracked in state_prev.
        Btn_Former = (ImageButton)view.findViewById(R.id.btn_former);
        Btn_Former.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				// Logs the action code of every event, moves included, before the switch picks out
				// down, up and cancel.
				android.util.Log.i(" ", "ACTION_!!!!!!!!!!!!!!!!" + action);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					android.util.Log.i(" ", "ACTION_DOWN!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background2);
					break;
				case MotionEvent.ACTION_UP:
					android.util.Log.i(" ", "ACTION_UP!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				case MotionEvent.ACTION_CANCEL:
					android.util.Log.i(" ", "ACTION_CANCEL!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				default:
					break;
				}
				return false;
			}
		});
        Btn_Former.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_prev == -1)
				{
				try {
				
					mChatService.send_IR_CMD(BtRemoteFunction.IR_PREW,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_PREW,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_prev = -1;
				}
			}
		});
        Btn_Former.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_prev = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_PREW,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        // Next uses background3 while pressed and sends IR_NEXT, tracked in state_next.
        Btn_Next = (ImageButton)view.findViewById(R.id.btn_next);
        Btn_Next.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					android.util.Log.i(" ", "ACTION_DOWN!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background3);
					break;
				case MotionEvent.ACTION_UP:
					android.util.Log.i(" ", "ACTION_UP!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				case MotionEvent.ACTION_CANCEL:
					android.util.Log.i(" ", "ACTION_CANCEL!!!!!!!!!!!!!!!!");
					playpads.setBackgroundResource(R.drawable.background0);
					break;
				default:
					break;
				}
				// Returning false keeps the Next click and long-click listeners reachable.
				return false;
			}
		});
        Btn_Next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_next == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_NEXT,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_NEXT,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_next = -1;
				}
			}
		});
        Btn_Next.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_next = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_NEXT,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        // Power has no touch listener, so pressing it leaves the playpads background unchanged.
        Btn_Power = (ImageButton)view.findViewById(R.id.btn_power);
        Btn_Power.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_power == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_POWER,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_POWER,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					// A held Power press ends here with KEY_LONG_UP, after which the button is
					// back to tap mode.
					state_power = -1;
				}
			}
		});
        Btn_Power.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_power = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_POWER,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        // Mode, Eq and Mute repeat the tap and hold scheme with IR_MODE, IR_EQ and IR_MUTE and
        // their own flags.
        Btn_Mode = (ImageButton)view.findViewById(R.id.btn_mode);
        Btn_Mode.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_mode == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_MODE,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_MODE,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_mode = -1;
				}
			}
		});
        Btn_Mode.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				// Marks Mode as held, so the release sends IR_MODE with KEY_LONG_UP.
				state_mode = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_MODE,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        Btn_Eq = (ImageButton)view.findViewById(R.id.btn_eq);
        Btn_Eq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_eq == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_EQ,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try{
					mChatService.send_IR_CMD(BtRemoteFunction.IR_EQ,(byte)KEY_LONG_UP);
					}
					catch (RemoteException e) {
						
						e.printStackTrace();
					}
					state_eq = -1;
				}
			}
		});
        Btn_Eq.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				// Marks Eq as held, so the release sends IR_EQ with KEY_LONG_UP.
				state_eq = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_EQ,(byte)KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});
        Btn_Mute = (ImageButton)view.findViewById(R.id.btn_mute);
        Btn_Mute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.util.Log.i("", "onclick");
				if(state_mute == -1)
				{
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_MUTE,(byte)KEY_SHORT_UP);
					
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}}
				else
				{
					try {
						mChatService.send_IR_CMD(BtRemoteFunction.IR_MUTE,
								(byte) KEY_LONG_UP);
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					// Resetting state_mute after a held press makes the next Mute tap send
					// KEY_SHORT_UP.
					state_mute = -1;
				}
			}
		});
        Btn_Mute.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				android.util.Log.i("", "on long click");
				state_mute = KEY_LONG;
				try {
					mChatService.send_IR_CMD(BtRemoteFunction.IR_MUTE,(byte) KEY_LONG);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				return false;
			}
		});

        // Setting and Exit send no key command and have no long-press listener. They only hand
        // control to whoever owns mHandler.
        Btn_Setting = (ImageButton)view.findViewById(R.id.btn_setting);
        Btn_Setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts MESSAGE_CHANGE_VIEW with arg1 3 and arg2 -1. The code that owns mHandler
				// decides what those values mean.
				mHandler.obtainMessage(MyBlueMain.MESSAGE_CHANGE_VIEW, 3, -1)
				.sendToTarget();
				
			}
		});
       
        // The exit button is looked up the same way as the others, from the btn_quit id in the
        // inflated layout.
        Btn_Exit = (ImageButton)view.findViewById(R.id.btn_quit);
        Btn_Exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts MESSAGE_QUIT with no arguments, for the handler's owner to act on.
				mHandler.obtainMessage(MyBlueMain.MESSAGE_QUIT)
				.sendToTarget();
			}
		});
	}

 
}
