/*
 * Starts CarAssistService, binds to it in the same step and keeps the bound instance in mService,
 * which the connection callbacks set and clear. Until the binding completes, getMsgHandler returns
 * null, so callers must handle null. The navigation calls pass straight to the NaviInfoManager
 * singleton without using the service.
 */
package cn.obtezo.carassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.hudnavi.NaviInfoManager;

/**
 * Starts and binds CarAssistService and hands out its message handler. The navigation relays of
 * older screens go on to NaviInfoManager.
 */
public class MessageClient {
	private CarAssistService mService = null;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((CarAssistService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * The context is not kept; nothing starts until init is called with one.
	 */
	public MessageClient(Context context) {
	}

	public void init(Context context) {
		Intent intent = new Intent(context, CarAssistService.class);
		// Starting the service before binding keeps it running after an unbind, not just while
		// bound.
		context.startService(intent);
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/** The service's handler, or null until the service is bound. */
	public Handler getMsgHandler() {
		return mService == null ? null : mService.getMsgHandler();
	}

	public void onCameraDistance(int distance, int show, int cameraType) {
		NaviInfoManager.getInstance().onCameraDistance(distance, show, cameraType);
	}

	public void onAmapNavigating(boolean navigating) {
		NaviInfoManager.getInstance().onAmapNavigating(navigating);
	}

	public void onLaneInfo(int[] lanes) {
		NaviInfoManager.getInstance().onLaneInfo(lanes);
	}

	public void onStepInfo(int iconType, int distance) {
		NaviInfoManager.getInstance().onStepInfo(iconType, distance);
	}

	public void onNextRoadName(String name) {
		NaviInfoManager.getInstance().onNextRoadName(name);
	}
}
