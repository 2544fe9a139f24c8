/*
 * Runs as an accessibility service only to lock the screen on request. Once connected, it listens
 * for the local "do_stuff" broadcast, and a "lock" key makes it perform the global lock action.
 * Accessibility events themselves are ignored. The receiver is removed in onDestroy.
 */
package zennotec.launcher.jarvis.recievers;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Locks the screen when home sends the local broadcast "do_stuff" with key "lock". */
public class MyAccService extends AccessibilityService {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other key is ignored. Putting the constant first also covers an intent with no
            // "key" extra.
            if ("lock".equals(intent.getStringExtra("key"))) {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Registered on connection, so lock requests are only handled while the service is
        // connected.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("do_stuff"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
