/*
 * Fills two static flags from the platform at start-up: whether the package is debuggable and
 * whether an active network is connected. Also writes a region of the current frame buffer as a
 * PNG.
 */
package com.cyderen.cool.cars.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;

/**
 * Build and device checks made at application start, and the screenshot writer.
 */
public class Utils 
{
	/**
	 * False until checkDebug runs; the tests' reset puts it back to false, and some tests set it
	 * to true directly.
	 */
	public static boolean CONFIG_RUNNING_IN_DEBUG = false;
	public static boolean CONFIG_NETWORK_CONNECTED = false;

	/**
	 * A debuggable package is a debug build.
	 */
	public static void checkDebug(Context context)
	{
		CONFIG_RUNNING_IN_DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Log.d("ILO", "Utils.checkDebug(): debug=" + CONFIG_RUNNING_IN_DEBUG);
	}

	public static void checkNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network (null) and one that exists but is not connected both give
		// false.
		CONFIG_NETWORK_CONNECTED = info != null && info.isConnected();
		Log.d("ILO", "Utils.checkNetwork(): connected=" + CONFIG_NETWORK_CONNECTED);
	}

	/**
	 * Writes the given part of the screen as a PNG file.
	 */
	public static void saveScreenshot(FileHandle file, int x, int y, int w, int h)
	{
		// Read flipped, since GL rows run bottom-up and PNG rows top-down.
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// clear resets position and limit so the full w*h*4 RGBA bytes fit. Rewinding to 0
		// afterwards lets writePNG read from the start.
		pixels.clear();
		pixels.put(ScreenUtils.getFrameBufferPixels(x, y, w, h, true));
		pixels.position(0);
		PixmapIO.writePNG(file, pixmap);
		pixmap.dispose();
	}
}
