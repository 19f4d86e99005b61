package jp.co.welmedex.Scheduler;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Static helpers that build a NotificationChannel and call registerReceiver with a flags argument.
 */
public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
  public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
    return new NotificationChannel(str, charSequence, i);
  }

  public static /* synthetic */ Intent m(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
    return mainActivity.registerReceiver(broadcastReceiver, intentFilter, i);
  }

  public static /* synthetic */ void m() {
  }
}
