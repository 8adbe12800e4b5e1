/*
 * Runs a foreground service that does all its timed work on one background HandlerThread through
 * BackgroundHandler. onCreate starts the Bluetooth and navigation managers. It then starts two
 * loops that re-arm themselves: a keep-connected check every 25000 ms, and a navigation-link
 * connect every 7000 ms. Other code posts MSG_ codes through getMsgHandler or onRecvMessage, and
 * connect and disconnect messages start and stop the 3000 ms heartbeat and navigating-state loops.
 * onStartCommand shows the persistent notification, onDestroy quits the thread, and onTaskRemoved
 * saves data before exiting the application.
 */
package cn.obtezo.model.carassist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.hudnavi.NaviInfoManager;

public class CarAssistService extends Service{
	static final String tag = "CarAssistService";
	
	/**
	 * These are the what values read by BackgroundHandler; a code with no case, such as
	 * MSG_NAVI_INFO, falls to default and does nothing.
	 */
	static final public int MSG_KEEP_CONNECTED = 100;
	static final public int MSG_SEND_INIT_OK = 101;
	static final public int MSG_SEND_HEARTBEAT = 102;
	static final public int MSG_NAVI_INFO = 103;
	static final public int MSG_BT_CONNECTED = 104;
	static final public int MSG_BT_DISCONNECTED = 105;
	static final public int MSG_NOTIFY_NAVIGATING = 106;
	static final public int MSG_SYNC_TIME = 107;	
	static final public int MSG_CONNECT_BAIDU = 108;
	static final public int MSG_CHECK_NETWORK = 109;
	
	/**
	 * Created in onCreate and quit in onDestroy; every message runs on this one thread, so no two
	 * handler cases ever run at the same time.
	 */
	HandlerThread mBackgroundThread = null;
	BackgroundHandler mBackgroundHandler = null;

	public CarAssistService() {
	}

	/**
	 * Returned from onBind so clients in the same process can reach the service through
	 * getService.
	 */
	private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public CarAssistService getService() {
            return CarAssistService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(tag, "onBind"+" flag:"+intent.getFlags());
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	Log.d(tag, "onUnbind");
    	return super.onUnbind(intent);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(tag, "onCreate");

		// Both managers are set up before the thread starts, because the first MSG_KEEP_CONNECTED
		// runs at once and calls into them.
		BluetoothModel.getInstance().initBTModel();
		NaviInfoManager.getInstance().init(getApplicationContext());
		
		mBackgroundThread = new HandlerThread("ServiceBackgroundThread");
		mBackgroundThread.start();		
		mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
		// Keep-connected fires now and re-arms itself; the connect loop first fires after 7000 ms.
		mBackgroundHandler.sendEmptyMessage(MSG_KEEP_CONNECTED);
		mBackgroundHandler.sendEmptyMessageDelayed(MSG_CONNECT_BAIDU, 7000);
	}
	
	/**
	 * Returns null before onCreate has run; callers post MSG_ codes here.
	 */
	public Handler getMsgHandler() {	
		return mBackgroundHandler;
	}	

