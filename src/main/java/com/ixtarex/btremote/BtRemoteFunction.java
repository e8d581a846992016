/*
 * Implements the phone side of a framed byte protocol with a remote audio unit, using a
 * BluetoothChatService both to send bytes and as the Android context for audio, resources,
 * broadcasts and preferences. Outgoing frames are built in reusable buffers as 0xff, 0x55, a
 * length byte, a command byte, a payload and a checksum equal to the negated sum from the length
 * byte on, then passed to the service's write. Incoming reads go through progressRevBuf, which
 * splits them into frames and dispatches on the command byte. The handlers decode display text or
 * state, broadcast it as intents and save it in the "blue_text" preferences. startCheckDevice
 * starts a Handler loop that resends the challenge every two seconds until checkSupportDevice
 * accepts a reply or the retry limit marks the device unsupported. While the unit reports
 * Bluetooth mode, the mute and volume keys act on the phone's music stream instead of being sent.
 */
package com.ixtarex.btremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Random;

public class BtRemoteFunction {
	/**
	 * Used both to write frames and as the context. The constructor dereferences it without a
	 * check, while the send paths test it for null before writing.
	 */
	private BluetoothChatService mService = null;
	/**
	 * The 13-byte challenge frame. checkSupportDevice derives the expected reply from bytes 4..11
	 * of this same array, so those bytes must not change between sending and checking.
	 */
	private byte[] init_buf;
	/**
	 * Reused on every call, so each send overwrites the previous frame's contents.
	 */
	private byte[] ir_buf;
	private byte[] anion_led_buf;
	private byte[] deal_ui_buf;
	/**
	 * Request codes are even and each reply code is the request plus one. progressRevBuf
	 * dispatches on the reply codes, plus BT_SET_STATE.
	 */
	public static final byte PHONE_ENCRYPTION_CMD = 0x00;
	public static final byte RET_PHONE_ENCRYPTION_CMD = 0x01;
	public static final byte BT_IR_CMD = 0x02;
	public static final byte RET_BT_IR_CMD = 0x03;
	public static final byte BT_SET_STATE = 0x04;
	public static final byte RET_BT_SET_STATE = 0x05;
	public static final byte PHONE_SET_CTRL = 0x06;
	public static final byte RET_PHONE_SET_CTRL = 0x07;	
	public static final byte BT_DISP_CMD = 0x08;
	public static final byte RET_BT_DISP_CMD = 0x09;
	public static final byte BT_DISP_UNICODE = 0x0a;
	public static final byte RET_BT_DISP_UNICODE = 0x0b;
	public static final byte BT_DISP_GBK = 0x0c;
	public static final byte RET_BT_DISP_GBK = 0x0d;
	public static final byte BT_DISP_CMD_1 = 0x0e;
	public static final byte RET_BT_DISP_CMD_1 = 0x0f;
	public static final byte BT_DISP_CMD_2 = 0x10;
	public static final byte RET_BT_DISP_CMD_2 = 0x11;
	public static final byte BT_DISP_UNICODE_1 = 0x12;
	public static final byte RET_BT_DISP_UNICODE_1 = 0x13;
	public static final byte BT_DISP_UNICODE_2 = 0x14;
	public static final byte RET_BT_DISP_UNICODE_2 = 0x15;
	public static final byte BT_DISP_GBK_1 = 0x16;
	public static final byte RET_BT_DISP_GBK_1 = 0x17;
	public static final byte BT_DISP_GBK_2 = 0x18;
	public static final byte RET_BT_DISP_GBK_2 = 0x19;	
	public static final byte BT_SRC_CMD = 0x1c;
	public static final byte RET_BT_SRC_CMD = 0x1d;		
	public static final byte BT_DISP_SRC = 0x1e;
	public static final byte RET_BT_DISP_SRC = 0x1f;
	public static final byte BT_DISP_MSG_SYNC = 0x20;
	public static final byte RET_BT_DISP_MSG_SYNC = 0x21;
	public static final byte BT_DISP_MSG_CHG = 0x22;
	public static final byte RET_BT_DISP_MSG_CHG = 0x23;
	
	
	public static final byte PHONE_CMD = 0x1a;
	public static final byte RET_PHONE_CMD = 0x1b;
	
	
	
