package com.calderia.MSGSend;

import android.support.d.b_2;

/**
 * Adds nothing beyond the parent; onCreate only forwards the call.
 */
public class SmsSender extends b_2{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
