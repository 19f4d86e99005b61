/*
 * Wraps Firebase Analytics behind static calls. InitTracker must run first, usually from the
 * Application, to set the shared instance; until then both send methods build their bundle and
 * then drop the event without error.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {

	private static final String TRACKING_ID_DEBUG = "UA-XXXXXXXX-X";
	private static final String TRACKING_ID_RELEASE = "UA-YYYYYYYY-Y";

	/**
	 * This field is null until InitTracker is called. Each send method copies it into a local
	 * variable before the null check.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
	public static final void InitTracker(Application application) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);

	}

	/**
	 * アプリのTrackingIDを取得
	 * @return	TrackingID
	 */
	private static String getTrackingID() {
		// Both build variants resolve to the release ID here; the debug constant is not selected
		// by any shown path.
		return TRACKING_ID_RELEASE;
	}

	public static final void sendView(String actionType, String actionId) {
		Bundle bundle = new Bundle();
		// The actionType argument becomes the event name and actionId is sent under the standard
		// content_type parameter.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, actionId);
		FirebaseAnalytics fba = mFirebaseAnalytics;
		if(fba != null) {
			fba.logEvent(actionType, bundle);
		}
	}
	
	/**
	 * The action argument is the event name. category, label and value become custom bundle keys,
	 * and label carries the event argument.
	 */
	public static final void sendEvent(String category, String action, String event, long value) {
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("label", event);
		bundle.putLong("value", value);
		FirebaseAnalytics fba = mFirebaseAnalytics;
		if(fba != null) {
			fba.logEvent(action, bundle);
		}
	}

	public static final void setCustomDimension(int index, String str) {

	}

	private static FirebaseAnalytics getTracker(){
		return mFirebaseAnalytics;
	}
}
