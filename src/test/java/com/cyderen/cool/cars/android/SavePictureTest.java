package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import device.Device;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        device.press(500, 300, 2.1f);
        assertEquals(ScreenShowCars.GAME_SCREENSHOT_START, ScreenShowCars.iGameState);
        assertTrue(Drawn.frame(device).contains("Preparing picture for saving..."));
        device.until(() -> ScreenShowCars.iGameState == ScreenShowCars.GAME_SCREENSHOT_DONE, Duration.ofSeconds(5));

        File png = new File(device.activity.getFilesDir(), "screenshot.png");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        assertEquals(1024, size.outWidth);
        assertEquals(600, size.outHeight);
        assertTrue(ShadowToast.showedToast("Saving picture. Please wait!"));
        // MediaStore.Images.Media.insertImage decodes the file with ImageDecoder, which Robolectric
        // 4.18.1's default graphics cannot open from a file at SDK 35, so the insert and its toast
        // are not followed here.
        assertTrue(Drawn.frame(device).contains("SCREENSHOT SAVED!"));
        device.advance(2.1f);
        assertEquals(ScreenShowCars.GAME_RUNNING, ScreenShowCars.iGameState);
    }

    @Test
    public void theSaveButtonOnTheDataPlateStartsTheSameSaving() throws Exception {
        Cloud.car("Audi", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        ShowCarsTest.showCars(device);
        MainMenuTest.tap(device, ShowCarsTest.INFO);
        device.advance(0.5f);
        MainMenuTest.tap(device, ShowCarsTest.PLATE_BUTTON);
        assertEquals(ScreenShowCars.GAME_SCREENSHOT_START, ScreenShowCars.iGameState);
    }
}
