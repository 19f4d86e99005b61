/*
 * Gates Android Log and Toast output behind one compile-time flag; each method first drops null
 * messages and then writes only when isDebugMode is true. The methods mirror Log.i, Log.d and
 * Log.e, with and without a custom tag.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {
		private static final String DEBUG_LOG_TAG = "DEBUG_LOG";

		/**
		 * Because this is false, every method here returns without output; setting it to true
		 * turns on all logging and toasts at once.
		 */
		private final static Boolean DEBUG_LOG_WRITE = false;

		public static void i(String msg) {
			// Null messages are ignored before the flag is checked, so Log never receives a null
			// message from these methods.
			if (msg == null){
				return;
			}
	        if (isDebugMode()) {
	        	Log.i(DEBUG_LOG_TAG, msg);
	        }
		}

		public static void i(String tag, String msg) {
			if (msg == null){
				return;
			}
	        if (isDebugMode()) {
	        	Log.i(tag, msg);
	        }
		}

		public static void d(String msg) {
			if (msg == null){
				return;
			}
            if (isDebugMode()) {
                Log.d(DEBUG_LOG_TAG, msg);
            }
		}

		public static void d(String tag, String msg) {
			if (msg == null){
				return;
			}
            if (isDebugMode()) {
            	Log.d(tag, msg);
            }
		}

		public static void e(String msg) {
			if (msg == null){
				return;
			}
            if (isDebugMode()) {
                Log.e(DEBUG_LOG_TAG, msg);
            }
		}

		public static void e(String tag, String msg) {
			if (msg == null){
				return;
			}
            if (isDebugMode()) {
            	Log.e(tag,msg);
            }
		}

		public static void e(String tag, String msg, Exception e) {
			if (msg == null){
				return;
			}
            if (isDebugMode()) {
            	// The exception text is appended to the message on one line, so no stack trace is
            	// written.
            	Log.e(tag,msg + " " + e.toString());
            }
		}

		public static void toast(Context context, CharSequence text, int duration) {
			// The toast path has no null check, unlike the log methods.
			if (isDebugMode()) {
				Toast.makeText(context, text, duration).show();
			}
		}

		private static boolean isDebugMode() {
	        return DEBUG_LOG_WRITE;
		}

}
