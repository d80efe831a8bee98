/*
 * Checks FeraceProtocol at the byte level. Each makeDataPacket frame is unescaped with
 * ByteUtils.descape, its check byte is recomputed with genCode, its header fields are read as
 * big-endian 16-bit values at fixed offsets, and its body is decompressed with ZLibUtils so the
 * entries can be counted. decodeRecivePacket is fed a hand-built body of flag, text and NUL
 * records.
 */
package com.lanvofen.android.ferace.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvofen.android.ferace.protocol.location.LocationModel;
import com.lanvofen.android.ferace.protocol.location.MGps;
import com.lanvofen.android.ym.protocol.msg.OfflineMsg;
import com.lanvofen.android.ym.protocol.msg.UnbindBtMsg;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ZLibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The data upload's sub-packets and the push records the GPS and push jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeraceProtocolTest {
	private final FeraceProtocol protocol = new FeraceProtocol(RuntimeEnvironment.getApplication());

	@Test
	public void manyLocationsSplitIntoNumberedSubPacketsOfAtMost1023Bytes() {
		Device device = new Device();
		device.sn = "86000000000000000001";
		LoginDataSource.getInstance().setDevice(device);
		List<ProtocolModel> models = new ArrayList<ProtocolModel>();
		for (int i = 0; i < 60; i++) {
			LocationModel m = new LocationModel();
			m.gps = new MGps();
			m.gps.lat = "22.5";
			m.gps.lon = String.valueOf(114 + i / 100.0);
			models.add(m);
		}
		List<byte[]> frames = protocol.makeDataPacket(models);
		// The asserted body limit is 1023 bytes, and a body is a 6-byte lead followed by 22-byte
		// entries, so one sub-packet holds at most (1023 - 6) / 22 = 46 entries and 60 locations
		// need two.
		assertEquals(2, frames.size());

		Set<Integer> indexes = new HashSet<Integer>();
		int entries = 0;
		for (byte[] frame : frames) {
			byte[] f = ByteUtils.descape(frame);
			// After descape, the check byte at length-2 covers the bytes from offset 1 up to it,
			// leaving out the first and last byte.
			byte[] checked = new byte[f.length - 3];
			System.arraycopy(f, 1, checked, 0, checked.length);
			assertEquals(ByteUtils.genCode(checked), f[f.length - 2]);
			assertEquals(0x1101, u16(f, 1));
			int attribute = u16(f, 3);
			assertTrue("sub-packet bit", (attribute & 0x2000) != 0);
			assertEquals(2, u16(f, 17));
			// Indexes are collected in a set, so two entries after two frames show that 0 and 1
			// each appear once.
			indexes.add(u16(f, 19));
			// The low ten bits of the attribute give the zipped body length, which must equal what
			// remains after the first byte, the 20 header bytes and the two closing bytes.
			int len = attribute & 0x3ff;
			assertEquals(f.length - 1 - 20 - 2, len);
			byte[] zipped = new byte[len];
			System.arraycopy(f, 21, zipped, 0, len);
			byte[] body = ZLibUtils.decompress(zipped);
			assertTrue(body.length <= 1023);
			assertEquals(0, (body.length - 6) % 22);
			// Each 22-byte entry starts with the 16-bit code 0x0002, and the count across both
			// frames must reach all 60 locations.
			for (int p = 6; p < body.length; p += 22) {
				assertEquals(0x0002, u16(body, p));
				entries++;
			}
		}
		assertEquals(60, entries);
		assertEquals(2, indexes.size());
		assertTrue(indexes.contains(0) && indexes.contains(1));
	}

	@Test
	public void entryCarriedIntoTheNextSubPacketCountsItsCodeBytes() {
		List<ProtocolModel> models = new ArrayList<ProtocolModel>();
		for (final int size : new int[] { 20, 994, 20 }) {
			ProtocolModel m = new ProtocolModel() {
				@Override
				public byte[] getData() {
					return new byte[size];
				}
			};
			m.setCode(100);
			models.add(m);
		}
		List<byte[]> frames = protocol.makeDataPacket(models);
		// With the 6-byte lead and 2-byte code per entry that the first test reads, the first
		// packet holds 6 + 22 = 28 bytes. Adding 2 + 994 would make 1024 > 1023, so the 994-byte
		// entry opens a second packet at 1002, and the last 22 bytes would make 1024 again, giving
		// three frames. Without the code bytes, 6 + 20 + 994 = 1020 would fit in one.
		assertEquals(3, frames.size());
		for (byte[] frame : frames) {
			byte[] f = ByteUtils.descape(frame);
			byte[] zipped = new byte[u16(f, 3) & 0x3ff];
			System.arraycopy(f, 21, zipped, 0, zipped.length);
			assertTrue(ZLibUtils.decompress(zipped).length <= 1023);
		}
	}

	@Test
	public void pushRecordsEndAtTheirNulAndOfflineEndsTheList() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] { 26, 12, 17, 9, 30, 0 });
		record(body, 0x1002, "{\"androidMacAddress\":\"a1b2c3d4e5f6\",\"serialNumber\":\"77\"}");
		record(body, 0xcc01, "账号在别处登录");
		record(body, 0x1001, "{\"command\":\"healthlink_rescue_service_due\",\"content\":\"x\"}");

		List<ReciveMsg> msgs = protocol.decodeRecivePacket(body.toByteArray());
		// The record after the one flagged 0xcc01 yields no message, so the list ends with the
		// OfflineMsg.
		assertEquals(2, msgs.size());
		UnbindBtMsg unbind = (UnbindBtMsg) msgs.get(0);
		assertEquals("a1b2c3d4e5f6", unbind.androidMacAddress);
		assertEquals("77", unbind.serialNumber);
		// A key missing from the JSON text leaves its field null.
		assertEquals(null, unbind.iosMacAddress);
		assertEquals("账号在别处登录", ((OfflineMsg) msgs.get(1)).content);
	}

	private static void record(ByteArrayOutputStream out, int flag, String text) throws Exception {
		// Writes the high byte of the flag first, since write(int) keeps only the low 8 bits of
		// its argument, then the UTF-8 text and a NUL that ends the record.
		out.write(flag >> 8);
		out.write(flag);
		out.write(text.getBytes("UTF-8"));
		out.write(0);
	}

	private static int u16(byte[] b, int p) {
		// Unsigned big-endian 16-bit value at p.
		return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
	}
}
