/*
 * Robolectric tests of what a launch does on a new version and of the voting countdown's debug
 * dialogs. Settings are written to the file the app reads at launch, and push subscriptions and
 * analytics are read back from the Parse push service and the log. Debug is forced by setting
 * Utils.CONFIG_RUNNING_IN_DEBUG before launch. The countdown tests answer the dialog's text input
 * and poll the AppConfig row for the upload.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;

import device.Device;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The first run of a version, and the voting countdown with its debug dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void newProcess() throws Exception {
        // Start-up reports of earlier launches in this process end first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("PushAnalytics")) thread.join();
        }
        // The log is cleared so that logged only sees this test's messages.
        ShadowLog.clear();
        Cloud.reset();
    }

    static boolean logged(String tag, String message) {
        // Matches the tag exactly but only the end of the message.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.equals(tag) && l.msg.endsWith(message));
    }

    @Test
    public void aNewVersionSubscribesItsChannelsAndReportsTheStartFiveSecondsLater() throws Exception {
        // Compared with LaunchTest's later start, the third line is 0 here instead of 1, which
        // takes the first-run path; the 41 becomes 42 as this start is counted.
        LaunchTest.writeSettings("true\r\ntrue\r\n0\r\n41\r\nfalse\r\nAna\r\n");
        Device device = Device.launch(MainActivity.class);
        MainActivity activity = (MainActivity) device.activity;
        assertTrue(activity.objAlertDlg.isShowing());
        Set<String> channels = PushService.getSubscriptions(activity);
        // The general and app channels are subscribed during launch, and the debug channel only in
        // a debug build.
        assertTrue(channels.contains("") && channels.contains("cool-cars"));
        assertFalse(channels.contains("debug"));
        // The start report is not yet sent at launch.
        assertFalse(logged("GoogleAnalytics", "event Events/Action/StartGame=1"));

        // Waits for the first-run step to store disclaimer version 1, then for the last analytics
        // event, before checking all of them.
        device.until(() -> Settings.disclaimerVersion == 1, Duration.ofSeconds(10));
        device.until(() -> logged("GoogleAnalytics", "event Information/ParseComPushNotificationIDs/cool-cars=1"), Duration.ofSeconds(2));
        assertTrue(logged("GoogleAnalytics", "event Events/Action/StartGame=1"));
        assertTrue(logged("GoogleAnalytics", "event Events/NumOfGamesPlayedPerUsers/StartedGameNumber_42=1"));
        assertTrue(logged("GoogleAnalytics", "event Information/com.cyderen.cool.cars.android/1.0=1"));
        assertTrue(logged("GoogleAnalytics", "event Information/ParseComPushNotificationIDs/cool-cars-English=1"));
        assertEquals(42, Settings.numGamesPlayed);
        assertTrue(PushService.getSubscriptions(activity).contains("cool-cars-English"));
    }

    @Test
    public void aDebugBuildAlwaysTakesTheFirstRunPath() throws Exception {
        // These are a later start's settings, as in LaunchTest, yet the debug flag alone makes the
        // disclaimer show and adds the debug channel.
        LaunchTest.writeSettings("true\r\ntrue\r\n1\r\n3\r\nfalse\r\nAna\r\n");
        Utils.CONFIG_RUNNING_IN_DEBUG = true;
        Device device = Device.launch(MainActivity.class);
        assertTrue(((MainActivity) device.activity).objAlertDlg.isShowing());
        assertTrue(PushService.getSubscriptions(device.activity).contains("debug"));
    }

    static ParseObject appConfig() throws Exception {
        List<ParseObject> rows = new ParseQuery("AppConfig").find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    static long daysFromNow(Date date) {
        // Rounds to the nearest whole day, so the seconds between the upload and the check do not
        // shift the count.
        return Math.round((date.getTime() - System.currentTimeMillis()) / (double) Cloud.DAY);
    }

    @Test
    public void inADebugBuildAnEstimateFarFromTheEndDateIsUploadedOnOK() throws Exception {
        ParseObject config = Cloud.appConfig(1, 3, 0);
        config.put("dateUserInformed", new Date(System.currentTimeMillis() - 6 * Cloud.DAY));
        config.save();
        Cloud.car("Audi", 3, 0, false);
        Utils.CONFIG_RUNNING_IN_DEBUG = true;
        Device device = MainMenuTest.mainMenu(0);

        // A day in, 90 days to the cars and 666 to the votes: capped at 14, so 13 days on.
        assertEquals(13, LaunchTest.game(device).myCountdown.getNumOfDaysToVotingEndEstimate());
        // The stored end is 3 days away against an estimate of 13, so OK replaces it with the
        // estimate.
        assertEquals(3, LaunchTest.game(device).myCountdown.getNumOfDaysToVotingEnd());
        device.answerTextInput("");
        device.answerTextInput("OK");
        device.until(() -> {
            try {
                return daysFromNow(appConfig().getDate("dateVotingEnds")) == 13;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));
        // Still one row: the estimate updates the existing AppConfig instead of adding another.
        assertEquals(1, new ParseQuery("AppConfig").count());
    }

    @Test
    public void withoutAppConfigTheOKCreatesIt() throws Exception {
        ParseObject car = Cloud.car("Audi", 3, 0, false);
        Utils.CONFIG_RUNNING_IN_DEBUG = true;
        Device device = MainMenuTest.mainMenu(0);
        device.answerTextInput("OK");
        device.until(() -> {
            try {
                return appConfig() != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));
        // With no config, the start date comes from the only car's creation time and the end is
        // the default week, 7 days on.
        assertEquals(car.getCreatedAt(), appConfig().getDate("dateVotingStarted"));
        assertEquals(7, daysFromNow(appConfig().getDate("dateVotingEnds")));
    }
}
