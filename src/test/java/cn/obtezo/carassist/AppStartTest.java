/*
 * Robolectric test of process start. After waiting for the host app's init and running the main
 * looper, it checks the application instance and that the message client and the bound
 * CarAssistService share one handler. It also checks that the service was started, that CarModel's
 * handler runs on a live thread with the expected name, and that AppModel holds four shortcuts
 * starting with phone.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.host.HostApplication;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carsystem.CarModel;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void processStartInitialisesTheModels() throws Exception {
		HostApplication.awaitInitApp();
		// Runs every task queued on the main looper, so work posted during start has happened
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		ObtezoApplication app = ObtezoApplication.getInstance();
		assertNotNull(app);
		// MessageClient started and bound CarAssistService and hands on its handler.
		assertSame(HostApplication.service.get().getMsgHandler(), app.getMsgClient().getMsgHandler());
		assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().equals(CarAssistService.class.getName()));
		// CarModel runs its message handler on its own started worker thread.
		assertEquals("Model Main ProcThread", CarModel.getInstance().getMsgHandler().getLooper().getThread().getName());
		assertTrue(CarModel.getInstance().getMsgHandler().getLooper().getThread().isAlive());
		// AppModel holds the default shortcut list.
		assertEquals(4, AppModel.getInstance().getAppInfos().size());
		assertEquals("phone", AppModel.getInstance().getAppInfos().get(0).appName);
	}
}
