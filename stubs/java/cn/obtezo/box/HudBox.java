/*
 * Stand-in for the HUD/OBD box at the other end of the Bluetooth link (a device, not rebuilt):
 * it reads the app's frames, keeps them, answers what the app asks from the values it is given,
 * and sends the frames a box sends. Frames and ids are the app's own (ToDeviceCodec).
 */
package cn.obtezo.box;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import cn.obtezo.model.carsystem.ControlModule;
import cn.obtezo.model.carsystem.DeviceModule;
import cn.obtezo.model.carsystem.TpmsModule;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.prototol.codec.ToureDevCodec;

public class HudBox {
	private final InputStream fromApp;
	private final OutputStream toApp;
	private final List<byte[]> received = new ArrayList<>();
	/**
	 * The box sends every frame from one thread that lives as long as the link: a pipe's reader
	 * fails once the thread that wrote to it last has ended.
	 */
	private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "HUD box sender");
		t.setDaemon(true);
		return t;
	});
	private java.util.concurrent.ScheduledFuture<?> fileRequests;

	/** What the box reports about itself. */
	public int upgradeMethod = 0;
	public int carCommands = 0;
	public String obdType = "";
	/** Whether the box shows junction pictures. */
	public boolean junctionPictures = true;
	/** The box's firmware: its module (8 characters), version (8 digits) and UUID. */
	public String mcuModule = "HUD2016A";
	public String mcuVersion = "20161201";
	public byte[] mcuUuid = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f, 0x60, 0x71};
	/** The firmware image the bootloader last took in, once its CRC matched. */
	public byte[] flashed;
	private byte[] incoming;
	private int incomingCrc, framesLeft;
	static final int FRAME_SIZE = 75, FRAME_DATA = 73;
	private byte[] pak;
	private String pakMd5;
	private int pakVersion, pakNext;
	static final int PAK_CHUNK = 200;
	/** The faults a quick check finds (5-character codes). */
	public String[] faults = new String[0];

	public HudBox(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
	}

	/** Powers the box on: it starts reading what the app sends. */
	public HudBox start() {
		Thread t = new Thread("HUD box") {
			@Override
			public void run() {
				try {
					readFrames();
				} catch (IOException e) {
					// link closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return this;
	}

	void readFrames() throws IOException {
		while (true) {
			if (fromApp.read() != 0xFF || fromApp.read() != 0x55)
				continue;
			int len = fromApp.read();
			byte[] payload = new byte[len];
			int sum = len, n = 0;
			while (n < len)
				n += Math.max(0, fromApp.read(payload, n, len - n));
			for (byte b : payload)
				sum += b & 0xFF;
			if ((sum & 0xFF) != fromApp.read())
				continue;
			synchronized (received) {
				received.add(payload);
			}
			answer(payload);
		}
	}

	void answer(byte[] p) throws IOException {
		int id = p[0] & 0xFF, sub = p.length > 1 ? p[1] & 0xFF : -1;
		if (id == ToDeviceCodec.ID_APP && sub == ToureDevCodec.SUB_INIT_OK) {
			sendInfo();
		} else if (id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE && sub == 0x16 && p.length >= 42) {
			// Method 2: a .pak is on offer (size, MD5 as 32 ASCII digits, version); take it in 200-byte pieces.
			pak = new byte[le32(p, 2)];
			pakMd5 = new String(p, 6, 32, StandardCharsets.US_ASCII);
			pakVersion = le32(p, 38);
			pakNext = 0;
			askPak();
		} else if (id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE && sub == 0x20 && pak != null && p.length >= 6) {
			int start = le32(p, 2);
			System.arraycopy(p, 6, pak, start, Math.min(p.length - 6, pak.length - start));
			pakNext = start + PAK_CHUNK;
			if (pakNext < pak.length) {
				askPak();
			} else if (md5(pak).equals(pakMd5)) {
				send(id, new byte[]{0x31, 0x01, (byte) pakVersion, (byte) (pakVersion >> 8), (byte) (pakVersion >> 16), (byte) (pakVersion >> 24)});
			}
		} else if (id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE && sub == 0x30 && p.length > 3 && p[2] == 1 && p[3] == 0 && pak != null) {
			// Start now: the box restarts into the image it assembled and reports itself again.
			flashed = pak;
			mcuVersion = String.valueOf(le32(pak, 8));
			pak = null;
			sendInfo();
		} else if (id == ToDeviceCodec.ID_APP && sub == ToureDevCodec.SUB_FAST_DETECT) {
			send(ToDeviceCodec.ID_CAR_DATA, new byte[]{DeviceModule.SUB_SCANNING, 1});
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			r.write(DeviceModule.SUB_FAULTS);
			r.write(faults.length);
			for (String f : faults)
				r.write(f.getBytes(StandardCharsets.US_ASCII), 0, 5);
			send(ToDeviceCodec.ID_CAR_DATA, r.toByteArray());
		} else if ((id == ToDeviceCodec.ID_MCU_UPGRADE || id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE) && sub == 0x10 && p.length > 2 && p[2] == 0) {
			// Which module: method 1 puts the string after a status byte, method 2 right after the sub-command.
			ByteArrayOutputStream m = new ByteArrayOutputStream();
			m.write(0x11);
			if (id == ToDeviceCodec.ID_MCU_UPGRADE)
				m.write(0);
			m.write(mcuModule.getBytes(StandardCharsets.US_ASCII));
			send(id, m.toByteArray());
		} else if (id == ToDeviceCodec.ID_MCU_UPGRADE && sub == 0x10 && p.length > 2 && p[2] == 1) {
			// Into the bootloader: it names its module and waits for the file's info.
			ByteArrayOutputStream m = new ByteArrayOutputStream();
			m.write(0x21);
			m.write(mcuModule.getBytes(StandardCharsets.US_ASCII));
			send(id, m.toByteArray());
		} else if (id == ToDeviceCodec.ID_MCU_UPGRADE && sub == 0x20 && p.length >= 11) {
			// File info: length and CRC32, little-endian; then all frames are asked for at once.
			int len = le32(p, 2);
			incomingCrc = le32(p, 6);
			incoming = new byte[len];
			framesLeft = (len + FRAME_DATA - 1) / FRAME_DATA;
			send(id, new byte[]{0x31, 0, 0, (byte) FRAME_SIZE, 0, 0, (byte) framesLeft, (byte) (framesLeft >> 8)});
		} else if (id == 0x38 && incoming != null && p.length >= 3) {
			int seq = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
			int at = seq * FRAME_DATA;
			System.arraycopy(p, 3, incoming, at, Math.min(p.length - 3, incoming.length - at));
			if (--framesLeft == 0) {
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(incoming);
				if ((int) crc.getValue() == incomingCrc) {
					flashed = incoming;
					mcuVersion = new String(incoming, 0x108, 8, StandardCharsets.US_ASCII);
				}
				incoming = null;
			}
		} else if ((id == ToDeviceCodec.ID_MCU_UPGRADE || id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE) && sub == 0x12) {
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			v.write(0x13);
			v.write(mcuVersion.getBytes(StandardCharsets.US_ASCII));
			send(id, v.toByteArray());
		} else if ((id == ToDeviceCodec.ID_MCU_UPGRADE || id == ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE) && sub == 0x14) {
			ByteArrayOutputStream u = new ByteArrayOutputStream();
			u.write(0x15);
			u.write(mcuUuid);
			send(id, u.toByteArray());
		} else if (id == ToDeviceCodec.ID_CONTROL && sub == ControlModule.SUB_COMMAND) {
			boolean can = (carCommands >> p[2] & 1) == 1;
			send(ToDeviceCodec.ID_CONTROL, new byte[]{ControlModule.SUB_RESULT, p[2], (byte) (can ? 0 : 1)});
		}
	}

	/** What the box is: its upgrade method, the car commands it can carry out, its features, the car's OBD type. */
	public void sendInfo() throws IOException {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(new byte[]{DeviceModule.SUB_INFO, (byte) upgradeMethod, (byte) carCommands, (byte) (junctionPictures ? 1 : 0)});
		info.write(obdType.getBytes(StandardCharsets.US_ASCII));
		send(ToDeviceCodec.ID_CAR_DATA, info.toByteArray());
		if (upgradeMethod == 2) {
			// A method-2 box names its module first, then asks for a file once a second while it has none.
			ByteArrayOutputStream m = new ByteArrayOutputStream();
			m.write(0x11);
			m.write(mcuModule.getBytes(StandardCharsets.US_ASCII));
			send(ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE, m.toByteArray());
			if (fileRequests == null)
				fileRequests = sender.scheduleWithFixedDelay(() -> {
					if (pak == null && flashed == null)
						write(ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE, new byte[]{0x17});
				}, 1, 1, TimeUnit.SECONDS);
		}
	}

	private void askPak() throws IOException {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(0x21);
		r.write(mcuModule.getBytes(StandardCharsets.US_ASCII));
		r.write(new byte[]{(byte) pakNext, (byte) (pakNext >> 8), (byte) (pakNext >> 16), (byte) (pakNext >> 24), (byte) PAK_CHUNK, 0});
		send(ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE, r.toByteArray());
		int secondsLeft = (pak.length - pakNext) / PAK_CHUNK;
		send(ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE, new byte[]{0x23, (byte) secondsLeft, (byte) (secondsLeft >> 8), 0, 0});
	}

	static int le32(byte[] p, int at) {
		return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Queues a frame; the sender thread writes it. */
	public void send(int id, byte[] payload) throws IOException {
		sender.execute(() -> write(id, payload));
	}

	private void write(int id, byte[] payload) {
		try {
			toApp.write(ToDeviceCodec.pack(id, payload));
			toApp.flush();
		} catch (IOException e) {
			// link closed
		}
	}

	/** Every payload ([id, sub, data...]) the app has sent, in order. */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** The newest payload the app sent with this id and sub-command (any sub for -1), or null. */
	public byte[] latest(int id, int sub) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				byte[] p = received.get(i);
				if ((p[0] & 0xFF) == id && (sub < 0 || (p.length > 1 && (p[1] & 0xFF) == sub)))
					return p;
			}
		}
		return null;
	}

	public void sendMeter(int speed, int rpm, int waterC, int voltageMv, int fuel, char gear, long mileageKm,
			int throttle, String emission) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		m.write(new byte[]{DeviceModule.SUB_METER, (byte) speed, (byte) rpm, (byte) (rpm >> 8), (byte) (waterC + 40),
				(byte) voltageMv, (byte) (voltageMv >> 8), (byte) fuel, (byte) gear, (byte) mileageKm,
				(byte) (mileageKm >> 8), (byte) (mileageKm >> 16), (byte) (mileageKm >> 24), (byte) throttle});
		m.write(emission.getBytes(StandardCharsets.US_ASCII));
		send(ToDeviceCodec.ID_CAR_DATA, m.toByteArray());
	}

	public void sendDoors(int lf, int rf, int lr, int rr, int trunk) throws IOException {
		send(ToDeviceCodec.ID_CAR_DATA, new byte[]{DeviceModule.SUB_DOORS, (byte) lf, (byte) rf, (byte) lr, (byte) rr, (byte) trunk});
	}

	public void sendVin(String vin) throws IOException {
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		v.write(DeviceModule.SUB_VIN);
		v.write(vin.getBytes(StandardCharsets.US_ASCII));
		send(ToDeviceCodec.ID_CAR_DATA, v.toByteArray());
	}

	public void sendSafety(boolean handbrake, boolean seatbelt) throws IOException {
		send(ToDeviceCodec.ID_CAR_DATA, new byte[]{DeviceModule.SUB_SAFETY, (byte) (handbrake ? 1 : 0), (byte) (seatbelt ? 1 : 0)});
	}

	/** tyre 0 LF, 1 RF, 2 LR, 3 RR. */
	public void sendTyre(int tyre, int kpa, int tempC, int status) throws IOException {
		send(ToDeviceCodec.ID_TPMS, new byte[]{TpmsModule.SUB_DATA, (byte) tyre, (byte) kpa, (byte) (kpa >> 8), (byte) (tempC + 40), (byte) status});
	}

	/** The driver pressed the box's voice key. */
	public void askVoiceDialog() throws IOException {
		send(ToDeviceCodec.ID_APP, new byte[]{ToureDevCodec.SUB_ASR_DLG, 0x01});
	}

	public void askPhoneState() throws IOException {
		send(ToDeviceCodec.ID_PHONE, new byte[]{0x11});
	}

	public void askCallerName() throws IOException {
		send(ToDeviceCodec.ID_PHONE, new byte[]{0x13});
	}

	public void askTraffic() throws IOException {
		send(ToDeviceCodec.ID_TRAFFIC, new byte[]{0x11});
	}
}
