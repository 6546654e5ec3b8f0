// Device stand-in: Android's EGLContextImpl without the native GLImpl it would build, so that
// EGL10's constants load under Robolectric.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // Android's answers its GLImpl; this stub gives null.
        return null;
    }
}
