/*
 * A broadcast receiver whose onReceive ignores every intent, so receiving a broadcast has no
 * effect.
 */
package ad.phone580.cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyReceiver extends BroadcastReceiver {

    public EmptyReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // intentionally does nothing
    }
}
