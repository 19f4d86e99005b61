/*
 * Declares an empty class with no members or behavior.
 */
package jp.co.welmedex.Scheduler;

public class GCMIntentService {}
