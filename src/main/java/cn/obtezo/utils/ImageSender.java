package cn.obtezo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import cn.obtezo.prototol.codec.ToDeviceCodec;

/**
 * Junction pictures for the HUD (id ToDeviceCodec.ID_IMAGE): a JPEG in numbered chunks. Only a box
 * that reported it can show pictures gets them.
 */
public class ImageSender {
	public static final int SUB_IMAGE = 0x10;	// seq u16, count u16, data
	public static final int SUB_HIDE = 0x12;
	static final int CHUNK = ToDeviceCodec.MAX_PAYLOAD - 5;
	private static ImageSender instance;
	private boolean mCrossSupport = false;
	private CrossSupportCallback mCallback;

	public interface CrossSupportCallback {
		void onSupported();
	}

	public static synchronized ImageSender getInstance() {
		if (instance == null)
			instance = new ImageSender();
		return instance;
	}

	public boolean isCrossSupport() {
		return mCrossSupport;
	}

	/** Told by the box; a waiting screen hears of it once. */
	public void setCrossSupport(boolean support) {
		mCrossSupport = support;
		if (support && mCallback != null)
			mCallback.onSupported();
	}

	public void setCrossSupportCallback(CrossSupportCallback callback) {
		mCallback = callback;
	}

	public void sendImage(Bitmap bitmap) {
		if (!mCrossSupport || bitmap == null)
			return;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		byte[] jpg = bos.toByteArray();
		int count = (jpg.length + CHUNK - 1) / CHUNK;
		for (int i = 0; i < count; i++) {
			int len = Math.min(CHUNK, jpg.length - i * CHUNK);
			byte[] p = new byte[5 + len];
			p[0] = SUB_IMAGE;
			p[1] = (byte) i;
			p[2] = (byte) (i >> 8);
			p[3] = (byte) count;
			p[4] = (byte) (count >> 8);
			System.arraycopy(jpg, i * CHUNK, p, 5, len);
			ToDeviceCodec.send(ToDeviceCodec.ID_IMAGE, p);
		}
	}

	public void hideCross() {
		if (mCrossSupport)
			ToDeviceCodec.send(ToDeviceCodec.ID_IMAGE, new byte[]{SUB_HIDE});
	}
}
