// Device stand-in: Android's EGLContext without its native EGL, ahead of android-all on the test
// class path. getEGL() gives an EGL10 whose every call does nothing and answers defaults.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, device.Device.NO_OP);

    /**
     * Android's answers a native EGLImpl; here every EGL call does nothing.
     */
    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
