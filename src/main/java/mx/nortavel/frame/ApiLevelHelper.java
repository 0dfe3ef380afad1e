/*
 * Wraps three platform calls that need newer API levels: building a notification channel,
 * registering a receiver with flags, and looking up a system service by class. MainActivity calls
 * each of them behind its SDK_INT checks.
 */
package mx.nortavel.frame;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

@TargetApi(31)
final class ApiLevelHelper {
  @TargetApi(31)
  static NotificationChannel createChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }

  @TargetApi(34)
  static Intent registerReceiverWithFlags(
          MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
    return activity.registerReceiver(receiver, filter, flags);
  }

  @TargetApi(31)
  static Object getSystemService(MainActivity activity, Class serviceClass) {
    return activity.getSystemService(serviceClass);
  }
}
