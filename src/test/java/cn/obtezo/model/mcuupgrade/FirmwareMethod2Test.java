package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carsystem.CarModel;

@RunWith(RobolectricTestRunner.class)
public class FirmwareMethod2Test {
	/** A .pak: its version as little-endian 32 bits at offset 8. */
	static byte[] pak(int version, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 7 + 3);
		for (int i = 0; i < 4; i++)
			b[8 + i] = (byte) (version >> (8 * i));
		return b;
	}

	@Test
	public void pakIsServedToTheBoxInPiecesThenStarted() throws Exception {
		byte[] file = pak(20170301, 1050);
		publish("mcu_HUD2016A", 20170301, "20170301", "mcu_HUD2016A.pak", file, 0);
		MainActivity home = home();
		HudBox box = connectedBox();
		ObtezoUIActivity about = jump(home, 8, ObtezoUIActivity.class);
		box.upgradeMethod = 2;
		box.sendInfo();
		until(() -> CarModel.getInstance().devModule.getMCUUpgradeMethod() == 2);
		// The box takes the file piece by piece, checks it and says it is ready.
		until(() -> ((TextView) about.findViewById(R.id.mcu_version)).getText().toString()
				.contains(about.getString(R.string.new_firmware_ready) + ":20170301"));
		about.findViewById(R.id.check_mcu_version).performClick();
		idle();
		AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
		ready.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> box.flashed != null);
		assertArrayEquals(file, box.flashed);
		// The box restarts into the new image and reports itself again: About shows its version.
		until(() -> ((TextView) about.findViewById(R.id.mcu_version)).getText().toString()
				.equals(about.getString(R.string.firmware_version) + "20170301"));

		// A box of another module: its own file, already on the phone, is the one it is given.
		byte[] other = pak(20170401, 600);
		java.nio.file.Files.write(new java.io.File(about.getFilesDir(), "mcu_HUD2016B.pak").toPath(), other);
		box.mcuModule = "HUD2016B";
		box.flashed = null;
		box.sendInfo();
		until(() -> ((TextView) about.findViewById(R.id.mcu_version)).getText().toString()
				.contains(about.getString(R.string.new_firmware_ready) + ":20170401"));
	}
}
