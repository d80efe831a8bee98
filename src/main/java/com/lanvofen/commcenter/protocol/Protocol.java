/*
 * Builds outgoing binary packets. The login, logout and response builders serialize a small body
 * with SendPacketOper, compress it with zlib, wrap it in a HeadInfo from createHeader and pass
 * both to createPacket. createPacket lays out message ID, attribute word, BCD-packed device
 * serial, sequence number, optional sub-package word and body. It then appends a checksum, escapes
 * the bytes and frames them with 0x7e at both ends. HeadInfo packs body length, encryption mode
 * and the sub-package flag into the 16-bit attribute and can read them back, while login and
 * logout bodies share a separate counter so a logout carries the serial of the preceding login.
 */
package com.lanvofen.commcenter.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.databuffer.ByteUtil;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.BCDUtil;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ZLibUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Protocol  implements ProtocolInterface{
	private static final String TAG = "Protocol";
	
	protected Context mContext;
	
	/** 包标志 */
	public static final byte FLAG = (byte) 0x7e;
	public static final short CID_RESPONE_TO_SEREVER = 0x0001;
	public static final short CID_RESPONE_SERVER_TO_CLIENT = (short) 0x8001;
	public static final short CID_HEARTBEAT = 0x0002;	
	public static final short CID_LOGIN = (short) 0x1100;
	public static final short CID_LOGOUT = (short) 0x1003;	
	public static final short CID_DATA_SERVER_TO_CLIENT = (short) 0x9101;
	
	public static class SubcontractOption{
		public short subCount;
		public short subNum;
		public short subLength; //消息体长度
		public SubcontractOption(short subCount, short subNum, short subLength){
			this.subCount = subCount;
			this.subNum = subNum;
			this.subLength = subLength;
		}
	}
	public static enum Encryption{
		RSA, NONE
	}
	
	public static class HeadInfo{
		public short cid; //消息ID
		public short attribute;
		public String identity;
		public short serialNumber;
		/**
		 * -1 means no sub-package word; createPacket writes this field only when it differs from
		 * -1.
		 */
		public int option = -1;
		
		/**
		 * Chooses between the 16- and 20-byte header length; set in the constructor and refreshed
		 * from the attribute by needSub().
		 */
		private boolean needSub = false;
		/** 最小消息头长度 */
		public static final int MIN_HEADINFO_LENGTH = 16;
		/** 最大消息头长度 */
		public static final int MAX_HEADINFO_LENGTH = MIN_HEADINFO_LENGTH + 4;	
		
		public HeadInfo(){
			
		}
		
		public HeadInfo(short cid, Encryption encryption, SubcontractOption option, String identity){
			// Must be assigned before handleAttribute runs, because handleAttribute reads this
			// field rather than its needSubcontract parameter; subCount 1 gives false and a
			// 16-byte header.
			this.needSub = option.subCount > 1;
			this.cid = cid;
			this.attribute = handleAttribute(encryption, option.subLength, needSub);
			
			this.identity = identity;
			// Each header takes the next header counter value, so building a header advances the
			// counter even if the packet is never sent.
			this.serialNumber = Increaser.increase();
			if(needSub){
				int subNum = ByteUtils.bytesToInt(new byte[]{
								ByteUtils.shortToByte(option.subCount)[0],ByteUtils.shortToByte(option.subCount)[1],//消息子包总数
								ByteUtils.shortToByte(option.subNum)[0],ByteUtils.shortToByte(option.subNum)[1]//子包序号
				});//表明有消息子包，2个字节消息子包总数，2个字节该子包序号
				this.option = subNum;
			}
		}
		
		public int getHeadLength(){
			return getHeadLength(needSub);
		}
		
		/***
		 * 获取消息头长度
		 * 
		 * @param isNeedSub
		 *            是否需要分包
		 * @return 消息头长度
		 */
		public int getHeadLength(boolean isNeedSub) {
			return isNeedSub ? MAX_HEADINFO_LENGTH : MIN_HEADINFO_LENGTH;
		}
		
		
		
		/**
		 * 处理attribute 加密、分包
		 * @param encryption
		 * @param message_body_len
		 * @param needSubcontract
		 * @return
		 */
		private short handleAttribute(Encryption encryption, short message_body_len, boolean needSubcontract){
			// Bits are appended most significant first and the string is parsed as base 2 at the
			// end, so these two zeros fill bits 15 and 14.
			String source = "00"; //前2位保留0
			if(needSub){
				source += "1"; //13位，为1表明消息头中有子包信息
			} else {
				source += "0";
			}
			
			//10-12位，加密方式：0不加密，1 RSA
			
			short encryption_mode = 0; //10-12位
			switch (encryption) {
			case RSA:
				encryption_mode = 1;
				break;
			case NONE:
			default:
				encryption_mode = 0;
				break;
			}
			
			String encryption_mode_bits = ByteUtil.getBitArr(encryption_mode, 0, 2);
			source += encryption_mode_bits;
			
			//0-9,消息体长度
			
			String message_body_len_bits = ByteUtil.getBitArr(message_body_len, 0, 9);
			source += message_body_len_bits;
			return Short.parseShort(source, 2);
		}
		
		public Encryption getEncryption(){
			// Reads back bits 10 to 12 written by handleAttribute; any mode other than 1 counts as
			// no encryption.
			short encryption_mode = (short) ByteUtil.readBits(attribute, 10, 12);
			switch (encryption_mode) {
			case 1:
				return Encryption.RSA;
			case 0:
			default:
				return Encryption.NONE;
			}
		}
		
		public int getBodySize(){
			// The low ten bits hold the body length, from 0 to 1023.
			return (short) ByteUtil.readBits(attribute, 0, 9);
		}
		
		public boolean needSub(){
			// Refreshes the cached flag from bit 13, so a header whose attribute was assigned
			// directly reports the right flag and header length after this call.
			needSub = ByteUtil.readBits(attribute, 13, 13) == 1;
			return needSub;
		}
		
	}
	
	public Protocol(Context context){
		this.mContext = context;
	}
	
	//创建头部
	protected HeadInfo createHeader(short cid) {
		// Body length 0 and one sub-package numbered 1, so no sub-package word; used for
		// empty-body packets such as the heartbeat.
		return createHeader(cid, (short)0x000);
	}
	
	//创建头部
	protected HeadInfo createHeader(short cid, short bodyLength) {
		// A single-part message: subCount 1 leaves needSub false and option at -1.
		return createHeader(cid, bodyLength, (short) 0x0001, (short) 0x0001);
	}
	
	protected HeadInfo createHeader(short cid, short bodyLength, short subCount, short subNum) {
		return new HeadInfo(cid, Encryption.NONE, 
				new SubcontractOption(subCount, subNum, bodyLength), getDeviceIdentfy());
	}
	
	//创建包
	protected byte[] createPacket(Protocol.HeadInfo header) {
		return createPacket(header, null);
	}
	
	//创建包
	protected byte[] createPacket(Protocol.HeadInfo header, byte[] body) {
		int bodyLength = 0;
		if(body != null){
			bodyLength = body.length;
		}
		
		// Sized to header plus body; a heartbeat asks for 16 bytes, and a login with a 20-byte
		// compressed body asks for 36.
		SendPacketOper oper = new SendPacketOper(header.getHeadLength() + bodyLength);
		
		oper.write(header.cid);
		oper.write(header.attribute);
		
		byte[] identityBytes = BCDUtil.str2Bcd(header.identity);
		Log.e(TAG, "sourceidentityStr:" + header.identity);
		Log.e(TAG, "identityBytes:" + bytesToHexString(identityBytes));
		Log.e(TAG, "identityStr:" + BCDUtil.bcd2Str(identityBytes));
		oper.write(identityBytes);
		oper.write(header.serialNumber);
		
		// The sub-package word appears only for multi-part messages, matching the extra 4 bytes of
		// MAX_HEADINFO_LENGTH.
		if(header.option != -1){
			oper.write(header.option);
		}
		if(bodyLength > 0){
			oper.write(body);
		}
		
		//计算并设置校验和
		byte[] operDatas = oper.getData();
		// The checksum covers header and body before escaping and is appended as the last byte, so
		// it goes through the same escaping as the rest.
		byte checkCode = ByteUtils.genCode(operDatas);
		byte[] datas = new byte[operDatas.length + 1];
		System.arraycopy(operDatas, 0, datas, 0, operDatas.length);
		datas[datas.length - 1] = checkCode;
		
		//转义
		datas = ByteUtils.escape(datas);
		
		//添加包头、尾标志
		byte[] souce = new byte[datas.length+2];
		// Flags are added after escaping so the escape step never touches them; the frame is the
		// escaped data plus one flag byte on each side.
		souce[0] = Protocol.FLAG;
		System.arraycopy(datas, 0, souce, 1, souce.length - 2);
		souce[souce.length - 1] = Protocol.FLAG;
		
		return souce;
	}

	/**
	 * 生成登录信令
	 * 
	 * @return 登录信令的字节数组
	 */
	@Override
	public byte[] makeLoginPacket() {
		//时间，2字节序列号，登录类型
		//时间6字节，2字节，1字节
		SendPacketOper packet = new SendPacketOper(9);
		// Body layout is the time, a 2-byte login serial and a 1-byte login type of 0, nine bytes
		// before compression.
		Calendar c = Calendar.getInstance();
		packet.write(c);
		// Draws from the login counter, which is separate from header sequence numbers;
		// makeLogoutPacket reads this value back later.
		short serialNumber = Increaser.increase_login();
		packet.write(serialNumber);
		packet.write((byte)0);
		byte[] _body = packet.getData();
		_body = ZLibUtils.compress(_body);

		// The header records the compressed length, not the raw nine bytes.
		return createPacket(createHeader(CID_LOGIN, (short)_body.length), _body);
	}
	
	@Override
	public byte[] makeLogoutPacket() {
		//时间，序列号
		SendPacketOper packet = new SendPacketOper(2+ 6);
		Calendar c = Calendar.getInstance();
		packet.write(c);
		// The serial written in the last login packet.
		packet.write(Increaser.getLastLoginIncrease());
		
		byte[] _body = packet.getData();
		_body = ZLibUtils.compress(_body);
		return createPacket(createHeader(CID_LOGOUT, (short)_body.length), _body);
	}

	@Override
	public byte[] makeHeartbeatPacket() {
		return createPacket(createHeader(CID_HEARTBEAT));
	}

	@Override
	public byte[] makeResponsePacket(short serialNumber, short cid, byte result) {
		// Acknowledges a server message by echoing its sequence number and message ID, followed by
		// a one-byte result.
		SendPacketOper packet = new SendPacketOper(5);
		packet.write(serialNumber);//响应流水号 2
		packet.write(cid);//CID 2
		packet.write(result);//结果 1
		
		byte[] _body = packet.getData();
		_body = ZLibUtils.compress(_body);
		return createPacket(createHeader(CID_RESPONE_TO_SEREVER, (short)_body.length), _body);
	}

	protected String getDeviceIdentfy(){
		// This text is used when no device is known or its serial is empty, and then goes into the
		// header as the identity.
		String result = "unknow";
		Device device = LoginDataSource.getInstance().getDevice();
		if(device != null){
			if(!TextUtils.isEmpty(device.sn)){
				result = device.sn;
			}
		}
		return result;
	}
	
	@Override
	public List<byte[]> makeDataPacket(List<ProtocolModel> models) {
		List<byte[]> resultlist = new ArrayList<byte[]>();
		resultlist.add(new byte[]{0, 1, 2, 3});
		return resultlist;
	}

	@Override
	public List<ReciveMsg> decodeRecivePacket(byte[] data) {

		return null;
	}

	public static String bytesToHexString(byte[] src){
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for null or empty input; otherwise each byte becomes two lowercase hex
		// digits, so 0x0A gives "0a" and -1 gives "ff".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
