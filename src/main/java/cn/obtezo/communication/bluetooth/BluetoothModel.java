/*
 * Keeps one RFCOMM link to a paired device. Public calls only queue messages on BTWorkingHandler,
 * whose single thread runs the InThread methods one at a time, so connect, send and disconnect
 * never overlap. A separate reader thread passes each received chunk to CarModel and queues a
 * disconnect when its stream ends. Link changes go to the home-screen status views and, once
 * MessageClient has a bound handler, to CarAssistService.
 */
package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.ViewModel;

/**
 * The serial (RFCOMM) link to the paired box. Every link action runs in order on its own thread
 * through BTWorkingHandler; a reader thread hands the received bytes to CarModel.
 */
public class BluetoothModel {
	static final String tag = "bt";
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothModel instance;

	public BTWorkingHandler btWorkingHandler;
	private HandlerThread mThread;
	private BluetoothAdapter mAdapter;
	private volatile BluetoothSocket mSocket;
	private OutputStream mOut;
	/**
	 * Volatile because the reader thread checks it after its stream ends, while the working thread
	 * sets it.
	 */
	private volatile boolean mConnected = false;

	public static synchronized BluetoothModel getInstance() {
		if (instance == null)
			instance = new BluetoothModel();
		return instance;
	}

	/** Pause after each frame, ms. */
	public static int getMsgSendDelayTime() {
		return 20;
	}

	/** Base pause between firmware frames, ms. */
	public static int getMsgSendUpgradeDelayTime() {
		return 40;
	}

	public synchronized void initBTModel() {
		if (btWorkingHandler != null)
			return;
		mThread = new HandlerThread("BT Working Thread");
		mThread.start();
		btWorkingHandler = new BTWorkingHandler(mThread.getLooper(), this);
		btWorkingHandler.sendEmptyMessage(BTWorkingHandler.MSG_INIT_BT);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void connectBT() {
		post(BTWorkingHandler.MSG_CONNECT_BT);
	}

	public void tryToKeepConnected() {
		post(BTWorkingHandler.MSG_KEEP_CONNECTED);
	}

	public synchronized void clearBTMode() {
		if (btWorkingHandler == null)
			return;
		// Pending connects and frames are dropped first, so only the disconnect runs. quitSafely
		// lets that queued message finish before the thread stops, and the nulled handler turns
		// later posts into no-ops.
		btWorkingHandler.removeCallbacksAndMessages(null);
		btWorkingHandler.sendEmptyMessage(BTWorkingHandler.MSG_DISCONNECT_BT);
		mThread.quitSafely();
		btWorkingHandler = null;
	}

	public void sendMessage(byte[] frame) {
		BTWorkingHandler h = btWorkingHandler;
		if (h == null || frame == null)
			return;
		Message msg = h.obtainMessage(BTWorkingHandler.MSG_SEND_BT);
		Bundle b = new Bundle();
		b.putByteArray(BTWorkingHandler.KEY_BT_MSG, frame);
		msg.setData(b);
		h.msgBuffCount++;
		h.sendMessage(msg);
	}

	private void post(int what) {
		BTWorkingHandler h = btWorkingHandler;
		if (h != null)
			h.sendEmptyMessage(what);
	}

	void sendMessageInThread(byte[] buf) {
		// Frames queued while unconnected are dropped. A write error closes the link and reports
		// the disconnect.
		if (!mConnected || mOut == null)
			return;
		try {
			mOut.write(buf);
			mOut.flush();
		} catch (IOException e) {
			Log.w(tag, "send failed", e);
			diconnectBTInThread();
		}
	}

	void initBTInThread() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		showState();
	}

	/** The box is the first paired device. */
	private BluetoothDevice findBox() {
		try {
			Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
			// With several paired devices, whichever one the bonded set yields first is used.
			if (bonded != null && !bonded.isEmpty())
				return bonded.iterator().next();
		} catch (SecurityException e) {
			Log.w(tag, "no Bluetooth permission", e);
		}
		return null;
	}

