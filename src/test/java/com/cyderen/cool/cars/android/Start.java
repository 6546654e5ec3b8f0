// The start: launches the app under Robolectric through the device stand-in, with the in-process
// Parse cloud, runs the splash into the main menu, pauses the app and prints its log.
// Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.cyderen.cool.cars.android;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Builds the activity and its GL surface, so the Game's create() has run and set its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Device device = Device.launch(MainActivity.class);
        Game game = (Game) device.activity.getApplicationListener();
        System.out.println("screen: " + game.screen.getClass().getSimpleName());
        // About 100 frames of 0.05 s, time for the splash to move on to the main menu.
        device.advance(5);
        device.pause();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log priorities run from VERBOSE, 2, to ASSERT, 7, so INFO, 4, picks 'I'.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        System.out.println("screen: " + game.screen.getClass().getSimpleName());
    }
}
