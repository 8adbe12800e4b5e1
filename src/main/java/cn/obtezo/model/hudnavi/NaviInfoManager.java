/*
 * Encodes guidance events as byte payloads and sends each one at once through ToDeviceCodec.send
 * under ID_NAVI. A lazily made singleton holds two pieces of state. One is whether guidance runs,
 * which onAmapNavigating sets and DeviceModule's heartbeat reads through isThereNavigating. The
 * other is the last road name sent, which stops repeats. Multi-byte numbers go low byte first,
 * 16-bit ones by shifts and 32-bit ones through putInt; text uses ToDeviceCodec.TEXT_CHARSET.
 */
package cn.obtezo.model.hudnavi;

import android.content.Context;

import cn.obtezo.prototol.codec.ToDeviceCodec;

/**
 * Guidance state for the HUD (id ToDeviceCodec.ID_NAVI): each event goes to the box as one
 * frame, numbers little-endian.
 */
public class NaviInfoManager {
	public static final int SUB_NAVIGATING = 0x10;	// u8 0/1
	public static final int SUB_CAMERA = 0x12;		// distance u16, show u8, type u8
	public static final int SUB_LIMIT = 0x14;		// distance u16, speed u8
	public static final int SUB_LINE = 0x16;		// remaining u32, total u32
	public static final int SUB_STEP = 0x18;		// icon u8, distance u32
	public static final int SUB_ROAD = 0x1A;		// name
	public static final int SUB_LANE = 0x1C;		// one byte a lane
	public static final int SUB_LANE_EX = 0x1E;		// background, recommended, per lane

	private static NaviInfoManager instance;
	private boolean mNavigating = false;
	private String mNextRoadName = null;

	/**
	 * synchronized so that two threads asking for the first time still get a single instance.
	 */
	public static synchronized NaviInfoManager getInstance() {
		if (instance == null)
			instance = new NaviInfoManager();
		return instance;
	}

	public void init(Context context) {
		// Forgetting the last name makes the next onNextRoadName send even an unchanged name.
		mNextRoadName = null;
	}

	public void deinit() {
		mNavigating = false;
	}

	/**
	 * After this, the next road name is sent even if it equals the one sent before.
	 */
	public void clearNextRoadName() {
		mNextRoadName = null;
	}

	public boolean isThereNavigating() {
		return mNavigating;
	}

	public void notifyNavigatingState() {
		send(new byte[]{SUB_NAVIGATING, (byte) (mNavigating ? 1 : 0)});
	}

	public void onAmapNavigating(boolean navigating) {
		mNavigating = navigating;
		notifyNavigatingState();
	}

	public void onCameraDistance(int distance, int show, int cameraType) {
		// Only the low 16 bits of distance go out: 1300 (0x0514) is sent as 0x14, 0x05, and larger
		// values wrap.
		send(new byte[]{SUB_CAMERA, (byte) distance, (byte) (distance >> 8), (byte) show, (byte) cameraType});
	}

	public void onLimitSpeed(int distance, int speed) {
		send(new byte[]{SUB_LIMIT, (byte) distance, (byte) (distance >> 8), (byte) speed});
	}

	public void onLineInfo(int pathRetainDistance, int pathAllLength) {
		// 1 sub byte plus two 4-byte little-endian ints: remaining at 1..4, total at 5..8.
		byte[] p = new byte[9];
		p[0] = SUB_LINE;
		putInt(p, 1, pathRetainDistance);
		putInt(p, 5, pathAllLength);
		send(p);
	}

	public void onStepInfo(int iconType, int stepRetainDistance) {
		// 1 sub byte, 1 icon byte and a 4-byte distance at 2..5.
		byte[] p = new byte[6];
		p[0] = SUB_STEP;
		p[1] = (byte) iconType;
		putInt(p, 2, stepRetainDistance);
		send(p);
	}

	/** Sent only when it changes. */
	public void onNextRoadName(String name) {
		// A null name is ignored, and a name equal to the last one sent is not sent again.
		if (name == null || name.equals(mNextRoadName))
			return;
		mNextRoadName = name;
		byte[] t = name.getBytes(ToDeviceCodec.TEXT_CHARSET);
		// The encoded name is cut to at most 120 bytes, so this payload is at most 121 bytes.
		byte[] p = new byte[1 + Math.min(t.length, 120)];
		p[0] = SUB_ROAD;
		System.arraycopy(t, 0, p, 1, p.length - 1);
		send(p);
	}

	public void onLaneInfo(int[] lanes) {
		send(lanes(SUB_LANE, lanes));
	}

	public void onLaneInfoEx(int[] bgRecPairs) {
		send(lanes(SUB_LANE_EX, bgRecPairs));
	}

	private static byte[] lanes(int sub, int[] values) {
		// A null array sends only the sub byte, more than 32 values keep the first 32, and each
		// value keeps only its low 8 bits.
		int n = values == null ? 0 : Math.min(values.length, 32);
		byte[] p = new byte[1 + n];
		p[0] = (byte) sub;
		for (int i = 0; i < n; i++)
			p[1 + i] = (byte) values[i];
		return p;
	}

	private static void putInt(byte[] p, int at, int v) {
		// Low byte first: 0x01020304 is written as 04 03 02 01 from at onward.
		for (int i = 0; i < 4; i++)
			p[at + i] = (byte) (v >> (8 * i));
	}

	private static void send(byte[] payload) {
		ToDeviceCodec.send(ToDeviceCodec.ID_NAVI, payload);
	}
}
