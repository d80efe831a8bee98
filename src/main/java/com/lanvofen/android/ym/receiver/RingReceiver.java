package com.lanvofen.android.ym.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvofen.commcenter.iot.HoinIOT;

/**
 * The service's one-minute alarm: reconnects the comm center when its link is down.
 */
public class RingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.mltcode.ringreceiver".equals(intent.getAction())) {
			HoinIOT.getInstance(context.getApplicationContext()).checkin();
		}
	}
}