	void connectBTInThread() {
		if (mConnected || mAdapter == null)
			return;
		try {
			// When Bluetooth is off, this call only asks to turn it on. The connect follows later,
			// when ObtezoBroadcastHandler sees STATE_ON and calls tryToKeepConnected.
			if (!mAdapter.isEnabled()) {
				if (AppModel.getInstance().getSettings().bAutoOpenBT)
					mAdapter.enable();
				return;
			}
			BluetoothDevice box = findBox();
			if (box == null)
				return;
			BluetoothSocket socket = box.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect blocks the working thread until it succeeds or fails, so queued frames and
			// commands wait behind it.
			socket.connect();
			mSocket = socket;
			mOut = socket.getOutputStream();
			// mOut and mConnected are set before the reader starts, so a read that ends at once
			// can still queue its disconnect.
			mConnected = true;
			startReader(socket.getInputStream());
			Log.i(tag, "connected to " + box.getAddress());
		} catch (IOException | SecurityException e) {
			Log.w(tag, "connect failed", e);
			// On failure the half-made socket is closed and no service message is sent; a later
			// tryToKeepConnected tries again.
			closeSocket();
			return;
		}
		showState();
		notifyService(CarAssistService.MSG_BT_CONNECTED);
		notifyService(CarAssistService.MSG_SEND_INIT_OK);
		notifyService(CarAssistService.MSG_SYNC_TIME);
	}

	private void startReader(final InputStream in) {
		new Thread("BT Read Thread") {
			@Override
			public void run() {
				// Every read reuses this buffer, so CarModel must use the first n bytes before its
				// call returns.
				byte[] buf = new byte[256];
				try {
					int n;
					while ((n = in.read(buf)) >= 0) {
						if (n > 0)
							CarModel.getInstance().onRecvMsgFromDevice(buf, n);
					}
				} catch (IOException e) {
					Log.i(tag, "read ended: " + e.getMessage());
				}
				BTWorkingHandler h = btWorkingHandler;
				// A disconnect started by closeSocket has already cleared mConnected, so only a
				// stream that ends on its own queues one here.
				if (h != null && mConnected)
					h.sendEmptyMessage(BTWorkingHandler.MSG_DISCONNECT_BT);
			}
		}.start();
	}

	void diconnectBTInThread() {
		// MSG_BT_DISCONNECTED goes out only when a link was up, so repeated disconnects report
		// once.
		boolean was = mConnected;
		closeSocket();
		showState();
		if (was)
			notifyService(CarAssistService.MSG_BT_DISCONNECTED);
	}

	private void closeSocket() {
		// Cleared before closing, so the reader, whose read fails on close, does not queue a
		// second disconnect.
		mConnected = false;
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			Log.w(tag, "close failed", e);
		}
		mSocket = null;
		mOut = null;
	}

	void tryToKeepConnectedInThread() {
		if (!mConnected)
			connectBTInThread();
	}

	private void showState() {
		ViewModel.getIns().setViewProperty(R.id.home_bt_status_img, mConnected ? 1 : 0);
		ViewModel.getIns().setViewProperty(R.id.home_bt_status_text, mConnected ? "已连接" : "未连接");
	}

	/** Tells CarAssistService; until the service is bound, the news waits on this thread. */
	private void notifyService(final int what) {
		ObtezoApplication app = ObtezoApplication.getInstance();
		Handler h = app == null || app.getMsgClient() == null ? null : app.getMsgClient().getMsgHandler();
		if (h != null) {
			h.sendEmptyMessage(what);
		} else if (btWorkingHandler != null) {
			// Retries every 200 ms on the working thread until the service is bound. Retries stop
			// once clearBTMode has removed pending work and nulled the handler.
			btWorkingHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyService(what);
				}
			}, 200);
		}
	}
}
