/*
 * Application class whose startup does only the platform's default initialisation.
 */
package com.calderia.MSGSend;

import android.app.Application;

public class SmsSender extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
