package com.lanvofen.commcenter.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ZLibUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The 0x7E framing every socket job rests on: escape, check code, zlib body, reassembly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FramingTest {
	private Protocol protocol;

	@Before
	public void setUp() {
		Device device = new Device();
		// identity bytes 7e 7d force escapes inside the header
		device.sn = "7e7d1234567890123456";
		LoginDataSource.getInstance().setDevice(device);
		protocol = new Protocol(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		LoginDataSource.getInstance().setDevice(null);
	}

	@Test
	public void escapeSwapsFlagBytesAndDescapeRestoresThem() {
		byte[] raw = { 0x30, 0x7e, 0x7d, 0x01, 0x02 };
		byte[] escaped = ByteUtils.escape(raw);
		assertArrayEquals(new byte[] { 0x30, 0x7d, 0x02, 0x7d, 0x01, 0x01, 0x02 }, escaped);
		assertArrayEquals(raw, ByteUtils.descape(escaped));
		assertEquals(0x30 ^ 0x7e ^ 0x7d ^ 0x01 ^ 0x02, ByteUtils.genCode(raw));
	}

	@Test
	public void frameCarriesEscapedHeaderCheckedAndZippedBody() {
		byte[] frame = protocol.makeResponsePacket((short) 0x1234, (short) 0x9101, (byte) 0);
		assertEquals(0x7e, frame[0]);
		assertEquals(0x7e, frame[frame.length - 1]);
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == 0x7e) {
				throw new AssertionError("unescaped flag at " + i);
			}
		}

		byte[] plain = ByteUtils.descape(frame);
		Protocol.HeadInfo head = new Protocol.HeadInfo();
		byte[] body = new NetDataDecode().getRealData(plain, plain.length, head);
		assertEquals(Protocol.CID_RESPONE_TO_SEREVER, head.cid);
		assertEquals("7e7d1234567890123456", head.identity);
		assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0x91, 0x01, 0 }, body);

		// a changed body byte no longer matches the check code
		byte[] broken = plain.clone();
		broken[17] ^= 0x40;
		assertNull(new NetDataDecode().getRealData(broken, broken.length, new Protocol.HeadInfo()));
	}

	@Test
	public void subpacketFrameCarriesCountAndIndexAndDecodes() {
		Protocol split = new Protocol(RuntimeEnvironment.getApplication()) {
			@Override
			protected HeadInfo createHeader(short cid, short bodyLength) {
				return createHeader(cid, bodyLength, (short) 2, (short) 1);
			}
		};
		byte[] plain = ByteUtils.descape(split.makeResponsePacket((short) 0x1234, (short) 0x9101, (byte) 0));
		Protocol.HeadInfo head = new Protocol.HeadInfo();
		byte[] body = new NetDataDecode().getRealData(plain, plain.length, head);
		assertEquals(0x00020001, head.option);
		assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0x91, 0x01, 0 }, body);
	}

	@Test
	public void zlibBodiesRoundTripAndGarbageIsRefused() {
		byte[] body = "行程 GPS 22.5431,114.0579".getBytes();
		byte[] zipped = ZLibUtils.compress(body);
		assertEquals(0x78, zipped[0]);
		assertArrayEquals(body, ZLibUtils.decompress(zipped));
		assertNull(ZLibUtils.decompress(new byte[] { 1, 2, 3, 4 }));
	}

	@Test
	public void decoderJoinsSplitFramesAndKeepsNoStaleBytes() {
		final List<byte[]> got = new ArrayList<byte[]>();
		OnLineManager sink = new OnLineManager(null, null) {
			@Override
			public boolean onTransactData(byte[] data) {
				got.add(data);
				return true;
			}
		};
		Decoder_808 decoder = new Decoder_808(sink);
		byte[] login = protocol.makeLoginPacket();
		byte[] beat = protocol.makeHeartbeatPacket();

		// the login frame arrives in two reads, the heartbeat right behind it
		int cut = 25;
		decoder.decode(login, cut);
		assertEquals(0, got.size());
		byte[] rest = new byte[login.length - cut + beat.length];
		System.arraycopy(login, cut, rest, 0, login.length - cut);
		System.arraycopy(beat, 0, rest, login.length - cut, beat.length);
		decoder.decode(rest, rest.length);
		assertEquals(2, got.size());
		assertArrayEquals(ByteUtils.descape(login), got.get(0));
		assertArrayEquals(ByteUtils.descape(beat), got.get(1));

		// a later frame comes out alone, with nothing held from before
		decoder.decode(beat, beat.length);
		assertEquals(3, got.size());
		assertArrayEquals(ByteUtils.descape(beat), got.get(2));
	}
}