	public static final byte RET_PHONE_DEAL_UI = 0x27;
	public static final byte PHONE_DEAL_UI = 0x26;
	public static final byte RET_PHONE_SET_MODE_REQ = 0x25;
	public static final byte PHONE_SET_MODE_REQ = 0x24;	
	
	
	
	
	
	
	/**
	 * Sub-codes read from byte 5 of a RET_BT_DISP_SRC frame. get_disp_src turns each one into
	 * display text, reading any values from byte 6 onward.
	 */
	public static final byte DISP_SRC_BT_STATE = 0x01;
	public static final byte DISP_SRC_MODE_AV = 0x02;
	public static final byte DISP_SRC_VOL = 0x03;
	public static final byte DISP_SRC_AIR = 0x04;
	public static final byte DISP_SRC_LED = 0x05;
	public static final byte DISP_SRC_ONLY_ONE_FOLDER = 0x06;
	public static final byte DISP_SRC_FOLDER_NUMBER = 0x07;
	public static final byte DISP_SRC_MUTE = 0x08; 
	public static final byte DISP_SRC_NEXT = 0x09;
	public static final byte DISP_SRC_PREV = 0x0a;
	public static final byte DISP_SRC_PLAY_STATE = 0x0b;
	public static final byte DISP_SRC_FM_PREQ_CH = 0x0c;
	public static final byte DISP_SRC_MUSIC_NUM = 0x0d;
	public static final byte DISP_SRC_MUSIC_MAX_NUM = 0x0e;
	public static final byte DISP_SRC_EQ = 0x0f;	
	public static final byte DISP_SRC_PLAY_MODE = 0x10;
	public static final byte DISP_SRC_POWER_OFF = 0x11;
	public static final byte DISP_SRC_POWER_IDLE = 0x12;
	public static final byte DISP_SRC_POWER_ON = 0x13;
	public static final byte DISP_SRC_CLEAR = 0x14;
	public static final byte DISP_SRC_BT_MODE = 0x15;
	public static final byte DISP_SRC_FM_MODE = 0x16;
	public static final byte DISP_SRC_USB_MODE = 0x17;
	public static final byte DISP_SRC_SD_MODE = 0x18;
	public static final byte DISP_SRC_MUSIC_TM = 0x19;
	public static final byte DISP_SRC_NO_DISC = 0x1a;
	public static final byte DISP_SRC_ADD_DISC = 0x1b;
	
	/**
	 * Compared with bt_state, which getBtMode copies from byte 4 of a RET_BT_SRC_CMD frame. Only
	 * MODE_BT changes how sendIRCmd routes keys.
	 */
	public static final int MODE_RADIO =  1;
	public static final int MODE_MUSIC =  2;
	public static final int MODE_BT = 3;
	public static final int MODE_AVIN = 4;
	
	/**
	 * Key codes placed in byte 4 of an IR frame. sendIRCmd accepts any code from 0 to 53, a wider
	 * range than these constants cover.
	 */
	public static final byte IR_POWER = 0x00;
	public static final byte IR_STOP = 0x01;
	public static final byte IR_MUTE = 0x02;
	public static final byte IR_MODE = 0x03;
	public static final byte IR_REPEAT = 0x04;
	public static final byte IR_EQ = 0x05;
	public static final byte IR_PREW = 0x06;
	public static final byte IR_NEXT = 0x07;
	public static final byte IR_PLAY_PAUSE = 0x08;
	public static final byte IR_VOL_DN = 0x09;
	public static final byte IR_VOL_UP = 0x0a;
	public static final byte IR_0 = 0x0b;
	public static final byte IR_1 = 0x0c;
	public static final byte IR_2 = 0x0d;
	public static final byte IR_3 = 0x0e;
	public static final byte IR_4 = 0x0f;
	public static final byte IR_5 = 0x10;
	public static final byte IR_6 = 0x11;
	public static final byte IR_7 = 0x12;
	public static final byte IR_8 = 0x13;
	public static final byte IR_9 = 0x14;
	public static final byte IR_DIR_PREV = 0x15;
	public static final byte IR_DIR_NEXT = 0x16;
	private static final int CHECK_NOW = 1;
	/**
	 * The message code for initHandler's retry tick during the device check.
	 */
	private static final int REFRESH = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_UNSUPPORT = 2;
	public static final int STATE_UNINITIALIZE = 0;
	/**
	 * The result of the device check. STATE_UNINITIALIZE keeps the retry loop running,
	 * checkSupportDevice sets STATE_INITIALIZED, and checkIfDeviceIsSupported sets STATE_UNSUPPORT
	 * after more than 10 sends.
	 */
	public int state = STATE_UNINITIALIZE;
	/**
	 * The number of challenges sent since startCheckDevice last reset it.
	 */
	private int count = 0;
	/**
	 * The last mode the unit reported. It stays 0, matching no MODE_ constant, until a
	 * RET_BT_SRC_CMD frame arrives.
	 */
	private int bt_state = 0;

	/**
	 * The two display lines. They are kept across frames, so each RET_BT_DISP_SRC broadcast
	 * carries both lines even when the frame changed only one.
	 */
	String text1 = "";
	String text2 = "";
	/**
	 * The last anion and LED values stored by checkCtlState.
	 */
	int state_anion = 0;
	int state_led = 0;

	/**
	 * This handler and initHandler use the no-argument Handler constructor, so they bind to the
	 * Looper of the thread that builds this object, and that thread must have one.
	 */
	private Handler mMuteHandler = new Handler();
	/**
	 * Posted by getBtMode 2 s after the unit reports Bluetooth mode, to unmute the music stream.
	 */
	private MuteRunable muteRunable = new MuteRunable();
	
