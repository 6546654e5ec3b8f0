// Device stand-in: plays the GL thread's part for the libGDX Android backend under Robolectric,
// which has no GL device. GL10 is a no-op that only names textures; frames call the renderer
// (AndroidGraphics) with a set frame time and idle the main looper between them; taps are
// MotionEvents sent to the game view.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Timer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class Device {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 600;
    public static final float FRAME = 1 / 20f;

    /** Every call does nothing and answers the return type's default. */
    public static final InvocationHandler NO_OP = new InvocationHandler() {
        // Where this answers a proxied EGL10 or GL10 call, the driver's handles and success flags
        // become null, false or 0. equals, hashCode and toString keep identity, so a proxy still
        // works as a map key or in a log.
        public Object invoke(Object proxy, Method method, Object[] args) {
            Class<?> type = method.getReturnType();
            if (method.getName().equals("toString")) return "no-op " + method.getDeclaringClass().getSimpleName();
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (type == boolean.class) return false;
            if (type == String.class) return "";
            if (type == float.class) return 0f;
            if (type == int.class) return 0;
            return null;
        }
    };

    /** The no-op GL hands out texture names as a driver would, so a texture can be freed. */
    private static final AtomicInteger textureNames = new AtomicInteger();
    /**
     * Unlike a GL10 driver, every call does nothing. Only glGenTextures writes a name, 1, 2, 3 and
     * so on for the whole JVM, at the buffer's position without moving it. glGetError answers 0,
     * no error.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("glGenTextures") && args[1] instanceof IntBuffer) {
                ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), textureNames.incrementAndGet());
            }
            return NO_OP.invoke(proxy, method, args);
        }
    });
    private static Boolean nativesLoaded;

    public final ActivityController<? extends AndroidApplication> controller;
    public final AndroidApplication activity;
    public final AndroidGraphics graphics;

    private Device(ActivityController<? extends AndroidApplication> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) activity.getGraphics();
    }

    /** libGDX 0.9.9's natives: tests that need them are skipped where they cannot load. */
    public static void assumeNatives() {
        if (nativesLoaded == null) {
            try {
                GdxNativesLoader.load();
                new com.badlogic.gdx.math.Matrix4().inv();
                nativesLoaded = true;
            } catch (Throwable t) {
                nativesLoaded = false;
            }
        }
        Assume.assumeTrue("libGDX 0.9.9 ships Linux natives for x86 only, and no served libGDX with the API this code calls has Arm's", nativesLoaded);
    }

    /** Builds the activity as Android would, then the GL surface: create() runs in onSurfaceChanged. */
    public static Device launch(Class<? extends AndroidApplication> activityClass) {
        assumeNatives();
        RuntimeEnvironment.setQualifiers("w1024dp-h600dp-land-mdpi");
        Device device = new Device(Robolectric.buildActivity(activityClass).setup());
        freshTimer();
        device.graphics.onSurfaceCreated(GL, null);
        device.graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
        device.idle();
        return device;
    }

    /**
     * A phone starts each launch in a new process, with libGDX's timer (GestureDetector's long press)
     * not yet started. In one JVM its thread stays bound to the first app that used it, so the
     * timer is disposed as that app's end would, and the next task starts it for this app.
     */
    private static void freshTimer() {
        try {
            Field thread = Timer.class.getDeclaredField("thread");
            thread.setAccessible(true);
            LifecycleListener old = (LifecycleListener) thread.get(null);
            if (old != null) old.dispose();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the given length. */
    public void frame(float seconds) {
        try {
            Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            last.setAccessible(true);
            // AndroidGraphics takes the frame's delta as now minus lastFrameTime, so back-dating
            // it makes the frame last the given length, 0.05 s for FRAME, whatever real time
            // passed.
            last.setLong(graphics, System.nanoTime() - (long) (seconds * 1e9));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(GL);
        idle();
    }

    /** Frames of FRAME seconds each, for the given time. */
    public void advance(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) frame(FRAME);
    }

    /** Frames until the condition holds; background threads run in real time meanwhile. */
    public void until(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeout);
            frame(FRAME);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A touch down at camera coordinates (y up), held for the given time, then up. */
    public void press(float x, float y, float seconds) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame(FRAME);
        // libGDX times a long press by the clock, so a hold takes its time for real.
        for (float t = 0; t < seconds; t += FRAME) {
            frame(FRAME);
            try {
                Thread.sleep((long) (FRAME * 1000));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        touch(MotionEvent.ACTION_UP, x, y);
        frame(FRAME);
    }

    public void tap(float x, float y) {
        press(x, y, 0);
    }

    /** A quick horizontal drag from x1 to x2 at height y, released at once, as a fling. */
    public void swipe(float x1, float x2, float y) {
        drag(x1, x2, y, 0);
    }

    /** A horizontal drag from x1 to x2 at height y that rests there for the given time before its release. */
    public void drag(float x1, float x2, float y, long restMillis) {
        touch(MotionEvent.ACTION_DOWN, x1, y);
        frame(FRAME);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y);
        try {
            Thread.sleep(restMillis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        touch(MotionEvent.ACTION_UP, x2, y);
        frame(FRAME);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, HEIGHT - y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Answers the newest text dialog that Gdx.input.getTextInput opened; the listener runs in the next frame. */
    public void answerTextInput(String text) {
        idle();
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog) dialog = (AlertDialog) shown;
        }
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        frame(FRAME);
    }

    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pauses the activity while frames are drawn on another thread, as the GL thread would. */
    public void pause() {
        whileDrawing(new Runnable() {
            public void run() {
                controller.pause();
            }
        });
    }

    private void whileDrawing(Runnable onMain) {
        final AtomicBoolean done = new AtomicBoolean();
        // libGDX's pause waits for the GL thread to draw a frame that takes the pause; this thread
        // draws with 5 ms rests so controller.pause() can return.
        Thread gl = new Thread(new Runnable() {
            public void run() {
                while (!done.get()) {
                    graphics.onDrawFrame(GL);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "GLThread stand-in");
        gl.start();
        try {
            onMain.run();
        } finally {
            done.set(true);
        }
    }
}
