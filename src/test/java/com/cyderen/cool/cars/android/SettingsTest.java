/*
 * Checks Settings.save and Settings.load against a real files backend, AndroidFiles over the app's
 * assets, and without any GL: a round trip keeps every value, a missing or short file gives the
 * defaults, and the cloud AppConfig values are taken only on the first load.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings file and the cloud AppConfig, read and written as the game does, without its GL. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void files() throws Exception {
        Cloud.reset();
        // Settings reads and writes through Gdx.files, and no game is started here to set it, so
        // it is set before each test.
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
    }

    @Test
    public void saveThenLoadGivesTheSameSettings() {
        Settings.soundEnabled = false;
        Settings.firstRunDone = true;
        Settings.disclaimerVersion = 7;
        Settings.numGamesPlayed = 12;
        Settings.szPlayerName = "Ana";
        Settings.save();
        // These are overwritten before load, so only a real read from the file can bring the saved
        // values back.
        Settings.soundEnabled = true;
        Settings.firstRunDone = false;
        Settings.szPlayerName = "Anonymous";
        Settings.load();
        assertFalse(Settings.soundEnabled);
        assertTrue(Settings.firstRunDone);
        assertEquals(7, Settings.disclaimerVersion);
        assertEquals(12, Settings.numGamesPlayed);
        assertEquals("Ana", Settings.szPlayerName);
    }

    @Test
    public void aMissingOrShortFileGivesTheDefaults() throws Exception {
        Settings.soundEnabled = false;
        Settings.firstRunDone = true;
        Settings.szPlayerName = "Ana";
        // With no settings file, load gives the defaults: sound on, first run not done, player
        // "Anonymous".
        Settings.load();
        assertTrue(Settings.soundEnabled);
        assertFalse(Settings.firstRunDone);
        assertEquals("Anonymous", Settings.szPlayerName);

        // A file with only two lines is too short: every value falls back to its default, even
        // soundEnabled, whose line says false.
        LaunchTest.writeSettings("false\r\ntrue\r\n");
        Settings.szPlayerName = "Ana";
        Settings.load();
        assertTrue(Settings.soundEnabled);
        assertFalse(Settings.firstRunDone);
        assertEquals("Anonymous", Settings.szPlayerName);
    }

    @Test
    public void theCloudAppConfigIsReadOnce() throws Exception {
        // The third appConfig argument comes back as iNumOfCarsToDownload, and the added
        // maxCarsWaiting comes back as iMaxCarsWaitingInCloud.
        ParseObject config = Cloud.appConfig(4, 3, 25);
        config.put("maxCarsWaiting", 80);
        config.save();
        Settings.load();
        assertEquals(config.getDate("dateVotingStarted"), Settings.dateVotingStarted);
        assertEquals(config.getDate("dateVotingEnds"), Settings.dateVotingEndDate);
        assertEquals(25, Settings.iNumOfCarsToDownload);
        assertEquals(80, Settings.iMaxCarsWaitingInCloud);

        // Changing numCarsToLoad and loading again still gives 25, because the AppConfig is read
        // only once.
        config.put("numCarsToLoad", 5);
        config.save();
        Settings.load();
        assertEquals(25, Settings.iNumOfCarsToDownload);
    }
}
