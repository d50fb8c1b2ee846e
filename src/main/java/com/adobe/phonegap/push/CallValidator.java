/*
 * Decides whether an incoming push call should go ahead, using the callee number from the push
 * extras plus a stored phone number and gateway URL that are read once from shared preferences
 * when the object is built. Callers can run isCallValid, isGatewayConnectivity and isCallStateIdle
 * independently and in any order. The two preference-based checks pass when their stored setting
 * is absent.
 */
package com.adobe.phonegap.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class CallValidator{
	public static final String LOG_TAG = "CallValidator";
    public static final String PREFS_NAME = "de.meldalio.hometalk_preferences";
    public static final String PHONENUMBER = "PhoneNumber";
    public static final String WEBRTC_GW_URL = "WebRTCGatewayUrl";
    public static final int GATEWAY_TIMEOUT_MS = 5000;
	String calleeNumber;
	HashMap<String,String> sharedPrefs = new HashMap<String,String>();
	Context context;
	Bundle extras;

	/**
	 * extras must not be null. A missing callee becomes the empty string, and contains("") is
	 * true, so such a push matches any stored number.
	 */
	CallValidator(Context context, Bundle extras){
		this.context = context;
		this.extras = extras;
		this.calleeNumber = this.extras.getString("callee");
		if (this.calleeNumber==null)
			this.calleeNumber = "";
		
		this.getSharedPrefs();
	}				
	public boolean isCallValid(){
		boolean callValid = true;
		String pnumber = this.sharedPrefs.get(this.PHONENUMBER);
		if (pnumber != null && this.calleeNumber != null){
			// This is a substring match: a stored "0301234567" contains a callee of "1234", so the
			// call is valid.
			if (pnumber.contains(this.calleeNumber))
				callValid = true;
			else
				callValid = false;
		}
		return callValid;
	}

	public boolean isGatewayConnectivity(){
		boolean gwOnline = true;
		String webRTCGwUrl = this.sharedPrefs.get(this.WEBRTC_GW_URL);
		if (webRTCGwUrl != null){						
			HttpURLConnection urlConnection = null;
			try {
				// map ws/wss scheme to http/https
				webRTCGwUrl = webRTCGwUrl.replaceFirst("ws(s?)://", "http$1://");
				
				URL url = new URL(webRTCGwUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				// A gateway that takes no connection or sends no answer in time counts as offline.
				urlConnection.setConnectTimeout(GATEWAY_TIMEOUT_MS);
				urlConnection.setReadTimeout(GATEWAY_TIMEOUT_MS);
				// Any HTTP status counts as online, even 404 or 500; only an exception, such as a
				// timeout or a malformed URL, marks the gateway offline.
				urlConnection.getResponseCode();
				gwOnline = true;
			}
			catch (Exception ex) {
					gwOnline = false;
			}
			finally {
				if (urlConnection !=null)
					urlConnection.disconnect();
			}
		}
		return gwOnline;
	}
	
	public boolean isCallStateIdle(){
		TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE); 
		int callState = telephonyManager.getCallState();
		return (callState==TelephonyManager.CALL_STATE_IDLE);
	}
	
	/**
	 * Missing keys are stored as null, which the checks treat as no restriction. The return value
	 * is always true.
	 */
	protected boolean getSharedPrefs(){ 
		SharedPreferences settings = this.context.getSharedPreferences(this.PREFS_NAME,Context.MODE_PRIVATE);
		
		this.sharedPrefs.put(this.PHONENUMBER, settings.getString(this.PHONENUMBER, null));
		this.sharedPrefs.put(this.WEBRTC_GW_URL, settings.getString(this.WEBRTC_GW_URL, null));		

		return true;
	}	
}
