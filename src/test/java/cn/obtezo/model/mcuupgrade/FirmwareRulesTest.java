/*
 * Checks the firmware file rules outside any box: a HEX image is parsed back into its bytes,
 * module, version and CRC and cut into frames. The test then shows that a record with a bad
 * checksum is refused and that a bootloader file carries the module it needs. A download is kept
 * and reported through downloadReloadFile only when its MD5 matches the one given to downloadFile.
 * The same MCUFileRead instance is reused across parses, so each assertion also shows what a later
 * parse leaves behind.
 */
package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.model.mcuupgrade.FirmwareMethod1Test.hex;
import static cn.obtezo.model.mcuupgrade.FirmwareMethod1Test.image;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import cn.obtezo.host.HostApplication;
import cn.obtezo.server.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest {
	/**
	 * Overwrites the named file in the app's files directory as ASCII, so the same file name can
	 * be given good and then corrupted content.
	 */
	static void write(String name, String text) throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void hexParsingCrcFramesVersionsAndRefusedFiles() throws Exception {
		HostApplication.awaitInitApp();
		byte[] firmware = image("HUD2016A", "20170301", 1000);
		write("mcu_HUD2016A.hex", hex(firmware));
		MCUFileRead read = new MCUFileRead();
		read.readHexFile("mcu_HUD2016A.hex", "HUD2016A", true);
		// The parsed bytes must equal the image that was turned into HEX, byte for byte.
		assertArrayEquals(firmware, read.binData);
		assertTrue(read.isValidFile("HUD2016A"));
		assertFalse(read.isValidFile("HUD2016B"));
		// The version string of the image becomes the integer version, digit for digit.
		assertEquals(20170301, read.version);
		CRC32 crc = new CRC32();
		crc.update(firmware);
		// CRC32.getValue() is an unsigned 32-bit value in a long; the cast to int gives the same
		// low 32 bits as the signed int held in binCRC.
		assertEquals((int) crc.getValue(), read.binCRC);
		assertEquals(14, read.frameCountBinData(73));		// 13 full frames and one of 51 bytes
		// A version with a non-digit in it converts to 0 rather than to a partial number.
		assertEquals(0, MCUUpgradeCommonFunction.transVersionToInt("2017A301".getBytes(StandardCharsets.US_ASCII)));

		// A record with a wrong checksum: the file is not taken.
		String bad = hex(firmware).replaceFirst(":10000000(..)", ":10000000FF");
		// The regex changes the first data byte of the first 16-byte data record at address 0 to
		// FF but keeps the record's old checksum byte.
		write("mcu_HUD2016A.hex", bad);
		read.readHexFile("mcu_HUD2016A.hex", "HUD2016A", true);
		// The reader held data from the earlier good parse; a refused file leaves it with none.
		assertFalse(read.haveBinData());
		// A bootloader file names the module it is for.
		write("mcu_HUD2016A_Bootloader.hex", hex(image("HUD2016A", "00000000", 600)));
		read.readHexFile("mcu_HUD2016A_Bootloader.hex", "HUD2016A", false);
		// Read with false as the third argument, the bootloader file sets magicStringNeed to the
		// module named in the image.
		assertEquals("HUD2016A", read.magicStringNeed);

		// A download whose MD5 is not the server's is refused.
		File served = publish("mcu_X", 2, "2", "mcu_X.hex", hex(firmware).getBytes(StandardCharsets.US_ASCII), 0);
		// The hash is taken from the good content before the served file is overwritten, so the
		// first download below serves bytes that do not match it.
		String md5 = UpgradeServer.md5(served);
		Files.write(served.toPath(), bad.getBytes(StandardCharsets.US_ASCII));
		final boolean[] reloaded = {false};
		DownloadStatusCallBack cb = new DownloadStatusCallBack() {
			@Override public void downloadUpdateContent(String f, String c, int v) { }
			@Override public void downloadServiceFileInfo(String f, String a, String b, int n) { }
			@Override public void downloadLocalIsNew(String f) { }
			@Override public void downloadReloadFile(String f) { reloaded[0] = true; }
		};
		new MCUFetchHex().downloadFile(cb, md5, HostApplication.server.base() + "/mcu_X.hex", "mcu_X.hex");
		// A refused download never calls back, so the test gives it a fixed time and then checks
		// that nothing happened.
		Thread.sleep(1500);
		assertFalse(reloaded[0]);
		// The mismatched download is not left in the files directory under its target name.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mcu_X.hex").exists());
		// With the served content back to the hashed bytes, the same call now ends in
		// downloadReloadFile.
		Files.write(served.toPath(), hex(firmware).getBytes(StandardCharsets.US_ASCII));
		new MCUFetchHex().downloadFile(cb, md5, HostApplication.server.base() + "/mcu_X.hex", "mcu_X.hex");
		until(() -> reloaded[0]);
	}
}
