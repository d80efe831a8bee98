// Stand-in for the comm server (TCP) that the app's commcenter logs in to: 0x7E frames,
// 0x8001 answers, GPS uploads kept, 0x9101 pushes on request.
package standin.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Frame: 7E | escaped(header | body | xor) | 7E. Header: id u16, attribute u16 (bits 0-9 body
 * length, bit 13 sub-packet field), identity 10 bytes BCD, serial u16, [count u16, index u16].
 * Body: zlib. Requests (login 0x1100, heartbeat 0x0002, logout 0x1003, data 0x1101) are answered
 * with 0x8001 carrying the request's serial in the header and (serial, id, result 0) in the body.
 */
public class CommServer {
	public static final int ID_ACK = 0x0001;
	public static final int ID_HEARTBEAT = 0x0002;
	public static final int ID_LOGOUT = 0x1003;
	public static final int ID_LOGIN = 0x1100;
	public static final int ID_DATA = 0x1101;
	public static final int ID_ANSWER = 0x8001;
	public static final int ID_PUSH = 0x9101;
	public static final int FLAG_CHAT = 0x1001;
	public static final int FLAG_UNBIND = 0x1002;
	public static final int FLAG_OFFLINE = 0xCC01;
	public static final int MODEL_LOCATION = 0x0002;

	/** One frame the client sent, body inflated. */
	public static class Frame {
		public int id;
		public int serial;
		public String sn;
		public int subCount;
		public int subIndex;
		public byte[] body;

		public String toString() {
			return String.format("0x%04x #%d sn=%s", id, serial, sn);
		}
	}

	/** One location of a GPS upload (degrees). */
	public static class GpsFix {
		public String sn;
		public double lat;
		public double lon;
		public int satellites;
		public int speed;
	}

	private final int mWantedPort;
	private ServerSocket mServer;
	private final List<Frame> mFrames = Collections.synchronizedList(new ArrayList<Frame>());
	private final List<GpsFix> mGps = Collections.synchronizedList(new ArrayList<GpsFix>());
	private final Map<String, Connection> mSessions = new ConcurrentHashMap<String, Connection>();
	private int mSerial = 0;

	public CommServer(int port) {
		mWantedPort = port;
	}

