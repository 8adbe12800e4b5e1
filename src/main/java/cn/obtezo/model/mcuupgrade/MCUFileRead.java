/*
 * Loads an Intel-HEX firmware file from the app's files folder into one byte array and reads its
 * identity from it. readHexFile first resets the fields and parses the file. It then reads the
 * 8-byte module string at MAGIC_OFFSET and, for a system file, the 8-digit version after it. Last
 * it takes a CRC32 of the whole binary. When the file is missing or fails to parse, binData stays
 * null, so haveBinData and isValidFile return false and frameCountBinData returns 0. The fields
 * hold nothing until readHexFile has run.
 */
package cn.obtezo.model.mcuupgrade;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.zip.CRC32;

import cn.obtezo.carassist.ObtezoApplication;

/**
 * An Intel-HEX firmware file from the app's files folder, as one binary. A system file holds its
 * module string (8 ASCII) at MAGIC_OFFSET and its version (8 ASCII digits) right after it; a
 * bootloader file holds there the module it is for.
 */
class MCUFileRead {
	static final int MAGIC_OFFSET = 0x100;
	/**
	 * Set only for a system file; isValidFile compares the expected module with it.
	 */
	String magicStringFind;
	/**
	 * Set only for a bootloader file: the module it targets.
	 */
	String magicStringNeed;
	/**
	 * Stays 0 unless a system file holds 8 ASCII digits after its module string.
	 */
	int version;
	byte[] binData;
	/**
	 * The CRC32 cut to an int, so values above 0x7FFFFFFF turn negative.
	 */
	int binCRC;

	boolean haveBinData() {
		return binData != null && binData.length > 0;
	}

	boolean isValidFile(String magic) {
		return haveBinData() && magic != null && magic.equals(magicStringFind);
	}

	int frameCountBinData(int frameDataSize) {
		if (!haveBinData() || frameDataSize <= 0)
			return 0;
		// Ceiling division: 1000 bytes in 256-byte frames gives (1000 + 255) / 256 = 4 frames, the
		// last one holding 232 bytes.
		return (binData.length + frameDataSize - 1) / frameDataSize;
	}

	void readHexFile(String fileName, String magic, boolean isSystem) {
		binData = null;
		magicStringFind = null;
		magicStringNeed = null;
		version = 0;
		File file = new File(ObtezoApplication.getInstance().getFilesDir(), fileName);
		if (!file.isFile())
			return;
		try {
			binData = parseHex(file);
		} catch (Exception e) {
			e.printStackTrace();
			binData = null;
			return;
		}
		// Module and version need 16 bytes from 0x100, so a binary shorter than 0x110 gets
		// neither, but still gets a CRC.
		if (binData.length >= MAGIC_OFFSET + 16) {
			String module = new String(binData, MAGIC_OFFSET, 8, java.nio.charset.StandardCharsets.US_ASCII).trim();
			if (isSystem) {
				magicStringFind = module;
				byte[] v = new byte[8];
				System.arraycopy(binData, MAGIC_OFFSET + 8, v, 0, 8);
				version = MCUUpgradeCommonFunction.transVersionToInt(v);
			} else {
				magicStringNeed = module;
			}
		}
		CRC32 crc = new CRC32();
		crc.update(binData);
		binCRC = (int) crc.getValue();
	}

	/** Data records (type 00) with extended linear addresses (type 04), laid out from the lowest address. */
	static byte[] parseHex(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// base is the upper address from the latest type-04 record; start is the address of the
		// first data record, which becomes offset 0 of the output.
		long base = 0, start = -1;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				if (line.charAt(0) != ':')
					throw new IllegalArgumentException("not a hex record: " + line);
				int n = Integer.parseInt(line.substring(1, 3), 16);
				// Count, two address bytes, type, n data bytes and checksum make n + 5 bytes; a
				// line too short for them throws in substring, and readHexFile catches it.
				byte[] rec = new byte[n + 5];
				int sum = 0;
				for (int i = 0; i < rec.length; i++) {
					rec[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
					sum += rec[i] & 0xFF;
				}
				// All record bytes, checksum included, must add up to 0 modulo 256.
				if ((sum & 0xFF) != 0)
					throw new IllegalArgumentException("bad checksum: " + line);
				int type = rec[3] & 0xFF;
				// The end-of-file record stops reading; types other than 00, 01 and 04 are
				// skipped.
				if (type == 0x01)
					break;
				if (type == 0x04) {
					base = ((rec[4] & 0xFFL) << 24) | ((rec[5] & 0xFFL) << 16);
				} else if (type == 0x00) {
					// Base 0x08000000 and record address 0x0100 give 0x08000100.
					long addr = base + (((rec[1] & 0xFF) << 8) | (rec[2] & 0xFF));
					if (start < 0)
						start = addr;
					long at = addr - start;
					// Gaps are filled with 0xFF: with 0x10 bytes written and the next record at
					// offset 0x20, 16 bytes of 0xFF go in first.
					while (out.size() < at)
						out.write(0xFF);
					// A record below what is already written, whether overlapping or lower than
					// the first, ends parsing with an exception.
					if (at < out.size())
						throw new IllegalArgumentException("records out of order");
					out.write(rec, 4, n);
				}
			}
		} finally {
			reader.close();
		}
		return out.toByteArray();
	}
}
