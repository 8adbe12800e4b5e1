package cn.obtezo.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.carassist.CarAssistService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (what Android does and Robolectric leaves to the test): the app's
 * service is created and handed to whoever binds it.
 */
public class HostApplication extends ObtezoApplication {
	public static ServiceController<CarAssistService> service;

	@Override
	public void onCreate() {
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
