// Stand-in for the old Facebook SDK's FacebookError.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
