/*
 * Drives the debug-only management controls through a Robolectric device and checks what they do
 * to the cloud "Cars" rows, the AppConfig, the push log and the local car list. Each test starts
 * from an emptied cloud, seeds rows with Cloud.car, opens the main menu and taps fixed screen
 * points. debugMainMenu sets Utils.CONFIG_RUNNING_IN_DEBUG before the menu is built, so the debug
 * buttons exist. Confirmation prompts are answered through device.answerTextInput("OK"). Results
 * are read back with ParseQuery, FirstRunTest.logged and Game.myCarDatabase.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import device.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug build's management buttons on the main menu and the show-cars screen. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    /**
     * Tap points given as x then y for MainMenuTest.tap; DELETE_MARK is also tapped on the
     * show-cars screen, where it marks the current car for removal.
     */
    static final float[] REFRESH_DB = {230, 552}, INFORM_USERS = {650, 552}, WINNER_TO_GALLERY = {230, 468}, DELETE_MARK = {768, 568};

    @Before
    public void newProcess() throws Exception {
        // Empties the cloud before each test, so rows and AppConfig from one test never reach the
        // next.
        Cloud.reset();
    }

    static Device debugMainMenu() {
        // The flag must be set before mainMenu runs, because the menu is built with or without its
        // debug buttons at that point.
        Utils.CONFIG_RUNNING_IN_DEBUG = true;
        return MainMenuTest.mainMenu(0);
    }

    /**
     * Looks the row up again by its object id; any ParseException, a deleted row included, counts
     * as not in the cloud.
     */
    static boolean inCloud(ParseObject row) {
        try {
            new ParseQuery("Cars").get(row.getObjectId());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @Test
    public void aReleaseBuildHasNoManagementButtons() throws Exception {
        Cloud.car("Audi", 3, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        // In a release build these taps must do nothing: the activity keeps running and no
        // "Refresh DB" label is drawn.
        MainMenuTest.tap(device, REFRESH_DB);
        MainMenuTest.tap(device, WINNER_TO_GALLERY);
        assertFalse(device.activity.isFinishing());
        assertTrue(Drawn.frame(device).stream().noneMatch(s -> s.startsWith("Refresh DB")));
    }

    @Test
    public void refreshDbEndsTheGame() throws Exception {
        Device device = debugMainMenu();
        Drawn.install();
        assertTrue(Drawn.frame(device).contains("Refresh DB (0)"));
        MainMenuTest.tap(device, REFRESH_DB);
        // Refresh DB finishes the activity, so the game ends instead of reloading in place.
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void informUsersPushesEachCarsStatusAndStoresTheDate() throws Exception {
        Cloud.appConfig(1, 13, 0);
        // A car with 3 likes and 1 dislike; its push must carry exactly these counts, plus the
        // "about 13 days" that matches appConfig's second argument.
        ParseObject car = Cloud.car("Audi", 3, 1, false);
        Device device = debugMainMenu();
        MainMenuTest.tap(device, INFORM_USERS);
        device.answerTextInput("OK");
        assertTrue(FirstRunTest.logged("ParsePush", "cool-cars-car-" + car.getObjectId()
                + ": Your car voting status: 3 likes, 1 dislikes. Voting ends in about 13 days!"));
        Date informed = FirstRunTest.appConfig().getDate("dateUserInformed");
        // The stored dateUserInformed must be the moment of the tap, allowing a minute of slack.
        assertTrue(System.currentTimeMillis() - informed.getTime() < 60_000);
    }

    @Test
    public void winnerToGalleryMovesTheRoundsBestCarAndStartsANewRound() throws Exception {
        // The third argument, which SettingsTest reads back as iNumOfCarsToDownload, is 3 here, so
        // only Audi, BMW and Citroen make up the round; Dodge's 20 likes must not win.
        Cloud.appConfig(1, 13, 3);
        List<ParseObject> round = new ArrayList<>();
        round.add(Cloud.car("Audi", 5, 1, false));
        round.add(Cloud.car("BMW", 9, 0, false));
        round.add(Cloud.car("Citroen", 2, 2, false));
        ParseObject nextA = Cloud.car("Dodge", 20, 0, false);
        ParseObject nextB = Cloud.car("Ford", 1, 1, false);
        Device device = debugMainMenu();
        Date before = new Date();
        MainMenuTest.tap(device, WINNER_TO_GALLERY);
        device.answerTextInput("OK");

        // BMW, with 9 likes and 0 dislikes, beats Audi at 5/1 and Citroen at 2/2 on likes and on
        // likes minus dislikes alike, so it must be the winner.
        ParseObject winner = new ParseQuery("Cars").get(round.get(1).getObjectId());
        assertTrue(winner.getBoolean("picIsInGallery"));
        // The edition is "Wk", a week number, a slash and a four-digit year.
        assertTrue(winner.getString("galEditionWon").matches("Wk \\d+ / \\d{4}"));
        assertTrue(winner.getString("galDescription").startsWith("Cool stuff! This car by Anonymous, won the voting ending in Wk "));
        // The round's losers are deleted, while the cars outside the round stay and are each told
        // by push that they are being prepared.
        assertFalse(inCloud(round.get(0)));
        assertFalse(inCloud(round.get(2)));
        assertTrue(inCloud(nextA) && inCloud(nextB));
        for (ParseObject next : new ParseObject[] {nextA, nextB}) {
            assertTrue(FirstRunTest.logged("ParsePush", "cool-cars-car-" + next.getObjectId() + ": Cool! Your car is now being prepared for the voting! :)"));
        }
        assertTrue(FirstRunTest.logged("ParsePush", "cool-cars: New winner! Car sent by Anonymous has won this round. Congratulations! Check out new cars! :)"));
        // The local car list is emptied when the new round starts.
        assertEquals(0, Game.myCarDatabase.cars.size());
        // dateVotingStarted is written in the background, so the test polls for up to 5 s until it
        // is no earlier than the moment before the tap; the lambda cannot throw checked
        // exceptions, so they are wrapped.
        device.until(() -> {
            try {
                return !FirstRunTest.appConfig().getDate("dateVotingStarted").before(before);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));
    }

    @Test
    public void deleteMarksFromPictureFortyOnRemoveThoseCarsOnLeaving() throws Exception {
        List<ParseObject> rows = new ArrayList<>();
        // 42 rows, so belt indexes run from 0 to 41.
        for (int i = 0; i < 42; i++) rows.add(Cloud.car("Car" + i, 1, 0, false));
        Device device = debugMainMenu();
        ScreenShowCars screen = ShowCarsTest.showCars(device);

        // A mark at index 0 neither marks anything nor moves the belt.
        MainMenuTest.tap(device, DELETE_MARK);
        assertEquals(0, screen.imageBelt.getCurrentImageIdx());
        // Two PREVs wrap from 0 to 41 and then to 40; marking at 40 moves the belt on to 41.
        ShowCarsTest.move(device, ShowCarsTest.PREV);
        ShowCarsTest.move(device, ShowCarsTest.PREV);
        ShowCarsTest.move(device, DELETE_MARK);
        assertEquals(41, screen.imageBelt.getCurrentImageIdx());
        ShowCarsTest.move(device, DELETE_MARK);
        ShowCarsTest.move(device, ShowCarsTest.PREV);
        ShowCarsTest.move(device, DELETE_MARK);
        // After the later presses at index 41, only row 40's id is left in the removal list.
        assertEquals(List.of(rows.get(40).getObjectId()), screen.listRemoveObjs);

        // Leaving the screen carries out the removal: row 40 is deleted, row 41 stays, and the
        // total drops from 42 to 41.
        MainMenuTest.tap(device, ShowCarsTest.EXIT);
        assertFalse(inCloud(rows.get(40)));
        assertTrue(inCloud(rows.get(41)));
        assertEquals(41, Game.myCarDatabase.iTotalNumOfCars);
    }
}
