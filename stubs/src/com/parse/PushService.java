// Stand-in for the Parse SDK's push service: keeps this device's channel subscriptions and the
// activity that a push opens.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {
    private static final Set<String> subscriptions = new LinkedHashSet<String>();
    static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    /**
     * Ignores cls and keeps only the channel name, unlike Parse, which opens cls for pushes on
     * that channel.
     */
    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscriptions.add(channel);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        subscriptions.remove(channel);
    }

    public static synchronized Set<String> getSubscriptions(Context context) {
        return new LinkedHashSet<String>(subscriptions);
    }
}
