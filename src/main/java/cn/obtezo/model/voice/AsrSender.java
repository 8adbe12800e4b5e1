/*
 * Builds the two voice-page payloads for the HUD and sends them through ToDeviceCodec.send under
 * ID_ASR.
 */
package cn.obtezo.model.voice;

import cn.obtezo.prototol.codec.ToDeviceCodec;

/** The voice page on the HUD (id ToDeviceCodec.ID_ASR). */
public class AsrSender {
	public static final int SUB_HIDE = 0x10;
	public static final int SUB_ROUTES = 0x12;		// n u8, then each route's text, 0-terminated

	public static void sendHideAsrPage() {
		ToDeviceCodec.send(ToDeviceCodec.ID_ASR, new byte[]{SUB_HIDE});
	}

	public static void sendRoutePlanInfo(String[] routeInfos, int n) {
		StringBuilder sb = new StringBuilder();
		for (String s : routeInfos)
			sb.append(s == null ? "" : s).append('\0');
		byte[] text = sb.toString().getBytes(ToDeviceCodec.TEXT_CHARSET);
		// The text is cut so that it fits MAX_PAYLOAD together with the sub and count bytes; n is
		// sent as given, not as the array length.
		int len = Math.min(text.length, ToDeviceCodec.MAX_PAYLOAD - 2);
		byte[] p = new byte[2 + len];
		p[0] = SUB_ROUTES;
		p[1] = (byte) n;
		System.arraycopy(text, 0, p, 2, len);
		ToDeviceCodec.send(ToDeviceCodec.ID_ASR, p);
	}
}
