package com.lanvofen.ym.bluetooth.dataoperate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanvofen.ym.bluetooth.entity.ConnAck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sensor's packets that bind and unbind rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketManagerTest {
    private final PacketManager pm = PacketManager.getInstance();

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void connectIs24BytesWithModeFlagAccountAndBigEndianNumbers() {
        byte[] p = pm.mqttConnect((byte) 0x48, (byte) 0x09, "012345AB", 0x7fffffff, 12345678L);
        assertArrayEquals(bytes(0x10, 22, 0x09, 0x48, '0', '1', '2', '3', '4', '5', 'A', 'B',
                0x7f, 0xff, 0xff, 0xff, 0, 0, 0, 0, 0x00, 0xbc, 0x61, 0x4e), p);
    }

    @Test
    public void connAckGivesModeCodeUidAndVersions() {
        ConnAck ack = pm.parseConnAkc(bytes(0x20, 12, 0x02, 0x05, 'S', 'N', '0', '0', '0', '1', 2, 1, 3, 4));
        assertEquals(0x02, ack.status);
        assertEquals(5, ack.rc);
        assertEquals("SN0001", ack.uID);
        assertEquals(2, ack.hwVersion);
        assertEquals(1, ack.swVersionMajor);
        assertEquals(3, ack.swVersionMinor);
        assertEquals(4, ack.protocolVersion);
    }

    @Test
    public void resetIsCommand5AAndPubAckCarriesItsCode() {
        assertArrayEquals(bytes(0x30, 1, 0x5A), pm.reset());
        assertEquals(0, pm.pubAck(bytes(0x40, 1, 0)));
        assertEquals(2, pm.pubAck(bytes(0x40, 1, 2)));
    }
}
