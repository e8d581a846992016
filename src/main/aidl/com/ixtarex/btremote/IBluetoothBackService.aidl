package com.ixtarex.btremote;

// The calls that the screens make on BluetoothChatService.
interface IBluetoothBackService {
	int getState();
	void start();
	void connect(String address, boolean secure);
	void stop();
	void write(String message);
	void send_IR_CMD(byte cmd, byte key);
	void update_anion_led(byte anion, byte led);
	int get_anion_state();
	int get_led_state();
	String get_connect_address();
}
