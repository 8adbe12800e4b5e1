package cn.obtezo.prototol.codec;

import cn.obtezo.communication.bluetooth.BluetoothModel;

import java.nio.charset.Charset;

/**
 * The frame to and from the box: FF 55 L ID payload CS, L = 1 + payload length, CS = (L + ID +
 * payload) & 0xFF. All message ids live here, but for the firmware frames 0x38 and 0x39, which
 * McuUpgradeModel sends itself.
 */
public class ToDeviceCodec {
	public static final int ID_APP = 0x30;			// page, init OK, heartbeat, time, fast check; box asks for the voice dialog
	public static final int ID_CAR_DATA = 0x31;		// car data from the box
	public static final int ID_TPMS = 0x32;			// tyre pressure data and pairing
	public static final int ID_CONTROL = 0x33;		// car control, HUD settings
	public static final int ID_NAVI = 0x34;			// guidance state for the HUD
	public static final int ID_PHONE = 0x35;
	public static final int ID_NOTIFICATION = 0x36;
	public static final int ID_MCU_UPGRADE = 0x37;
	public static final int ID_MCU_SIMPLE_UPGRADE = 0x3A;
	public static final int ID_TRAFFIC = 0x3B;		// traffic along the route; the box asks for it with sub 0x11
	public static final int ID_ASR = 0x3C;			// voice page on the HUD
	public static final int ID_IMAGE = 0x3D;		// junction picture

	public static final int MAX_PAYLOAD = 254;
	public static final Charset TEXT_CHARSET = Charset.forName("UTF-8");

	/** One frame with the given id and payload (at most 254 bytes). */
	public static byte[] pack(int id, byte[] payload) {
		int n = payload == null ? 0 : payload.length;
		byte[] frame = new byte[n + 5];
		frame[0] = (byte) 0xFF;
		frame[1] = 0x55;
		frame[2] = (byte) (n + 1);
		frame[3] = (byte) id;
		if (n > 0)
			System.arraycopy(payload, 0, frame, 4, n);
		int cs = 0;
		for (int i = 2; i < frame.length - 1; i++)
			cs += frame[i] & 0xFF;
		frame[frame.length - 1] = (byte) cs;
		return frame;
	}

	public static void send(int id, byte[] payload) {
		BluetoothModel.getInstance().sendMessage(pack(id, payload));
	}

	/** Sub-command, then the text cut to what fits one frame. */
	static byte[] withText(int sub, byte[] head, String text) {
		byte[] t = text == null ? new byte[0] : text.getBytes(TEXT_CHARSET);
		int room = MAX_PAYLOAD - 1 - head.length;
		int len = Math.min(room, t.length);
		byte[] p = new byte[1 + head.length + len];
		p[0] = (byte) sub;
		System.arraycopy(head, 0, p, 1, head.length);
		System.arraycopy(t, 0, p, 1 + head.length, len);
		return p;
	}

	/** A notification: flag (1 SMS, 2 WeChat, 3 QQ, 16 other), title and text, each cut to fit. */
	public static void sendNotification(int flag, String title, String text) {
		String t = title == null ? "" : title;
		String s = text == null ? "" : text;
		byte[] tb = t.getBytes(TEXT_CHARSET);
		if (tb.length > 60)
			tb = java.util.Arrays.copyOf(tb, 60);
		byte[] head = new byte[2 + tb.length];
		head[0] = (byte) flag;
		head[1] = (byte) tb.length;
		System.arraycopy(tb, 0, head, 2, tb.length);
		send(ID_NOTIFICATION, withText(0x10, head, s));
	}

	/** The route's traffic, 4 bytes a segment, in as many frames as it takes. */
	public static void sendTrafficStatus(byte[] status) {
		int per = (MAX_PAYLOAD - 3) / 4 * 4;
		int total = (status.length + per - 1) / per;
		for (int i = 0; i < Math.max(1, total); i++) {
			int off = i * per;
			int len = Math.min(per, status.length - off);
			byte[] p = new byte[3 + Math.max(0, len)];
			p[0] = 0x10;
			p[1] = (byte) i;
			p[2] = (byte) total;
			if (len > 0)
				System.arraycopy(status, off, p, 3, len);
			send(ID_TRAFFIC, p);
		}
	}
}