	private void handleBTConnected() {
		// Navigating state and heartbeat both begin 3000 ms after a connect. Each then repeats
		// every 3000 ms until handleBTDisconnected removes it. The navigation link's connect loop
		// restarts 7000 ms later, in place of the one already running.
		mBackgroundHandler.sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING, 3000);
		mBackgroundHandler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 3000);
		mBackgroundHandler.removeMessages(MSG_CONNECT_BAIDU);
		mBackgroundHandler.sendEmptyMessageDelayed(MSG_CONNECT_BAIDU, 7000);
		NaviInfoManager.getInstance().clearNextRoadName();
	}
	
	/**
	 * Only the two 3000 ms loops stop here; the keep-connected and connect loops keep running.
	 */
	private void handleBTDisconnected() {
		mBackgroundHandler.removeMessages(MSG_NOTIFY_NAVIGATING);
		mBackgroundHandler.removeMessages(MSG_SEND_HEARTBEAT);
		NaviInfoManager.getInstance().clearNextRoadName();
	}
	
	void handleKeepConnected() {
		Log.d(tag, "try to keep connected");
		boolean isBackground = ObtezoApplication.getInstance().isAppBackground(); 
		boolean carPlaying = NaviInfoManager.getInstance().isThereNavigating();
		// Tries to reconnect only when the app is in the foreground or navigation is active. For
		// example, a backgrounded app with no navigation skips the attempt but still re-arms
		// below.
		if (!isBackground || carPlaying)
			BluetoothModel.getInstance().tryToKeepConnected();
		
		// Re-armed on every pass, so the check repeats every 25000 ms until the thread quits.
		mBackgroundHandler.sendEmptyMessageDelayed(MSG_KEEP_CONNECTED, 25000);
	}
	

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
    	Log.d(tag, "onStartCommand"+" flag:"+flag+" startId:"+startId);
    	Notification.Builder builder = new Notification.Builder(this);//创建通知
    	builder.setSmallIcon(R.drawable.ic_launcher);//设置通知的图标
    	builder.setTicker("正在后台为您服务");//设置通知产生时，状态栏显示的通知文本
    	builder.setContentTitle("车载助手");//设置通知的标题
    	builder.setContentText("正在后台为您服务");//设置通知内容
    	builder.setWhen(System.currentTimeMillis());//设置通知产生的时间
    	builder.setAutoCancel(false);//点击后不自动消失
    	Intent notificationIntent = new Intent(this, MainActivity.class);
    	PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	builder.setContentIntent(pintent);
    	
    	// The channel id is the package name, the same id as the channel created at 136.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	builder.setChannelId(getPackageName());
        }
    	Notification notification = builder.build();

    	notification.flags |= Notification.FLAG_NO_CLEAR;//通知不随意被清除,只能通过cancel的方式进行清楚
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// The channel is created before startForeground posts the notification; a later call with
    	// the same id leaves the existing channel in place.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		NotificationChannel notificationChannel = new NotificationChannel(getPackageName(),"车载助手", NotificationManager.IMPORTANCE_HIGH);
    		notificationManager.createNotificationChannel(notificationChannel);
		}
    	// Id 100 is the same on every call, so repeated start commands replace this notification
    	// rather than add another one.
    	startForeground(100, notification);//显示通知
    	
		// After the system kills the service, it is not recreated on its own.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "onDestory");

		NaviInfoManager.getInstance().deinit();
		
		// quit drops all pending messages, which ends every self-repeating loop.
		if (mBackgroundThread != null && mBackgroundThread.isAlive()) {
			mBackgroundThread.quit();
		}

		super.onDestroy();
	}

	class BackgroundHandler extends Handler {
		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(tag, "service handle msg:"+msg.what);
			switch (msg.what) {
			case MSG_KEEP_CONNECTED: {
				handleKeepConnected();
				break;
			}

			case MSG_SEND_INIT_OK: {
				CarModel.getInstance().devModule.handleAppInitOK();
				break;
			}
			case MSG_SEND_HEARTBEAT: {
				CarModel.getInstance().devModule.sendHeartbeat();
				// Re-armed after each send, so the period is 3000 ms plus send time; only
				// handleBTDisconnected removes it.
				sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 3000);
				break;
			}
			case MSG_BT_CONNECTED: {
				handleBTConnected();
				break;
			}
			case MSG_BT_DISCONNECTED: {
				handleBTDisconnected();
				break;
			}
			case MSG_NOTIFY_NAVIGATING: {
				NaviInfoManager.getInstance().notifyNavigatingState();
				sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING, 3000);
				break;
			}
			case MSG_SYNC_TIME: {
				CarModel.getInstance().devModule.syncTime();
				break;
			}
			case MSG_CHECK_NETWORK: {
				AppModel.getInstance().checkNetworkStartLocation();
				break;
			}
			case MSG_CONNECT_BAIDU: {
				Log.i("navi", "connect Baidu msg!!");
				CarModel.getInstance().devModule.connectBaiduNavi();
				// Disconnect never removes this loop; only quitting the thread ends it.
				sendEmptyMessageDelayed(MSG_CONNECT_BAIDU, 7000);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The message is queued as given, so its what must be one of the MSG_ codes and it must not
	 * already be queued.
	 */
	public void onRecvMessage(Message msg) {
		mBackgroundHandler.sendMessage(msg);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		AppModel.getInstance().storeSettingData();
		AppModel.getInstance().storeAppData();
		ObtezoApplication.getInstance().exit();
	}
}