	public synchronized void start() throws IOException {
		if (mServer != null) {
			return;
		}
		mServer = new ServerSocket(mWantedPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "comm-standin");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public List<Frame> frames() {
		synchronized (mFrames) {
			return new ArrayList<Frame>(mFrames);
		}
	}

	/** Frames with this message id, in arrival order. */
	public List<Frame> frames(int id) {
		List<Frame> out = new ArrayList<Frame>();
		for (Frame f : frames()) {
			if (f.id == id) {
				out.add(f);
			}
		}
		return out;
	}

	public List<GpsFix> gpsUploads() {
		synchronized (mGps) {
			return new ArrayList<GpsFix>(mGps);
		}
	}

	/** True while a client that logged in with this sn keeps its connection. */
	public boolean isOnline(String sn) {
		Connection c = mSessions.get(sn);
		return c != null && !c.closed;
	}

	/** Closes the connection of this sn, as a lost link would. */
	public boolean drop(String sn) {
		Connection c = mSessions.remove(sn);
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}

	// ------------------------------------------------------------------ pushes

	/** A due notice: command healthlink_rescue_service_due, ..._insurance_service_due, ... */
	public boolean pushNotices(String sn, String[] commands, String[] contents) {
		List<Object[]> records = new ArrayList<Object[]>();
		for (int i = 0; i < commands.length; i++) {
			records.add(new Object[] { FLAG_CHAT,
					"{\"command\":\"" + json(commands[i]) + "\",\"content\":\"" + json(contents[i]) + "\"}" });
		}
		return push(sn, records);
	}

	public boolean pushOffline(String sn, String text) {
		return push(sn, Collections.singletonList(new Object[] { FLAG_OFFLINE, text }));
	}

	public boolean pushUnbind(String sn, String androidMac, String iosMac, String max, String serialNumber) {
		String text = "{\"androidMacAddress\":\"" + json(androidMac) + "\",\"iosMacAddress\":\"" + json(iosMac)
				+ "\",\"max\":\"" + json(max) + "\",\"serialNumber\":\"" + json(serialNumber) + "\"}";
		return push(sn, Collections.singletonList(new Object[] { FLAG_UNBIND, text }));
	}

	/** 0x9101: time6, then per record flag u16 and UTF-8 text ending in \0. */
	public boolean push(String sn, List<Object[]> records) {
		Connection c = mSessions.get(sn);
		if (c == null || c.closed) {
			return false;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Calendar cal = Calendar.getInstance();
		body.write(cal.get(Calendar.YEAR) % 100);
		body.write(cal.get(Calendar.MONTH) + 1);
		body.write(cal.get(Calendar.DAY_OF_MONTH));
		body.write(cal.get(Calendar.HOUR_OF_DAY));
		body.write(cal.get(Calendar.MINUTE));
		body.write(cal.get(Calendar.SECOND));
		for (Object[] r : records) {
			int flag = (Integer) r[0];
			body.write(flag >> 8);
			body.write(flag);
			byte[] text = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
			body.write(text, 0, text.length);
			body.write(0);
		}
		return c.send(ID_PUSH, nextSerial(), sn, body.toByteArray());
	}

	private synchronized int nextSerial() {
		return mSerial++ & 0xffff;
	}

	private static String json(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// ------------------------------------------------------------------ connections

	private void acceptLoop() {
		while (true) {
			final Socket s;
			try {
				s = mServer.accept();
			} catch (IOException e) {
				return;
			}
			final Connection c = new Connection(s);
			Thread t = new Thread(new Runnable() {
				public void run() {
					c.readLoop();
				}
			}, "comm-standin-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	private class Connection {
		final Socket socket;
		volatile boolean closed;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void readLoop() {
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			try {
				InputStream in = socket.getInputStream();
				int n;
				while ((n = in.read(buf)) != -1) {
					pending.write(buf, 0, n);
					byte[] data = pending.toByteArray();
					int consumed = 0;
					while (true) {
						int start = indexOf(data, consumed, (byte) 0x7e);
						if (start < 0) {
							consumed = data.length;
							break;
						}
						int end = indexOf(data, start + 1, (byte) 0x7e);
						if (end < 0) {
							consumed = start;
							break;
						}
						if (end == start + 1) {// two flags: the second starts the frame
							consumed = end;
							continue;
						}
						byte[] raw = new byte[end - start - 1];
						System.arraycopy(data, start + 1, raw, 0, raw.length);
						handle(raw);
						consumed = end + 1;
					}
					pending.reset();
					pending.write(data, consumed, data.length - consumed);
				}
			} catch (IOException e) {
				// connection dropped
			} finally {
				closed = true;
				try {
					socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}

		void handle(byte[] escaped) {
			byte[] f = descape(escaped);
			if (f.length < 17) {
				return;
			}
			byte check = 0;
			for (int i = 0; i < f.length - 1; i++) {
				check ^= f[i];
			}
			if (check != f[f.length - 1]) {
				System.err.println("comm stand-in: bad check code");
				return;
			}
			Frame frame = new Frame();
			frame.id = u16(f, 0);
			int attribute = u16(f, 2);
			byte[] bcd = new byte[10];
			System.arraycopy(f, 4, bcd, 0, 10);
			frame.sn = bcd2Str(bcd);
			frame.serial = u16(f, 14);
			int head = 16;
			if ((attribute & 0x2000) != 0) {
				frame.subCount = u16(f, 16);
				frame.subIndex = u16(f, 18);
				head = 20;
			}
			int len = attribute & 0x3ff;
			if (head + len + 1 != f.length) {
				System.err.println("comm stand-in: bad length " + frame);
				return;
			}
			byte[] zipped = new byte[len];
			System.arraycopy(f, head, zipped, 0, len);
			frame.body = len == 0 ? new byte[0] : inflate(zipped);
			mFrames.add(frame);
			switch (frame.id) {
			case ID_LOGIN:
				Connection old = mSessions.put(frame.sn, this);
				if (old != null && old != this) {
					old.close();
				}
				answer(frame);
				break;
			case ID_DATA:
				readUpload(frame);
				answer(frame);
				break;
			case ID_HEARTBEAT:
			case ID_LOGOUT:
				answer(frame);
				break;
			default:
				break;
			}
		}

		void answer(Frame req) {
			byte[] body = new byte[] { (byte) (req.serial >> 8), (byte) req.serial, (byte) (req.id >> 8),
					(byte) req.id, 0 };
			send(ID_ANSWER, req.serial, req.sn, body);
		}

		synchronized boolean send(int id, int serial, String sn, byte[] body) {
			byte[] zipped = deflate(body);
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			f.write(id >> 8);
			f.write(id);
			f.write((zipped.length >> 8) & 0x03);
			f.write(zipped.length);
			byte[] bcd = str2Bcd(sn);
			f.write(bcd, 0, bcd.length);
			f.write(serial >> 8);
			f.write(serial);
			f.write(zipped, 0, zipped.length);
			byte[] plain = f.toByteArray();
			byte check = 0;
			for (byte b : plain) {
				check ^= b;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0x7e);
			byte[] esc = escape(plain);
			out.write(esc, 0, esc.length);
			byte[] escCheck = escape(new byte[] { check });
			out.write(escCheck, 0, escCheck.length);
			out.write(0x7e);
			try {
				OutputStream os = socket.getOutputStream();
				os.write(out.toByteArray());// one write per frame
				os.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** 0x1101: time6, then {model code u16, model data}; location models are kept. */
	private void readUpload(Frame frame) {
		byte[] b = frame.body;
		int p = 6;
		while (p + 2 <= b.length) {
			int code = u16(b, p);
			p += 2;
			if (code != MODEL_LOCATION || p + 20 > b.length) {
				return;
			}
			GpsFix fix = new GpsFix();
			fix.sn = frame.sn;
			p += 6;// time
			fix.satellites = b[p++] & 0xff;
			fix.lat = s32(b, p) / 1e6;
			p += 4;
			fix.lon = s32(b, p) / 1e6;
			p += 4;
			fix.speed = b[p++] & 0xff;
			p += 2;// course
			int wlans = b[p++] & 0xff;
			p += wlans * 7;
			int cells = b[p++] & 0xff;
			p += cells * 19;
			mGps.add(fix);
		}
	}

	// ------------------------------------------------------------------ byte helpers

	private static int indexOf(byte[] data, int from, byte b) {
		for (int i = from; i < data.length; i++) {
			if (data[i] == b) {
				return i;
			}
		}
		return -1;
	}

	private static int u16(byte[] b, int p) {
		return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
	}

	private static int s32(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	static byte[] escape(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : in) {
			if (b == 0x7e) {
				out.write(0x7d);
				out.write(0x02);
			} else if (b == 0x7d) {
				out.write(0x7d);
				out.write(0x01);
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	static byte[] descape(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == 0x7d && i + 1 < in.length) {
				out.write(in[++i] == 0x02 ? 0x7e : 0x7d);
			} else {
				out.write(in[i]);
			}
		}
		return out.toByteArray();
	}

	static byte[] str2Bcd(String sn) {
		String digits = sn == null ? "" : sn.replaceAll("[^0-9]", "");
		while (digits.length() < 20) {
			digits = "0" + digits;
		}
		byte[] out = new byte[10];
		for (int i = 0; i < 10; i++) {
			out[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
		}
		return out;
	}

	static String bcd2Str(byte[] bcd) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bcd) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	static byte[] deflate(byte[] in) {
		Deflater d = new Deflater();
		d.setInput(in);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		while (!d.finished()) {
			out.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] in) {
		Inflater inf = new Inflater();
		inf.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				if (n == 0 && inf.needsInput()) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			return new byte[0];
		} finally {
			inf.end();
		}
		return out.toByteArray();
	}
}
