/*
 * Holds one device record (serial, IP, update settings and ports) and picks its control endpoint
 * by scanning the port list for the first CONTROL entry over TCP that has a value.
 */
package com.lanvofen.commcenter.service;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class Device {
	public String sn;
	public List<Port> ports;
    public String ip;

	public int updateFlag;
	public String updateUrl;
	public String tipUrl;
    public static class Port{
    	public String apply;
    	public String protocol;
    	public String value;
    }
	// Returns the value of the first TCP control port, or "-1" if there is none.
	public String getControlPort() {
		if (ports == null || ports.isEmpty()) {
			return "-1";
		}
		for (Iterator<Port> iterator = ports.iterator(); iterator.hasNext();) {
			Port port = iterator.next();
			// Matching is exact and case-sensitive; a port with a null or empty apply, protocol or
			// value is skipped rather than throwing, so a partly filled list still works.
			if (!TextUtils.isEmpty(port.apply) && port.apply.equals("CONTROL") && !TextUtils.isEmpty(port.protocol) && port.protocol.equals("TCP") && !TextUtils.isEmpty(port.value)) {
				return port.value;
			}
		}
		 return "-1";
	}
}
