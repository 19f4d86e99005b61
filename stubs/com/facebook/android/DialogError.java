// Stand-in for the old Facebook SDK's DialogError.
package com.facebook.android;

public class DialogError extends Exception {
}
