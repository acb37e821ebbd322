// Stand-in for the support library's WakefulBroadcastReceiver: a BroadcastReceiver (no wake lock is held here).
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
