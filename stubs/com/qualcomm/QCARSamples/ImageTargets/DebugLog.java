// Stand-in for the AR engine sample's DebugLog.
package com.qualcomm.QCARSamples.ImageTargets;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "QCAR";

	public static void LOGD(String message) {
		Log.d(TAG, message);
	}

	public static void LOGE(String message) {
		Log.e(TAG, message);
	}
}
