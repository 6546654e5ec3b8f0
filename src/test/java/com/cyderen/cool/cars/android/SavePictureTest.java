/*
 * Checks that saving a picture from the show-cars screen, by a long press or by the data plate's
 * button, runs the screenshot states from GAME_SCREENSHOT_START to GAME_SCREENSHOT_DONE and then
 * back to GAME_RUNNING. Along the way it writes a 1024x600 screenshot.png into the app's files,
 * shows its two toasts and inserts a MediaStore image entry named "CoolCars".
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import device.Device;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavePictureTest {

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    @Test
    public void aLongPressSavesTheScreenIntoThePhonesGallery() throws Exception {
        Cloud.car("Audi", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        ShowCarsTest.showCars(device);
        // A press held for 2.1 s counts as the long press that starts saving.
        device.press(500, 300, 2.1f);
        assertEquals(ScreenShowCars.GAME_SCREENSHOT_START, ScreenShowCars.iGameState);
        assertTrue(Drawn.frame(device).contains("Preparing picture for saving..."));
        // Saving finishes off the test's thread, so the test polls for up to 5 s until the state
        // reaches DONE.
        device.until(() -> ScreenShowCars.iGameState == ScreenShowCars.GAME_SCREENSHOT_DONE, Duration.ofSeconds(5));

        File png = new File(device.activity.getFilesDir(), "screenshot.png");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode reads the PNG's width and height without loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        assertEquals(1024, size.outWidth);
        assertEquals(600, size.outHeight);
        assertTrue(ShadowToast.showedToast("Saving picture. Please wait!"));
        assertTrue(ShadowToast.showedToast("Picture saved and added to library!"));
        ShadowContentResolver.InsertStatement insert = shadowOf(device.activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("CoolCars", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(Drawn.frame(device).contains("SCREENSHOT SAVED!"));
        // The "SCREENSHOT SAVED!" notice stays up briefly; after 2.1 s more the screen is back to
        // GAME_RUNNING.
        device.advance(2.1f);
        assertEquals(ScreenShowCars.GAME_RUNNING, ScreenShowCars.iGameState);
    }

    @Test
    public void theSaveButtonOnTheDataPlateStartsTheSameSaving() throws Exception {
        Cloud.car("Audi", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        ShowCarsTest.showCars(device);
        MainMenuTest.tap(device, ShowCarsTest.INFO);
        // The data plate is given half a second to slide in before its button is tapped.
        device.advance(0.5f);
        MainMenuTest.tap(device, ShowCarsTest.PLATE_BUTTON);
        assertEquals(ScreenShowCars.GAME_SCREENSHOT_START, ScreenShowCars.iGameState);
    }
}
