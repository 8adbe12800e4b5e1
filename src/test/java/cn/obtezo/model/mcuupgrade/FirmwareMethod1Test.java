/*
 * Publishes a firmware image as an Intel HEX file and lets a simulated box report upgrade method
 * 1. The about page must then offer the newer version, confirming must hand the box exactly the
 * image bytes, and the version text must then show it. image builds deterministic bytes with the
 * module name and version at fixed offsets, and hex encodes them record by record. The last part
 * sends raw request frames, one past the file's end and one within it.
 */
package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;

@RunWith(RobolectricTestRunner.class)
public class FirmwareMethod1Test {
	/** A firmware image: its module at 0x100 and version at 0x108. */
	static byte[] image(String module, String version, int size) {
		byte[] b = new byte[size];
		// Filler i*13+5 keeps the bytes varied, so a misplaced byte changes box.flashed.
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 13 + 5);
		// Exactly 8 ASCII bytes are copied, so a shorter string makes arraycopy throw, and size
		// must be at least 0x110.
		System.arraycopy(module.getBytes(StandardCharsets.US_ASCII), 0, b, 0x100, 8);
		System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, b, 0x108, 8);
		return b;
	}

	/** The image as Intel HEX: 16-byte data records from 0x08000000, then end of file. */
	static String hex(byte[] data) {
		// This extended linear address record sets the upper address bits to 0x0800. Its checksum
		// F2 is -(02+04+08) mod 256, since 0x0E negated is 0xF2.
		StringBuilder sb = new StringBuilder(":020000040800F2\n");
		for (int at = 0; at < data.length; at += 16) {
			// The last record may be shorter: 1000 bytes give 62 full records and one of 8.
			int n = Math.min(16, data.length - at);
			// The checksum covers the count, both address bytes, type 00 (which adds nothing) and
			// the data. The 16-bit address field keeps this valid only below 0x10000.
			int sum = n + (at >> 8 & 0xFF) + (at & 0xFF);
			sb.append(String.format(":%02X%04X00", n, at));
			for (int i = 0; i < n; i++) {
				sb.append(String.format("%02X", data[at + i] & 0xFF));
				sum += data[at + i] & 0xFF;
			}
			// The two's complement of the sum's low byte, so that all bytes of the record sum to 0
			// mod 256.
			sb.append(String.format("%02X\n", (-sum) & 0xFF));
		}
		return sb.append(":00000001FF\n").toString();
	}

	static String mcuText(ObtezoUIActivity about) {
		return ((TextView) about.findViewById(R.id.mcu_version)).getText().toString();
	}

	@Test
	public void newerFirmwareIsFetchedAndSentToTheBox() throws Exception {
		byte[] firmware = image("HUD2016A", "20170301", 1000);
		publish("mcu_HUD2016A", 20170301, "20170301", "mcu_HUD2016A.hex", hex(firmware).getBytes(StandardCharsets.US_ASCII), 0);
		MainActivity home = home();
		HudBox box = connectedBox();
		box.upgradeMethod = 1;
		box.sendInfo();
		until(() -> cn.obtezo.model.carsystem.CarModel.getInstance().devModule.getMCUUpgradeMethod() == 1);
		ObtezoUIActivity about = jump(home, 8, ObtezoUIActivity.class);
		// The offer text is the new_firmware_available string followed by the version.
		until(() -> mcuText(about).startsWith(about.getString(R.string.new_firmware_available) + "20170301"));

		about.findViewById(R.id.check_mcu_version).performClick();
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms the upgrade.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		until(() -> box.flashed != null);
		assertArrayEquals(firmware, box.flashed);
		until(() -> mcuText(about).endsWith("20170301"));
		assertTrue(mcuText(about).startsWith(about.getString(R.string.firmware_version)));

		// Frames asked for past the file's end go out without data; frames asked for next still go out.
		int sent = box.received().size();
		box.send(ToDeviceCodec.ID_MCU_UPGRADE, new byte[]{0x31, (byte) 0xE8, 0x03, 75, 0, 0, 2, 0});
		// Waits a fixed time and idles, since the reply to the past-the-end request carries no
		// data to wait for.
		Thread.sleep(1000);
		idleFor(1000);
		box.send(ToDeviceCodec.ID_MCU_UPGRADE, new byte[]{0x31, 0, 0, 75, 0, 0, 1, 0});
		// Searches only frames received after the snapshot, which was taken before both requests.
		until(() -> box.received().stream().skip(sent).anyMatch(f -> f[0] == 0x38 && f[1] == 0 && f[2] == 0));
	}
}
