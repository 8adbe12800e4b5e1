/*
 * Runs Bluetooth work on the looper's thread: each message code maps to one BluetoothModel call,
 * and send messages carry the frame bytes in their data bundle under KEY_BT_MSG. After each send
 * the thread sleeps, so queued frames go out one at a time with a gap between them.
 */
package cn.obtezo.communication.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;

import java.util.Arrays;

public class BTWorkingHandler extends Handler {
	public static final int MSG_SEND_BT = 1;
	public static final int MSG_INIT_BT = 2;
	public static final int MSG_CONNECT_BT = 3;
	public static final int MSG_DISCONNECT_BT = 4;
	public static final int MSG_KEEP_CONNECTED = 5;
	public static final String KEY_BT_MSG = "KEY_BT_MSG";
	private BluetoothModel btModel = null;
	private int mSendingStreak = 0;
	/**
	 * Decremented once per handled send, never below zero, and reset to zero when the last upgrade
	 * frame has been sent.
	 */
	public int msgBuffCount = 0;
	
	public BTWorkingHandler(Looper looper, BluetoothModel btModel){
		super(looper);
		this.btModel = btModel;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Message codes not listed here are ignored.
		switch(msg.what){
		case MSG_SEND_BT:
			byte[] buf = msg.getData().getByteArray(KEY_BT_MSG);
			btModel.sendMessageInThread(buf);
			// Sleeping blocks the looper thread, so every later message waits, including connect
			// and disconnect requests.
			try {
				// Pause between frames; a separate delay applies while upgrade frames are being sent.
				if(McuUpgradeModel.getInstance().isThreadFrameSendRun) {
					Thread.sleep(BluetoothModel.getMsgSendUpgradeDelayTime());
				} else {
					Thread.sleep(BluetoothModel.getMsgSendDelayTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the newest frame was sent, clear msgBuffCount.
			if(1 == CarModel.getInstance().devModule.getMCUUpgradeMethod() && Arrays.equals(buf, McuUpgradeModel.getInstance().lastMsg)) {
				msgBuffCount = 0;
			}
			// The check keeps the count from going negative.
			if(msgBuffCount>0) msgBuffCount--;
			break;
			
		case MSG_INIT_BT:
			btModel.initBTInThread();
			break;
			
		case MSG_CONNECT_BT:
			btModel.connectBTInThread();
			break;
			
		case MSG_DISCONNECT_BT:
			btModel.diconnectBTInThread();
			break;
			
		case MSG_KEEP_CONNECTED:
			btModel.tryToKeepConnectedInThread();
			break;
		}
		
	}


}
