package cn.obtezo.model.mcuupgrade;

class MCUUpgradeCommonFunction {
	static int getUnsignedByte(byte b) {
		return b & 0xFF;
	}

	/** 8 ASCII digits "YYYYMMDD" as the number YYYYMMDD; 0 when they are not digits. */
	static int transVersionToInt(byte[] v8) {
		int v = 0;
		for (int i = 0; i < 8 && i < v8.length; i++) {
			if (v8[i] < '0' || v8[i] > '9')
				return 0;
			v = v * 10 + (v8[i] - '0');
		}
		return v;
	}
}
