/*
 * Serialises one location snapshot, a GPS fix plus nearby WLAN stations and cells, into the binary
 * record sent as a data entry. Code 100, set in the constructor, is what ModelCode maps to the
 * location protocol code. getData builds the record fresh on each call, and the uploader calls it
 * both to size and to write the entry.
 */
package com.lanvofen.android.ferace.protocol.location;

import android.text.TextUtils;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocationModel extends ProtocolModel{

	/** GPS信息 **/
	public MGps gps;
	/** wlan 信息 **/
	public List<WLANStation> wlans = new ArrayList<WLANStation>();
	/** 基站 **/
	public List<CellIDInfo> lbss = new ArrayList<CellIDInfo>();
	public LocationModel() {
		setCode(100);
	}

	public void addWLANStation(List<WLANStation> stations) {
		if (stations != null && !stations.isEmpty()) {
			this.wlans.addAll(stations);
		}
	}

	public void addCellIDInfo(List<CellIDInfo> cells) {
		if (cells != null && !cells.isEmpty()) {
			this.lbss.addAll(cells);
		}
	}

	@Override
	public byte[] getData() {
		// 7 bytes per WLAN entry (6 MAC + 1 signal), 19 per cell (1+2+2+2+4+4+4), and 20 for the
		// time, the fixed GPS fields and both counts.
		int capacity = (wlans.size() * 7) + 19 + 1 + (lbss.size() * 19);
		SendPacketOper packet = new SendPacketOper(capacity);
		packet.write(Calendar.getInstance());

		// gps must be set, and satelliteNum and speed must parse within -128..127, or Byte.valueOf
		// throws.
		byte satelliteCount = TextUtils.isEmpty(this.gps.satelliteNum) ? (byte) 0 : Byte.valueOf(this.gps.satelliteNum);
		packet.write(satelliteCount);

		// latitude -- 纬度
		int latitude = (int) ((TextUtils.isEmpty(this.gps.lat) ? 0 : Double.valueOf(this.gps.lat)) * 10 * (1000.0d * 100));

		// Degrees are scaled by 10*100000, that is 1e6, and truncated, so "31.2304" becomes
		// 31230400; longitude is scaled the same way.
		packet.write(latitude);

		// longitude -- 经度
		int longitude = (int) ((TextUtils.isEmpty(this.gps.lon) ? 0 : Double.valueOf(this.gps.lon)) * 10 * (1000.0d * 100));
		packet.write(longitude);

		// velocity -- 当前速度
		byte velocity = TextUtils.isEmpty(this.gps.speed) ? (byte) 0 : Byte.valueOf(this.gps.speed);
		packet.write(velocity);
		// course -- 航向角度
		short course = 0;
		// Heading is always sent as 0; the direction field is not used.
		packet.write(course);

		// wlansLength -- wlan数量
		byte wlansLength = (byte) this.wlans.size();
		packet.write(wlansLength);

		// MAC 排列
		for (WLANStation station : this.wlans) {
			byte[] mac = new byte[6];
			// MAC地址 ～ 转换方式 ～ Byte[]
			String[] macParts = station.mac.split(":");
			for (int i = 0; i < macParts.length; i++) {
				// Each colon-separated hex part fills one byte, so "a4:5e" gives 0xa4 and 0x5e,
				// and fewer than six parts leave trailing zeros.
				mac[i] = (byte) Integer.parseInt(macParts[i], 16);
			}
			packet.write(mac);

			// 信号强度
			int tempSign = 0;
			if (!TextUtils.isEmpty(station.sign)) {
				tempSign = Integer.valueOf(station.sign);
			}
			byte sign = (byte) tempSign;
			packet.write(sign);
		}

		// cellidLength -- 基站数量
		byte cellidLength = (byte) this.lbss.size();
		packet.write(cellidLength);
		for (CellIDInfo cellIDInfo : this.lbss) {
			// sign
			int tempSign = 0;
			if (!TextUtils.isEmpty(cellIDInfo.sign)) {
				tempSign = Integer.valueOf(cellIDInfo.sign);
			}
			packet.write((byte) tempSign);

			// mcc
			short mcc = 0;
			if (!TextUtils.isEmpty(cellIDInfo.mcc)) {
				mcc = Short.valueOf(cellIDInfo.mcc);
			}
			packet.write(mcc);

			// mnc
			short mnc = 0;
			if (!TextUtils.isEmpty(cellIDInfo.mnc)) {
				mnc = Short.valueOf(cellIDInfo.mnc);
			}
			packet.write(mnc);

			// 小区码
			short tempLac = 0;
			// A lac outside the short range, such as one above 32767, or one that is not a number
			// is logged and sent as 0, as is an empty one.
			try {
				tempLac = Short.valueOf(cellIDInfo.lac);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			short lac = 0;
			if (!TextUtils.isEmpty(cellIDInfo.lac)) {
				lac = tempLac;
			}
			packet.write(lac);

			// 基站ID
			int cellid = 0;
			if (!TextUtils.isEmpty(cellIDInfo.cellid)) {
				cellid = Integer.valueOf(cellIDInfo.cellid);
			}
			packet.write(cellid);

			// 海拔
			int altitude = 0;
			// Altitude and area code are always sent as 0.
			packet.write(altitude);

			// 区域码
			int areaCode = 0;
			packet.write(areaCode);
		}
		return packet.getData();
	}

}
