/*
 * Robolectric tests of launch: the disclaimer on a first run, the startup splash timing before the
 * main menu, and a later start read from the settings file in external storage. settingsFile and
 * writeSettings are shared with FirstRunTest, and game with the other tests, to reach the Game
 * behind the activity.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import device.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static File settingsFile() {
        return new File(Environment.getExternalStorageDirectory(), ".cool-cars-settings");
    }

    static void writeSettings(String text) throws Exception {
        Files.write(settingsFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static Game game(Device device) {
        // The activity's libGDX application listener is the Game, whose screen field holds the
        // current screen.
        return (Game) device.activity.getApplicationListener();
    }

    @Test
    public void firstRunShowsTheDisclaimerThenTheSplashLeadsToTheMainMenu() throws Exception {
        Device device = Device.launch(MainActivity.class);
        MainActivity activity = (MainActivity) device.activity;

        AlertDialog disclaimer = activity.objAlertDlg;
        assertTrue(disclaimer.isShowing());
        assertEquals("Cool Cars", shadowOf(disclaimer).getTitle().toString());
        assertFalse(activity.objProgressDialog.isShowing());
        List<String> settings = Files.readAllLines(settingsFile().toPath(), StandardCharsets.UTF_8);
        // The first run writes the settings file, with true on its second line.
        assertEquals("true", settings.get(1));

        assertTrue(game(device).screen instanceof ScreenIloStartupSplash);
        // The splash ends between 3.9 and 4.1 seconds.
        device.advance(3.9f);
        assertTrue(game(device).screen instanceof ScreenIloStartupSplash);
        device.advance(0.2f);
        assertTrue(game(device).screen instanceof ScreenMainMenu);
    }

    @Test
    public void aTapClosesTheSplashOnlyAfterTwoSeconds() {
        Device device = Device.launch(MainActivity.class);
        // A tap before two seconds is ignored; after two seconds a tap closes the splash early.
        device.tap(500, 300);
        assertTrue(game(device).screen instanceof ScreenIloStartupSplash);
        device.advance(2);
        device.tap(500, 300);
        assertTrue(game(device).screen instanceof ScreenMainMenu);
    }

    @Test
    public void aStartAfterTheFirstRunOfThisVersionShowsNoDisclaimer() throws Exception {
        writeSettings("true\r\ntrue\r\n1\r\n3\r\nfalse\r\nDriver\r\n");
        Device device = Device.launch(MainActivity.class);
        assertFalse(((MainActivity) device.activity).objAlertDlg.isShowing());
        // The sixth line of the file is the player name.
        assertEquals("Driver", Settings.szPlayerName);
    }
}
