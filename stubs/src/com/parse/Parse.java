// Stand-in for the Parse SDK's entry point (the served SDKs lack this API): the cloud it talks to
// is the in-process ParseCloud in this folder.
package com.parse;

import android.content.Context;

public class Parse {
    // The in-process cloud needs no keys.
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
