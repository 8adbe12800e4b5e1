package cn.obtezo.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.server.UpgradeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (what Android does and Robolectric leaves to the test): the HUD box
 * stand-in is paired and wired to the app's Bluetooth socket, external storage is mounted, a speech
 * recogniser is installed, the
 * servers' stand-in runs (the app's server setting points at it), and the app's service is created
 * and handed to whoever binds it.
 */
public class HostApplication extends ObtezoApplication {
	public static ServiceController<CarAssistService> service;
	public static HudBox box;
	public static UpgradeServer server;

	/** The vendor's servers' stand-in runs on this machine, and the app's setting points at it. */
	void startServer() {
		try {
			if (server != null)
				server.stop();
			server = new UpgradeServer(java.nio.file.Files.createTempDirectory("server").toFile());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		getSharedPreferences("hudnavi", MODE_PRIVATE).edit().putString("mServerBase", server.base()).commit();
	}

	/** The box is paired and powered on: the app's RFCOMM socket is wired to it. */
	void pairBox() {
		shadowOf(this).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothModel.SPP_UUID);
			box = new HudBox(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone has a speech recogniser. */
	void installRecognizer() {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.serviceInfo = new android.content.pm.ServiceInfo();
		info.serviceInfo.packageName = "com.example.recognizer";
		info.serviceInfo.name = "com.example.recognizer.Service";
		shadowOf(getPackageManager()).addResolveInfoForIntent(
				new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), info);
	}

	@Override
	public void onCreate() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		installRecognizer();
		startServer();
		pairBox();
		service = Robolectric.buildService(CarAssistService.class, new Intent(this, CarAssistService.class));
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, CarAssistService.class), service.get().onBind(new Intent()));
		super.onCreate();
		service.create();
	}

	/** Waits until initApp, which runs on its own thread, has set up every model. */
	public static void awaitInitApp() throws Exception {
		java.lang.reflect.Field phone = cn.obtezo.phone.PhoneModel.class.getDeclaredField("instance");
		phone.setAccessible(true);
		long end = System.currentTimeMillis() + 10000;
		while (phone.get(null) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		if (phone.get(null) == null)
			throw new AssertionError("initApp did not finish");
	}
}