	private AudioManager mAudioManager;
	int maxvoi;
	/**
	 * curvol is refreshed before IR_MODE and before each previous, next and volume key in
	 * Bluetooth mode. mute_vol holds the volume read just before a mute.
	 */
	int curvol;
	int mute_vol;
    /**
     * Fills only the fixed parts of the challenge frame, sizes the other buffers and reads the
     * music stream's maximum and current volume. mService must already be a working context here.
     */
    public BtRemoteFunction(BluetoothChatService mService) {
    	this.mService = mService;
		init_buf = new byte[13];
		ir_buf = new byte[7];
		anion_led_buf = new byte[7];
		deal_ui_buf = new byte[6];
		Random ran = new Random();
		init_buf[0] = (byte)0xff;
		init_buf[1] = (byte)0x55;
		init_buf[2] = (byte)0x09;
		init_buf[3] = PHONE_ENCRYPTION_CMD;
		init_buf[12] = 0x00;
		// checksum: negated sum of bytes 2..11
		for(int i = 2; i < 12; i++)
		{
			// Byte arithmetic wraps, so the stored value is the negated sum modulo 256.
			init_buf[12] -= init_buf[i];
		}
		mAudioManager = (AudioManager) mService.getSystemService(Activity.AUDIO_SERVICE);
		maxvoi = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mute_vol = curvol;
	}	

    /**
     * Builds a PHONE_DEAL_UI frame and writes it only when state is 0 or 1. Other values still
     * overwrite the buffer but send nothing. Checksum example: state 1 gives 3 + 0x26 + 1 = 42,
     * stored as -42, which is 0xD6.
     */
    public void send_deal_ui(byte state)
    {
    	deal_ui_buf[0] = (byte) 0xff;
    	deal_ui_buf[1] = (byte) 0x55;
    	deal_ui_buf[2] = (byte) 0x03;    	
    	deal_ui_buf[3] = PHONE_DEAL_UI;
    	deal_ui_buf[4] = state;    	 
    	deal_ui_buf[5] = (byte) (0 - deal_ui_buf[4] - deal_ui_buf[3] - deal_ui_buf[2]);
		if(mService != null && (state == 0x00 || state == 0x01))
		{
			mService.write(deal_ui_buf);		
		}
    	
    }
    /**
     * Builds the IR frame, then either sends it or hands the key to process_bt_state_cmd,
     * depending on the unit's last reported mode. Codes outside 0..53 are ignored completely.
     */
    public void sendIRCmd(byte cmd, byte key)
    {
    	if(cmd >= 0 && cmd < 54){
    		ir_buf[0] = (byte)0xff;
    		ir_buf[1] = (byte)0x55;
    		ir_buf[2] = (byte)0x03;
    		ir_buf[3] = BT_IR_CMD;
    		ir_buf[4] = cmd;
    		ir_buf[5] = key;
    		// Checksum example: IR_VOL_UP (0x0a) with key 0 gives 3 + 2 + 10 + 0 = 15, stored as
    		// -15, which is 0xF1.
    		ir_buf[6] = (byte) (0 - ir_buf[5] - ir_buf[4] - ir_buf[3] - ir_buf[2]);
    		// Samples the volume before the unit changes mode.
    		if(cmd == IR_MODE)
    			curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		// In Bluetooth mode the phone is the audio source, so most keys are handled on the
    		// phone rather than by the unit.
    		if(bt_state == MODE_BT)
    		{
    			// process_bt_state_cmd has empty cases for these two keys, so each one is written
    			// exactly once here.
    			if(cmd == IR_MODE || cmd == IR_POWER){    		
    				if(mService != null)
    				{
    					mService.write(ir_buf); 
    				}
    			}
    			process_bt_state_cmd(cmd);
    		}
    		else
    		{
    			// In any other mode, every key in range is sent to the unit unchanged.
    			if(mService != null)
    			{
    				mService.write(ir_buf);
    				Log.i("", " " + ir_buf[0] + " " + ir_buf[1] + " " + ir_buf[2] + " " + ir_buf[3] + " " + ir_buf[4] + " " + ir_buf[5] + " " + ir_buf[6]);
    			}
        	}
    	}    	
    }
    
