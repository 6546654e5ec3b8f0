// Stand-in for the Parse SDK's push message. Sending hands the message to its channel, which here
// means logging "channel: message"; the push server that reaches devices is not rebuilt.
package com.parse;

import android.util.Log;

public class ParsePush {
    private String channel;
    private String message;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void send() throws ParseException {
        Log.i("ParsePush", channel + ": " + message);
    }
}
