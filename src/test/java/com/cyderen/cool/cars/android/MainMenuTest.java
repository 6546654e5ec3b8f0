/*
 * Robolectric tests of the main menu's buttons, tapped at fixed touch points, and of the countdown
 * text the menu draws once the car database is ready. mainMenu, tap and screen are shared with the
 * gallery and first-run tests to reach the menu and read the current screen.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Mesh;
import com.parse.ParseObject;

import device.Device;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Touch points for each menu button, in the coordinates that Device.tap takes.
     */
    static final float[] SHOW_CARS = {142, 212}, GALLERY = {142, 132}, SEND_PICTURE = {142, 48}, SOUND = {1000, 24}, EXIT = {1000, 570};

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    /** Launches and waits, past the splash, for the database and the main menu. */
    static Device mainMenu(int galleryCars) {
        Device device = Device.launch(MainActivity.class);
        CarDatabaseTest.loaded(device, galleryCars);
        // 4.1 seconds passes the splash, which LaunchTest shows ends between 3.9 and 4.1.
        device.advance(4.1f);
        assertTrue(LaunchTest.game(device).screen instanceof ScreenMainMenu);
        return device;
    }

    static void tap(Device device, float[] at) {
        device.tap(at[0], at[1]);
    }

    static Screen screen(Device device) {
        return LaunchTest.game(device).screen;
    }

    @Test
    public void withoutCarsOnlySendPictureAndSoundAnswer() throws Exception {
        Device device = mainMenu(0);
        // With no cars loaded, taps on Show Cars and Gallery leave the menu in place.
        tap(device, SHOW_CARS);
        tap(device, GALLERY);
        assertTrue(screen(device) instanceof ScreenMainMenu);
        boolean sound = Settings.soundEnabled;
        tap(device, SOUND);
        assertEquals(!sound, Settings.soundEnabled);
        // The managed-mesh status is taken before Send Picture opens and compared after the exit.
        String meshes = Mesh.getManagedStatus();
        tap(device, SEND_PICTURE);
        assertTrue(screen(device) instanceof ScreenSendPicture);
        // Each screen's sprite batch is released as the next one takes over.
        tap(device, EXIT);
        assertTrue(screen(device) instanceof ScreenMainMenu);
        assertEquals(meshes, Mesh.getManagedStatus());
    }

    @Test
    public void loadedCarsAndGalleryOpenTheirScreensAndAFullCloudNoUpload() throws Exception {
        ParseObject config = Cloud.appConfig(1, 6, 0);
        // A limit of 1 waiting car against 2 waiting cars makes the Send Picture tap stay on the
        // menu.
        config.put("maxCarsWaiting", 1);
        config.save();
        Cloud.car("Audi", 1, 0, false);
        Cloud.car("BMW", 1, 0, false);
        // Dodge is a gallery car, so it counts as the one gallery car and not among the two cars.
        Cloud.car("Dodge", 9, 0, true);
        Device device = mainMenu(1);
        assertEquals(2, Game.myCarDatabase.iTotalNumOfCars);

        tap(device, SEND_PICTURE);
        assertTrue(screen(device) instanceof ScreenMainMenu);
        tap(device, GALLERY);
        assertTrue(screen(device) instanceof ScreenGallery);
        tap(device, EXIT);
        assertTrue(screen(device) instanceof ScreenMainMenu);
        tap(device, SHOW_CARS);
        assertTrue(screen(device) instanceof ScreenShowCars);
    }

    @Test
    public void theCountdownStartsOnceTheDatabaseIsReady() throws Exception {
        // Voting ends in 5 days; Cloud's extra half day keeps the whole-day count at 5.
        Cloud.appConfig(3, 5, 0);
        Cloud.car("Audi", 1, 0, false);
        Device device = mainMenu(0);
        Countdown countdown = LaunchTest.game(device).myCountdown;
        assertEquals(5, countdown.getNumOfDaysToVotingEnd());
        assertFalse(countdown.getNumOfDaysToVotingEndEstimate() < 0);
        Drawn.install();
        // Fonts are swapped after the menu is up, once the game has loaded them.
        assertTrue(Drawn.frame(device).contains("Voting ends in about 5 days"));
    }
}