    /**
     * Toggles the mute without a broadcast. A nonzero volume is saved to mute_vol and the stream
     * is muted, while a zero volume counts as muted and the stream is unmuted.
     */
    public void setBlueMute()
    {
    	Log.i("", "setBlueMute!!!!!!!!!!!!!!!!!!!!!");
    	if(mAudioManager != null)
    	{
    		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0)
    		{
    			mute_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    		}
    		else
    		{
    			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    		}
    	}
    }
    
    public void setBlueUnMute()
    {
    	if(mAudioManager != null){
    		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    	}
    }
    
    /**
     * Acts on a key in Bluetooth mode. Previous, next and play/pause are forwarded, while mute and
     * volume change the phone's music stream and broadcast the result. Keys with an empty case, or
     * with no case at all, are neither sent nor acted on.
     */
    private void process_bt_state_cmd(byte cmd)
    {
    	switch(cmd)
    	{
	    	case IR_POWER:	    		
	    		break;
	    	case IR_STOP:
	    		break;
	    	case IR_MUTE:
	    		// A zero volume is treated as muted, so this key toggles. It either mutes and
	    		// broadcasts true, or unmutes and broadcasts false, on
	    		// "com.btremote.disp_bt_mute".
	    		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0)
	    		{
	    			mute_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	    			Intent intent = new Intent();
	        		intent.setAction("com.btremote.disp_bt_mute");
    				intent.putExtra("mute", true);
    				mService.sendBroadcast(intent);
	    		}
	    		else
	    		{
	    			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	    			Intent intent = new Intent();
	        		intent.setAction("com.btremote.disp_bt_mute");
    				intent.putExtra("mute", false);
    				mService.sendBroadcast(intent);
	    		}
	    		break;
	    	case IR_MODE:
	    		break;
	    	case IR_REPEAT:
	    		break;
	    	case IR_EQ:
	    		break;
	    	case IR_PREW:
	    		// Unmutes first when the stream reads zero, so skipping a track also brings the
	    		// sound back. Only then is the frame forwarded.
	    		curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(curvol == 0){
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
	    		if(mService != null)
	    			mService.write(ir_buf);
	    		break;
	    	case IR_NEXT:
	    		curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(curvol == 0){
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
	    		if(mService != null)
	    			mService.write(ir_buf);        		
	    		break;
	    	case IR_PLAY_PAUSE:
	    		// Play/pause is forwarded with no local audio change.
	    		if(mService != null)
	    			mService.write(ir_buf);
	    		break;
	    	case IR_VOL_DN:
	    		curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(curvol == 0){
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
        		// Moves the phone's own volume one step with no UI flags, after clearing a mute,
        		// then broadcasts the new level.
        		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);    		
        		Intent intent = new Intent();
        		intent.setAction("com.btremote.disp_bt_volume");
				intent.putExtra("volume", mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				mService.sendBroadcast(intent);
        		break;
	    	case IR_VOL_UP:
	    		curvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(curvol == 0){
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
        		// Mirrors the volume-down case in the raising direction.
        		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        		Intent intent1 = new Intent();
        		intent1.setAction("com.btremote.disp_bt_volume");
				intent1.putExtra("volume", mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				mService.sendBroadcast(intent1);
        		break;
	    	case IR_DIR_PREV:
	    		break;
	    	case IR_DIR_NEXT:
	    		break;
    	}    	
    }

    /**
     * Command byte 0x06 is PHONE_SET_CTRL. The unit reports its anion/LED state as a
     * BT_SET_STATE (0x04) frame and answers this one with RET_PHONE_SET_CTRL (0x07);
     * progressRevBuf routes both to checkCtlState.
     */
    public void updateAnionLed(byte state_anion, byte state_led)
    {
    	Log.i("", "update anion led state " + state_anion + "   " + state_led);
    	anion_led_buf[0] = (byte)0xff;
		anion_led_buf[1] = (byte)0x55;
		anion_led_buf[2] = (byte)0x03;
		anion_led_buf[3] = PHONE_SET_CTRL;
		anion_led_buf[4] = state_anion;
		anion_led_buf[5] = state_led;
    	// Checksum example: anion 1 and LED 0 give 3 + 6 + 1 + 0 = 10, stored as 0xF6.
    	anion_led_buf[6] = (byte) (0 - anion_led_buf[5] - anion_led_buf[4] - anion_led_buf[3] - anion_led_buf[2]);
		if(mService != null)
			mService.write(anion_led_buf);
    }

    /**
     * Sends the identical challenge each time. It is called once per retry tick from
     * checkIfDeviceIsSupported.
     */
    public void sendEncryptionCmd()
    {
		if(mService != null)
			mService.write(init_buf);
    }

    /**
     * Accepts a reply only when the byte count is exactly 13 and bytes 4..11 each equal a fixed
     * constant plus two bytes of init_buf, with byte wrap. On a match the retry loop stops at its
     * next tick. A mismatch changes nothing, and because progressRevBuf passes the remaining count
     * rather than the frame length, the reply must be the last frame in the read.
     */
    public void checkSupportDevice(byte[] buff, int bytes)
    {
    	if(buff != null && bytes == 13 && buff[4] == (byte)(init_buf[4] + init_buf[6] + 0x12) && buff[5] == (byte)(init_buf[5] + init_buf[7] + 0x18) && buff[6] == (byte)(0x55 + init_buf[11] + init_buf[6]) && buff[7] == (byte)(0x32 + init_buf[11] + init_buf[7]) && buff[8] == (byte)(0x29 + init_buf[10] + init_buf[11]) && buff[9] == (byte)(0x95 + init_buf[11] + init_buf[8]) && buff[10] == (byte)(0x76 + init_buf[9] + init_buf[8]) && buff[11] == (byte)(0x67 + init_buf[9] + init_buf[8]))
    	{
    		state = STATE_INITIALIZED;
    		Log.i("", "Support!@&^&^%%%%%%%%%%%");
    	}
    }

    /**
     * Walks the frames packed into one read. Each frame spans buf[2] + 4 bytes, and each full
     * frame is dispatched while it sits at the front of buf.
     */
    public void progressRevBuf(byte[] buf, int bytes)
    {
    	if(buf == null || buf.length < 3) return;
    	// Stops a count larger than the array from driving reads past its end.
    	if(bytes > buf.length) bytes = buf.length;
    	// A remainder of 4 bytes or fewer is never dispatched.
    	while(bytes > 4)
    	{
        	// The length byte is signed, so a length of 0x80 or more reads as negative and stops
        	// parsing.
        	if(buf[2] < 0) return;
        	// The frame needs two marker bytes, the length byte, buf[2] bytes of command and
        	// payload, and the checksum. For example, buf[2] = 3 needs 7 bytes.
        	if(bytes >= buf[2] + 4)
        	{
        		// Handlers receive the whole remaining buffer starting at this frame, together
        		// with the remaining count.
        		switch(buf[3])
        		{
	        		case RET_PHONE_ENCRYPTION_CMD:
	        			checkSupportDevice(buf, bytes);
	        			break;
	        		case RET_BT_IR_CMD:
	        			break;
	        		case RET_BT_SET_STATE:
	        			break;
	        		case BT_SET_STATE:
	        		case RET_PHONE_SET_CTRL:
	        			checkCtlState(buf, bytes);
	        			break;
	        		case RET_BT_DISP_CMD:
	        			getBtRetState(buf, bytes);
	        			break;
	        		case RET_BT_DISP_UNICODE:
	        			getUnicode(buf, bytes);
	        			break;
	        		case RET_BT_DISP_GBK:
	        			getGBK(buf, bytes);
	        			break;        		
	        		case RET_BT_DISP_CMD_1:
	        			getBtRetState_1(buf, bytes);
	        			break;
	        		case RET_BT_DISP_CMD_2:
	        			getBtRetState_2(buf, bytes);
	        			break;
	        		case RET_BT_DISP_UNICODE_1:
	        			getUnicode_1(buf, bytes);
	        			break;
	        		case RET_BT_DISP_UNICODE_2:
	        			getUnicode_2(buf, bytes);
	        			break;
	        		case RET_BT_DISP_GBK_1:
	        			getGBK_1(buf, bytes);
	        			break;
	        		case RET_BT_DISP_GBK_2:
	        			getGBK_2(buf, bytes);
	        			break;	        		
	        		case RET_PHONE_CMD:
	        			
	        			break;        		
	        		case RET_BT_SRC_CMD:
	        			getBtMode(buf, bytes);
	        			break;
	        		case RET_BT_DISP_SRC:
	        			get_disp_src(buf, bytes);
	        			break;
	        		case RET_BT_DISP_MSG_SYNC:
	        			
	        			break;
	        		case RET_BT_DISP_MSG_CHG:
	        			
	        			break;
        		}
        	}    	
        	// The marker is tested only after dispatch, so handlers test buf[1] themselves. A
        	// frame without it ends parsing.
        	if(buf[1] != 0x55) return;
        	// drop the handled packet and continue with the remaining bytes
        	bytes = bytes - buf[2] - 4;
        	byte[] temp;
        	// Copies the rest only when another frame can follow. For example, 14 bytes holding
        	// two 7-byte frames leave 7, so bytes 7..13 become the new buf. An incomplete frame
        	// drives bytes to zero or below and ends the loop, dropping it.
        	if(bytes > 4)
        	{
            	temp = new byte[bytes];
            	for(int i = 0; i < bytes; i++)
            	{
            		temp[i] = buf[4 + buf[2] + i];        		
            	}
            	buf = temp;
        	}
    	}
    }
    
    /**
     * Updates text1 or text2 from a display sub-code, then broadcasts both lines with the mode and
     * saves the changed line. Sub-codes without a case still broadcast the current lines.
     */
    public void get_disp_src(byte[] buf, int bytes)
    {
    	if(buf == null) return;
    	// Pads short input with zeros, so reads up to index 10 stay in range and missing values
    	// read as 0.
    	if(buf.length < 11) buf = Arrays.copyOf(buf, 11);
    	if(buf[1] == 0x55)
    	{
    		// Byte 4 picks the target line: 0 or 1 means text1, and 2 means text2.
    		int mode = buf[4];
    		Log.i("get disp src", "DISP SRC !!!!!!!!!!!!!!! " + buf[5]);
    		switch(buf[5])
    		{
	    		case DISP_SRC_BT_STATE:
	    			Log.i("get disp src", "DISP SRC BT STATE ");
	    			// Values 0 to 2 mean unconnected and 4 means playing. Any other value from 3
	    			// upward means connected, and negative values leave text2 unchanged.
	    			if(buf[6] == 0x00 || buf[6] == 0x01 || buf[6] == 0x02)//未连接
	    			{
	    				text2 = mService.getResources().getString(R.string.bt_disp_unconnected);    				
	    			}    			
	    			else if(buf[6] == 0x04)//播放
	    			{
	    				text2 = mService.getResources().getString(R.string.bt_disp_playing);
	    			}
	    			else if(buf[6] >= 0x03)//已连接
	    			{
	    				text2 = mService.getResources().getString(R.string.bt_disp_connected);
	    			}
	    			break;
	    		case DISP_SRC_MODE_AV:
	    			text1 = mService.getResources().getString(R.string.bt_disp_mode_avin);
	    			break;
	    		case DISP_SRC_VOL:
	    			// The left operand is already a String, so the two digits are appended rather
	    			// than added. For example, 7 shows as "07" and 25 as "25".
	    			text2 = mService.getResources().getString(R.string.bt_disp_vol) + " " + buf[6] / 10 + buf[6] % 10;    			
	    			break;
	    		case DISP_SRC_AIR:
	    			if(buf[6] == 0x00)//关
	    			{
	        			text2 = mService.getResources().getString(R.string.bt_disp_air_off);
	        		}
	    			else if(buf[6] == 0x01)
	        		{
	    	        	text2 = mService.getResources().getString(R.string.bt_disp_air_on);
	        		}
	    			break;
	    		case DISP_SRC_LED:
	        		if(buf[6] == 0x00)//关
	        		{	        			
	    	        	text2 = mService.getResources().getString(R.string.bt_disp_led_off);
	        		}
	        		else if(buf[6] == 0x01)
	        		{
	    	        	text2 = mService.getResources().getString(R.string.bt_disp_led_on);
	        		}
	    			break;
	    		case DISP_SRC_ONLY_ONE_FOLDER:
	    			text2 = mService.getResources().getString(R.string.bt_disp_only_folder);
	    			break;
	    		case DISP_SRC_FOLDER_NUMBER:
	    			// The low byte carries 7 bits. For example, bytes 1 and 5 give 1 * 128 + 5 =
	    			// 133.
	    			int mc = buf[6] * 0x80 + buf[7];//高字节+低字节
	    			String tempString = "";
	    			// Builds exactly four digits, zero-padded, so 133 shows as "0133". Only the
	    			// last four digits of larger values are kept.
	    			tempString = tempString + mc % 10;			
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			text2 = mService.getResources().getString(R.string.bt_disp_folder_num) + " " + tempString;    			
	    			break;
	    		case DISP_SRC_MUTE:	    			
	        		if(buf[6] == 0x00)//关
	        		{
	    	        	text2 = mService.getResources().getString(R.string.bt_disp_unmute);
	        		}
	        		else if(buf[6] == 0x01)
	        		{
	        			text2 = mService.getResources().getString(R.string.bt_disp_mute);
	        		}
	    			break;
	    		case DISP_SRC_NEXT:
	    			text2 = mService.getResources().getString(R.string.bt_disp_next);
	    			break;
	    		case DISP_SRC_PREV:
	    			text2 = mService.getResources().getString(R.string.bt_disp_prev);
	    			break;
	    		case DISP_SRC_PLAY_STATE:
	    			if(buf[6] == 0x00)//播放
	        		{
	    				text2 = mService.getResources().getString(R.string.bt_disp_state_play);
	        		}
	        		else if(buf[6] == 0x01)
	        		{
	        			text2 = mService.getResources().getString(R.string.bt_disp_state_pause);
	        		}
	        		else if(buf[6] == 0x02)
		    		{
		    			text2 = mService.getResources().getString(R.string.bt_disp_state_stop);
		    		}	        		
	    			break;
	    		case DISP_SRC_FM_PREQ_CH:
	    			// The frequency is in tenths. For example, bytes 7 and 81 give 7 * 128 + 81 =
	    			// 977, shown as "97.7 MHz", and channel 3 shows as "03".
	    			int vl = buf[7] * 0x80 + buf[8];
	    			
	    			text2 = "CH: " + buf[6] / 10 + buf[6] % 10 + "    " + vl / 10 + "."+ vl % 10 +" MHz";
	    			break;
	    		case DISP_SRC_MUSIC_NUM:
	    			// Uses the same 7-bit combine and four-digit padding as the folder number.
	    			mc = buf[6] * 0x80 + buf[7];//高字节+低字节
	    			tempString = "";
	    			tempString = tempString + mc % 10;			
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			text2 = mService.getResources().getString(R.string.bt_disp_music_select) +" " + tempString;
	    			break;
	    		case DISP_SRC_MUSIC_MAX_NUM:
	    			mc = buf[6] * 0x80 + buf[7];//高字节+低字节
	    			tempString = "";
	    			tempString = tempString + mc % 10;			
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;	    			
	    			text2 = mService.getResources().getString(R.string.bt_disp_music_max) + " " + tempString;
	    			break;
	    		case DISP_SRC_EQ:
	    			text2 = mService.getResources().getString(R.string.bt_disp_eq) + " ";
	    			if(buf[6] == 0x00)//普通
	    			{
	        			text2 += mService.getResources().getString(R.string.bt_disp_eq_normal);
	        		}
	    			else if(buf[6] == 0x01)
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_pop);
	        		}
	    			else if(buf[6] == 0x02)
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_rock);
	        		}
	    			else if(buf[6] == 0x03)
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_jazz);
	        		}
	    			else if(buf[6] == 0x04)//经典
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_classic);
	        		}
	    			else if(buf[6] == 0x05)
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_country);
	        		}
	    			else if(buf[6] == 0x06)//超重低音
	        		{
	    	        	text2 += mService.getResources().getString(R.string.bt_disp_eq_bass);
	        		}
	    			break;
	    		case DISP_SRC_PLAY_MODE:
	    			if(buf[6] == 0x00)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_repeat_all);
		    		}
		    		else if(buf[6] == 0x01)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_repeat_one);
		    		}
		    		else if(buf[6] == 0x02)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_repeat_folder);
		    		}
		    		else if(buf[6] == 0x03)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_normal);
		    		}
		    		else if(buf[6] == 0x04)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_random);
		    		}
		    		else if(buf[6] == 0x05)
		    		{
		    	        text2 = mService.getResources().getString(R.string.bt_disp_pm_browse);
		    		}
	    			break;
	    		case DISP_SRC_POWER_OFF:
	    			text1 = mService.getResources().getString(R.string.bt_disp_power_off);
	    			break;
	    		case DISP_SRC_POWER_IDLE:
	    			text1 = mService.getResources().getString(R.string.bt_disp_power_idle);
	    			break;
	    		case DISP_SRC_POWER_ON:
	    			text1 = mService.getResources().getString(R.string.bt_disp_power_on);
	    			break;	    		
	    		case DISP_SRC_CLEAR:
	    			// Clears the line that the mode selects, matching the mapping used for saving
	    			// below.
	    			if(mode == 0 || mode == 1)
	    				text1 = "";
	    			else
	    				text2 = "";
	    			break;
	    		case DISP_SRC_BT_MODE:
	    			text1 = mService.getResources().getString(R.string.bt_disp_mode_bluetooth);
	    			break;
	    		case DISP_SRC_FM_MODE:
	    			text1 = mService.getResources().getString(R.string.bt_disp_mode_radio);
	    			break;	    		
	    		case DISP_SRC_USB_MODE:
	    			text1 = "-= USB =-";
	    			break;	    		
	    		case DISP_SRC_SD_MODE:
	    			text1 ="-= SD =-";
	    			break;
	    		case DISP_SRC_MUSIC_TM:
	    			// Byte 6 picks the USB or SD label, bytes 7 and 8 give the four-digit number,
	    			// and bytes 9 and 10 follow as two-digit fields. For example, 3 and 5 give
	    			// "03:05".
	    			mc = buf[7] * 0x80 + buf[8];//高字节+低字节
	    			if(buf[6] == 0x00)
	    				text1 = "USB  ";
	    			else
	    				text1 = "SD  ";
	    			tempString = "";
	    			tempString = tempString + mc % 10;			
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			mc /= 10;
	    			tempString = mc % 10 + tempString;
	    			text1 += tempString + " " + buf[9] / 10 + buf[9] % 10 + ":" + buf[10] /10 + buf[10] % 10;
	    			break;
	    		case DISP_SRC_NO_DISC:
	    			text1 = mService.getResources().getString(R.string.bt_disp_no_disc);
	    			break;
	    			
	    		case DISP_SRC_ADD_DISC:
	    			text2 = mService.getResources().getString(R.string.bt_disp_add_disc);
	    			break;
    		
    		}
    		// Both current lines go out together, so a receiver can redraw the whole display from
    		// one intent.
    		Intent intent = new Intent();
			intent.setAction("com.btremote.disp_src");
			intent.putExtra("text1", text1);
			intent.putExtra("text2", text2);
			intent.putExtra("mode", mode);
			mService.sendBroadcast(intent);
			
			// Mode 0 saves text1 and hides the second line, mode 1 saves text1 and shows it, and
			// mode 2 saves text2 and shows it. Any other mode commits no changes.
			SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			if( mode == 0)
			{
				editor.putInt("text2_visiable", View.GONE);
				editor.putString("text1", text1);
			}
			else if( mode == 1)	
			{
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.putString("text1", text1);
			}
			else if(mode == 2)
			{
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.putString("text2", text2);
			}
			editor.commit();
    	}
    }
    
    /**
     * Reads indexes 1 and 4 with no bounds check, which relies on progressRevBuf passing more than
     * 4 bytes. Each report of Bluetooth mode posts another delayed unmute.
     */
    public void getBtMode(byte[] buf, int bytes)
    {
    	if(buf[1] == 0x55)
    	{
    		bt_state = buf[4];
    		if(bt_state == MODE_BT)
    		{
    			mMuteHandler.postDelayed(muteRunable, 2000);
    		}
    	}
    }

    /**
     * Checks that the payload, bytes 4 through 2 + buf[2], is inside the array. For example,
     * buf[2] = 5 needs a length of at least 8 for its 4 payload bytes.
     */
    private static boolean hasPayload(byte[] buf)
    {
    	return buf != null && buf.length > 3 && buf[2] >= 1 && 4 + buf[2] - 1 <= buf.length;
    }

    /**
     * Decodes the payload as GBK into the second line. It broadcasts "com.btremote.disp_gbk_2",
     * then saves text2 with the second line shown.
     */
    public void getGBK_2(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "GBK");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_gbk_2");
	    		intent.putExtra("GBK", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text2", ssString);
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }
    
    /**
     * Like getGBK_2, but it saves the text as text1, still with the second line shown.
     */
    public void getGBK_1(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "GBK");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_gbk_1");
	    		intent.putExtra("GBK", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text1", ssString);
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }
    
    /**
     * GBK text meant as the only line: saves text1 and hides the second line.
     */
    public void getGBK(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "GBK");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_gbk");
	    		intent.putExtra("GBK", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text1", ssString);
				editor.putInt("text2_visiable", View.GONE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }
    
    /**
     * Decodes the payload as UTF-16LE, two bytes per character, then saves text1 with the second
     * line shown.
     */
    public void getUnicode_1(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "utf-16le");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_unicode_1");
	    		intent.putExtra("UNICODE", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text1", ssString);
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }
    
    /**
     * The UTF-16LE counterpart of getGBK_2: saves text2 with the second line shown.
     */
    public void getUnicode_2(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "utf-16le");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_unicode_2");
	    		intent.putExtra("UNICODE", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text2", ssString);
				editor.putInt("text2_visiable", View.VISIBLE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }

    /**
     * UTF-16LE text shown alone: saves text1 and hides the second line.
     */
    public void getUnicode(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
		{
			try {
	    		String ssString = new String(buf, 4, buf[2] - 1, "utf-16le");
	    		Intent intent = new Intent();
	    		intent.setAction("com.btremote.disp_unicode");
	    		intent.putExtra("UNICODE", ssString);
				mService.sendBroadcast(intent);
				SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				editor.putString("text1", ssString);
				editor.putInt("text2_visiable", View.GONE);
				editor.commit();
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		}
    }

    /**
     * Decodes with the platform default charset, not a fixed one. It saves text1 and hides the
     * second line.
     */
    public void getBtRetState(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
    	{
    		String ssString = new String(buf, 4, buf[2] - 1);
    		Intent intent = new Intent();
    		intent.setAction("com.btremote.bt_ret_state");
			intent.putExtra("bt_ret_state", ssString);
			mService.sendBroadcast(intent);
			SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putString("text1", ssString);
			editor.putInt("text2_visiable", View.GONE);
			editor.commit();
    	}    	
    }

    /**
     * Default-charset text saved to text1 with the second line shown.
     */
    public void getBtRetState_1(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
    	{
    		String ssString = new String(buf, 4, buf[2] - 1);
    		Intent intent = new Intent();
    		intent.setAction("com.btremote.bt_ret_state_1");
			intent.putExtra("bt_ret_state", ssString);
			mService.sendBroadcast(intent);
			SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putString("text1", ssString);
			editor.putInt("text2_visiable", View.VISIBLE);
			editor.commit();
    	}    	
    }
    
    /**
     * Default-charset text saved to text2 with the second line shown.
     */
    public void getBtRetState_2(byte[] buf, int bytes)
    {
    	if(hasPayload(buf) && buf[1] == 0x55)
    	{
    		String ssString = new String(buf, 4, buf[2] - 1);
    		Intent intent = new Intent();
    		intent.setAction("com.btremote.bt_ret_state_2");
			intent.putExtra("bt_ret_state", ssString);
			mService.sendBroadcast(intent);
			SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
			Editor editor = mySharedPreferences.edit();
			editor.putString("text2", ssString);
			editor.putInt("text2_visiable", View.VISIBLE);
			editor.commit();
    	}    	
    }

    /**
     * Stores the anion and LED bytes and saves them as "anion" and "led". A frame from
     * progressRevBuf that reaches here has at least 7 bytes, so indexes 4 and 5 are in range.
     */
    public void checkCtlState(byte[] buf, int bytes)
    {
    	if(isCtlStateFrame(buf))
    	{
    		this.state_anion = buf[4];
    		this.state_led = buf[5];
    		SharedPreferences mySharedPreferences = mService.getSharedPreferences("blue_text", Activity.MODE_PRIVATE);
    		Editor editor = mySharedPreferences.edit();
    		editor.putInt("anion", this.state_anion);
    		editor.putInt("led", this.state_led);
    		editor.commit();
    		Log.i("checkCtlState", "state_anion == " + this.state_anion + "  :    state_led == " + this.state_led + "!!!!");
    	}
    }
    
    /**
     * The unit's anion/LED state: its own BT_SET_STATE frame or its RET_PHONE_SET_CTRL answer to
     * updateAnionLed, with anion at buf[4] and LED at buf[5].
     */
    static boolean isCtlStateFrame(byte[] buf)
    {
    	// Reads bytes 1 to 3 without a bounds check, so callers must pass at least 4 bytes.
    	return buf[1] == 0x55 && buf[2] == 0x03 && (buf[3] == BT_SET_STATE || buf[3] == RET_PHONE_SET_CTRL);
    }

    /**
     * Restarts the check. The first challenge goes out 2 s later, then one every 2 s until a reply
     * is accepted or the retry limit is passed.
     */
    public void startCheckDevice()
    {
    	state = STATE_UNINITIALIZE;
        count = 0;
        queuenextrefresh(2000);
    }

    /**
     * Sends one challenge and returns the next delay. The 11th call, about 22 s after the start,
     * sets STATE_UNSUPPORT.
     */
    public int checkIfDeviceIsSupported() {
    	sendEncryptionCmd();
        count++;
        if(count > 10)
        {
        	state = STATE_UNSUPPORT;
        }
        return 2000;
    }

    /**
     * Reschedules only while the state is still STATE_UNINITIALIZE. STATE_INITIALIZED ends the
     * loop silently.
     */
    private void queuenextrefresh(int sec) {
    	if(state == STATE_UNINITIALIZE)
    	{
    		final Message msg = initHandler.obtainMessage(REFRESH);
    		// Removing pending ticks first keeps at most one queued, so calling startCheckDevice
    		// again does not stack loops.
    		initHandler.removeMessages(REFRESH);
    		initHandler.sendMessageDelayed(msg, sec);
    	}
    	// Broadcasts "com.btremote.unsupport" and schedules nothing, so this is the loop's last
    	// tick.
    	if(state == STATE_UNSUPPORT)
    	{
    		Intent intent = new Intent();
    		intent.setAction("com.btremote.unsupport");
    		mService.sendBroadcast(intent);   		
    	}
    }

    /**
     * Each REFRESH tick sends one challenge and decides whether another tick follows.
     */
    private Handler initHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        		case REFRESH:
        			int sec = checkIfDeviceIsSupported();
        			queuenextrefresh(sec);
        			break;
        	}
        }
    };
    
    /**
     * Unmutes the music stream whenever it runs, whatever the volume was.
     */
    private class MuteRunable implements Runnable
    {
    	@Override
    	public void run() {
    		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    	}
    }
}
