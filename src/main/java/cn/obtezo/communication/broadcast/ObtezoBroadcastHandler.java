/*
 * Registers for three actions and handles each. The player's broadcast starts the media player and
 * puts the title and artist on the view-property bus. Bluetooth turning on asks BluetoothModel to
 * reconnect. A connectivity change asks CarAssistService to check the network.
 */
package cn.obtezo.communication.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.viewmodel.ViewModel;

import android.bluetooth.BluetoothAdapter;

/**
 * App-wide broadcasts: the companion player's track and state, Bluetooth turned on, and the
 * network coming back.
 */
public class ObtezoBroadcastHandler extends BroadcastReceiver {
	public static final String ACTION_MEDIA_INFO = "cn.obtezo.mediaplayer.ACTION_MEDIA_INFO";
	private final Context mContext;
	private boolean mRegistered = false;

	public ObtezoBroadcastHandler(Context context) {
		mContext = context;
	}

	public void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MEDIA_INFO);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// From Android 13, a receiver registered at run time must say whether other apps may reach
		// it; exported lets broadcasts from other apps arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		else
			mContext.registerReceiver(this, filter);
		mRegistered = true;
	}

	public void uninitReceiver() {
		// Unregistering a receiver that is not registered throws, so the flag makes a second call
		// harmless.
		if (!mRegistered)
			return;
		mContext.unregisterReceiver(this);
		mRegistered = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MEDIA_INFO.equals(action)) {
			ObtezoApplication app = ObtezoApplication.getInstance();
			if (app != null)
				app.initMediaPlayer();
			ViewModel.getIns().setViewProperty(R.id.home_music_title, String.valueOf(intent.getStringExtra("title")));
			ViewModel.getIns().setViewProperty(R.id.home_music_artist, String.valueOf(intent.getStringExtra("artist")));
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Only the ON state matters here. This is the step that completes a connect that found
			// Bluetooth off.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
				BluetoothModel.getInstance().tryToKeepConnected();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ObtezoApplication app = ObtezoApplication.getInstance();
			// While the service is unbound, the network check is dropped, not queued.
			if (app != null && app.getMsgClient() != null && app.getMsgClient().getMsgHandler() != null)
				app.getMsgClient().getMsgHandler().sendEmptyMessage(CarAssistService.MSG_CHECK_NETWORK);
		}
	}
}
