/*
 * Stand-in for the Bluetooth crash sensor in the car (no device here). It speaks the packets of
 * com.lanvofen.ym.bluetooth.dataoperate.PacketManager over a pair of streams: it answers CONNECT
 * with a CONNACK in the CONNECT's mode, a command (the reset) with a PUBACK, and on request sends
 * crash records (30 05 43 eventId cnt ci cs) and pings (C0 01 n). A run plugs the streams into
 * the shadow Bluetooth socket of the device it makes; close() drops the link.
 */
package standin.sensor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SensorStandIn {
    public static final int CONNECT = 0x10, CONNACK = 0x20, COMMAND = 0x30, PUBACK = 0x40, PING = 0xC0;
    public static final int MODE_BIND = 0x02, MODE_UNBIND = 0x09;
    public static final int CMD_RESET = 0x5A, CMD_CRASH = 0x43;

    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private final byte[] uid;
    private final List<byte[]> received = new ArrayList<byte[]>();
    private volatile int connAckRc = 0;
    private volatile int pubAckRc = 0;
    private volatile boolean bound = false;
    private volatile boolean closed = false;
    private int pingSeq = 0;
    private Thread reader;

    /** fromPhone: what the phone writes; toPhone: what the phone reads. uid: 6 ASCII characters. */
    public SensorStandIn(InputStream fromPhone, OutputStream toPhone, String uid) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
        this.uid = new byte[6];
        byte[] u = uid.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(u, 0, this.uid, 0, Math.min(6, u.length));
    }

    /** Return code of the next CONNACKs (0 accepted). */
    public void setConnAckRc(int rc) {
        connAckRc = rc;
    }

    /** Return code of the next PUBACKs (0 done). */
    public void setPubAckRc(int rc) {
        pubAckRc = rc;
    }

    /** True after an accepted bind CONNECT, false again after a reset. */
    public boolean isBound() {
        return bound;
    }

    public SensorStandIn start() {
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "sensor-standin");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /** Drops the link: the phone's read sees the end of the stream. */
    public void close() {
        closed = true;
        try {
            toPhone.close();
        } catch (IOException ignored) {
        }
    }

    /** One crash record; several records go out in one write. */
    public void sendCrash(int[]... records) throws IOException {
        byte[] out = new byte[records.length * 7];
        for (int i = 0; i < records.length; i++) {
            int[] r = records[i]; // eventId, cnt, ci, cs
            byte[] rec = {COMMAND, 5, CMD_CRASH, (byte) r[0], (byte) r[1], (byte) r[2], (byte) r[3]};
            System.arraycopy(rec, 0, out, i * 7, 7);
        }
        send(out);
    }

    public void ping() throws IOException {
        send(new byte[]{(byte) PING, 1, (byte) (++pingSeq)});
    }

    /** Packets received from the phone so far, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /**
     * Waits up to timeoutMs for the count-th packet (1 = first) from the phone whose first byte is
     * type and, when third >= 0, whose third byte is third; returns it or null.
     */
    public byte[] await(int type, int third, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                int seen = 0;
                for (byte[] p : received) {
                    if ((p[0] & 0xFF) == type && (third < 0 || (p.length > 2 && (p[2] & 0xFF) == third))
                            && ++seen == count) {
                        return p;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    private synchronized void send(byte[] data) throws IOException {
        toPhone.write(data);
        toPhone.flush();
    }

    private void readLoop() {
        byte[] buf = new byte[1024];
        byte[] pending = new byte[0];
        while (!closed) {
            try {
                // The pipe's writer may be a phone thread that has ended; available() waits out
                // that case where read() would fail.
                int n = fromPhone.available();
                if (n <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                n = fromPhone.read(buf, 0, Math.min(n, buf.length));
                byte[] all = new byte[pending.length + n];
                System.arraycopy(pending, 0, all, 0, pending.length);
                System.arraycopy(buf, 0, all, pending.length, n);
                int pos = 0;
                // fixed header: type, remaining length
                while (all.length - pos >= 2 && all.length - pos >= 2 + (all[pos + 1] & 0xFF)) {
                    int len = 2 + (all[pos + 1] & 0xFF);
                    byte[] packet = new byte[len];
                    System.arraycopy(all, pos, packet, 0, len);
                    pos += len;
                    handle(packet);
                }
                pending = new byte[all.length - pos];
                System.arraycopy(all, pos, pending, 0, pending.length);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                if (closed) {
                    return;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void handle(byte[] p) throws IOException {
        synchronized (received) {
            received.add(p);
            received.notifyAll();
        }
        switch (p[0] & 0xFF) {
            case CONNECT:
                if (p.length < 4) {
                    break;
                }
                byte mode = p[2];
                int rc = connAckRc;
                if (rc == 0 && mode == MODE_BIND) {
                    bound = true;
                }
                byte[] ack = new byte[14];
                ack[0] = CONNACK;
                ack[1] = 12;
                ack[2] = mode;
                ack[3] = (byte) rc;
                System.arraycopy(uid, 0, ack, 4, 6);
                ack[10] = 1; // hardware
                ack[11] = 1; // software major
                ack[12] = 0; // software minor
                ack[13] = 1; // protocol
                send(ack);
                break;
            case COMMAND:
                if (p.length < 3) {
                    break;
                }
                int prc = pubAckRc;
                if (prc == 0 && (p[2] & 0xFF) == CMD_RESET) {
                    bound = false;
                }
                send(new byte[]{PUBACK, 1, (byte) prc});
                break;
            default: // C0 00: answer to a ping
                break;
        }
    }
}
