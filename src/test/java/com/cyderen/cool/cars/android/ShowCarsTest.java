/*
 * Drives the show-cars screen: its ImageBelt of cloud cars moved by buttons, swipes and drags, the
 * data plate, likes and dislikes, the video link and the ad banner. showCars opens the screen and
 * lets 2.1 s pass; move taps and then lets the belt run for 2 s; current maps the belt's index
 * onto Game.myCarDatabase.cars. The last two tests build an ImageBelt directly, once the main menu
 * has loaded the cars, to check that textures are released and that fling speed is limited.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.badlogic.gdx.graphics.Texture;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import device.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShowCarsTest {
    /**
     * Tap points on the show-cars screen, x then y.
     */
    static final float[] NEXT = {992, 32}, PREV = {32, 32}, INFO = {32, 568}, LIKE = {960, 374}, DISLIKE = {960, 226},
            EXIT = {992, 568}, NO_ADS = {903, 32}, PLATE_BUTTON = {430, 224};

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    /** The show-cars screen, opened from the main menu, with its buttons shown. */
    static ScreenShowCars showCars(Device device) {
        Drawn.install();
        MainMenuTest.tap(device, MainMenuTest.SHOW_CARS);
        device.advance(2.1f);
        return (ScreenShowCars) MainMenuTest.screen(device);
    }

    /** Taps and lets the belt finish its move. */
    static void move(Device device, float[] button) {
        MainMenuTest.tap(device, button);
        device.advance(2);
    }

    static Car current(ScreenShowCars screen) {
        // The belt's index points into the loaded car list, so this gives the car on show.
        return Game.myCarDatabase.cars.get(screen.imageBelt.getCurrentImageIdx());
    }

    @Test
    public void buttonsAndSwipesMoveTheBeltRoundBothEnds() throws Exception {
        for (String make : new String[] {"Audi", "BMW", "Citroen"}) Cloud.car(make, 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        ScreenShowCars screen = showCars(device);
        // The counter is 1-based: index 0 shows "1 / 3".
        assertTrue(Drawn.frame(device).contains("1 / 3"));

        move(device, NEXT);
        assertTrue(Drawn.frame(device).contains("2 / 3"));
        // Going back from index 1 twice wraps from 0 to 2, and NEXT from 2 wraps back to 0.
        move(device, PREV);
        move(device, PREV);
        assertEquals(2, screen.imageBelt.getCurrentImageIdx());
        move(device, NEXT);
        assertEquals(0, screen.imageBelt.getCurrentImageIdx());
        // The first swipe moves forward to index 1, and the reversed swipe moves back to 0.
        device.swipe(700, 300, 300);
        device.advance(2);
        assertEquals(1, screen.imageBelt.getCurrentImageIdx());
        device.swipe(300, 700, 300);
        device.advance(2);
        assertEquals(0, screen.imageBelt.getCurrentImageIdx());
        // A drag that rests before its release gets no fling, and still moves on, at the slowest speed.
        device.drag(700, 400, 300, 300);
        // Four seconds are given here, because the slowest speed takes longer than a button's
        // move.
        device.advance(4);
        assertEquals(1, screen.imageBelt.getCurrentImageIdx());
        move(device, PREV);
        assertEquals(0, screen.imageBelt.getCurrentImageIdx());

        // The author label slides in 2 s after a move and out again after 4 s on show.
        device.advance(1);
        assertTrue(Drawn.frame(device).contains("by: Anonymous"));
        // The last move began 3 s ago, so the label is in; 6 s later, 9 s after the move, it has
        // passed 2 + 4 s and is gone.
        device.advance(6);
        assertFalse(Drawn.frame(device).contains("by: Anonymous"));
    }

    @Test
    public void theDataPlateShowsTheCarsData() throws Exception {
        ParseObject audi = Cloud.car("Audi", 5, 1, false);
        audi.put("carYearModel", 2011);
        audi.put("carAccel0to100", 57);
        audi.put("carWeight", 1500);
        audi.put("carMaxpower", 300);
        audi.save();
        // A car with no make shows "No Data Available!" on its plate.
        Cloud.car(null, 1, 1, false);
        Device device = MainMenuTest.mainMenu(0);
        ScreenShowCars screen = showCars(device);
        // The belt's order of the two cars is not fixed, so move on once if Audi is not shown
        // first.
        if (!"Audi".equals(current(screen).szMake)) move(device, NEXT);

        MainMenuTest.tap(device, INFO);
        device.advance(0.5f);
        List<String> plate = Drawn.frame(device);
        // The stored 57 shows as "5.7 sec", 300 kW shows with 408 hp, and "(5/1) +4" gives likes,
        // dislikes and likes minus dislikes.
        for (String line : new String[] {"Make: Audi", "Model: Audi model 2011", "Top Speed: 250 kph", "Engine: V8",
                "Accel. 0-100 kph: 5.7 sec", "Weight: 1500 kg", "Max Power: 300 kW (408 hp)", "(5/1) +4"}) {
            assertTrue(line + " in " + plate, plate.contains(line));
        }
        // A second INFO tap closes the plate and returns the screen to GAME_RUNNING.
        MainMenuTest.tap(device, INFO);
        device.advance(0.5f);
        assertEquals(ScreenShowCars.GAME_RUNNING, ScreenShowCars.iGameState);
        assertFalse(Drawn.frame(device).contains("Make: Audi"));

        move(device, NEXT);
        MainMenuTest.tap(device, INFO);
        device.advance(0.5f);
        assertTrue(Drawn.frame(device).contains("No Data Available!"));
    }

    static int cloudCounter(Car car, String key) throws Exception {
        // Reads a vote counter straight from the car's cloud row.
        return new ParseQuery("Cars").get(car.szObjectId).getInt(key);
    }

    @Test
    public void aVoteIsStoredUploadedOnceAndSavedOnLeaving() throws Exception {
        Cloud.car("Audi", 5, 1, false);
        Cloud.car("BMW", 2, 4, false);
        Device device = MainMenuTest.mainMenu(0);
        ScreenShowCars screen = showCars(device);
        Car first = current(screen);
        int likes = cloudCounter(first, "picLikes");

        // LIKE stores +1 on the car and moves the belt on to the other car.
        move(device, LIKE);
        assertEquals(1, first.getVote());
        Car second = current(screen);
        assertTrue(first != second);
        int dislikes = cloudCounter(second, "picDislikes");
        move(device, DISLIKE);
        assertEquals(-1, second.getVote());
        // Votes are uploaded in the background, so the test polls for up to 5 s until each counter
        // has risen by one.
        device.until(() -> {
            try {
                return cloudCounter(first, "picLikes") == likes + 1 && cloudCounter(second, "picDislikes") == dislikes + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));

        // With two cars, the move after the dislike wraps back to the first.
        assertTrue(first == current(screen));
        // A second LIKE on a car already voted on neither moves the belt nor uploads again: the
        // cloud count stays at likes + 1.
        move(device, LIKE);
        assertTrue(first == current(screen));
        assertEquals(likes + 1, cloudCounter(first, "picLikes"));
        MainMenuTest.tap(device, INFO);
        device.advance(0.5f);
        assertTrue(Drawn.frame(device).contains("You liked it!"));

        // Leaving unloads the screen's atlas and writes each vote as an "objectId:vote" line to
        // the votes file in external storage.
        MainMenuTest.tap(device, EXIT);
        assertTrue(MainMenuTest.screen(device) instanceof ScreenMainMenu);
        assertFalse(LaunchTest.game(device).manager.isLoaded("gfx/showcars.atlas"));
        List<String> votes = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), ".cool-cars-votes").toPath(), StandardCharsets.UTF_8);
        assertTrue(votes.contains(first.szObjectId + ":1"));
        assertTrue(votes.contains(second.szObjectId + ":-1"));
    }

    @Test
    public void theVideoButtonOpensTheCarsVideo() throws Exception {
        ParseObject video = Cloud.car("Audi", 1, 0, false);
        video.put("carYoutubeId", "abc123");
        video.save();
        Cloud.car("BMW", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        ScreenShowCars screen = showCars(device);
        if (!"Audi".equals(current(screen).szMake)) move(device, NEXT);
        MainMenuTest.tap(device, INFO);
        device.advance(0.5f);
        MainMenuTest.tap(device, PLATE_BUTTON);
        // The car's carYoutubeId becomes a "vnd.youtube:" URI on the started intent.
        assertEquals("vnd.youtube:abc123", shadowOf(device.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerShowsWhileBrowsingUntilNoAds() throws Exception {
        Cloud.car("Audi", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        MainActivity activity = (MainActivity) device.activity;
        // The banner is hidden on the main menu, shown while cars are browsed, and hidden again
        // after NO_ADS.
        assertEquals(View.GONE, activity.adView.getVisibility());
        showCars(device);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        device.advance(6);
        MainMenuTest.tap(device, NO_ADS);
        device.advance(1);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    static long adsReceived() {
        // Each "MyAdListener.onReceiveAd()" log line counts as one ad received.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("MyAdListener.onReceiveAd()")).count();
    }

    @Test
    public void aNewAdIsAskedForOnlyAfterSixSecondsOfScreenTime() {
        Device device = Device.launch(MainActivity.class);
        MainActivity activity = (MainActivity) device.activity;
        long first = adsReceived();
        // Calls with 2, 4 and 6 bring no new ad; the call with 6.5, the first past six, brings
        // exactly one.
        for (float t : new float[] {2, 4, 6}) activity.getNewAd(t);
        // idle lets the ad request's answer arrive before the log is counted.
        device.idle();
        assertEquals(first, adsReceived());
        activity.getNewAd(6.5f);
        device.idle();
        assertEquals(first + 1, adsReceived());
        // The next one waits until the total passes the last change time (6.5) by six: 2, 4, 6, 6+6, 12+1.
        for (float t : new float[] {2, 4, 6, 6}) activity.getNewAd(t);
        device.idle();
        assertEquals(first + 1, adsReceived());
        activity.getNewAd(1);
        device.idle();
        assertEquals(first + 2, adsReceived());
    }

    @Test
    public void thePremiumBuildMakesNoBanner() throws Exception {
        // Under the feature set this test names the premium build, no adView is made, and the belt
        // still moves.
        Features.setFeatures(1);
        Cloud.car("Audi", 1, 0, false);
        Cloud.car("BMW", 1, 0, false);
        Device device = MainMenuTest.mainMenu(0);
        assertNull(((MainActivity) device.activity).adView);
        ScreenShowCars screen = showCars(device);
        move(device, NEXT);
        assertEquals(1, screen.imageBelt.getCurrentImageIdx());
    }

    @Test
    public void aBeltResetToAnotherCarReleasesTheImagesItReplaces() throws Exception {
        for (String make : new String[] {"Audi", "BMW", "Citroen"}) Cloud.car(make, 1, 0, false);
        MainMenuTest.mainMenu(0);
        // The belt is built after mainMenu has loaded the three cars.
        ImageBelt belt = new ImageBelt();
        int textures = Texture.getNumManagedTextures();
        belt.reset(1);
        assertEquals(1, belt.getCurrentImageIdx());
        // Resetting to another car must free as many managed textures as it loads, so the count is
        // unchanged.
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    @Test
    public void aFlingMovesOnAtItsSpeedHeldBetweenTheLimits() throws Exception {
        Cloud.car("Audi", 1, 0, false);
        MainMenuTest.mainMenu(0);
        ImageBelt belt = new ImageBelt();
        // Pairs of fling velocity and expected speed: 100 is raised to 256, 1000 is kept, and 5000
        // is cut to 1538.
        float[][] velocityAndSpeed = {{100, 256}, {1000, 1000}, {5000, 1538}};
        for (float[] v : velocityAndSpeed) {
            belt.reset(0);
            // Each round drags the offset to −100 and then flings with the negative velocity.
            belt.goFling(-100);
            belt.goFlingComplete(-v[0]);
            // For 1000: 1000 / 3 + 1000 × 100 / 512 ≈ 333.3 + 195.3 = 528.6 per second, so 0.01 s
            // moves the offset from −100 to about −105.29.
            belt.update(0.01f);
            // Slow at the ends, fast in the middle: a third of the speed plus the speed times 100/512.
            assertEquals(-100 - 0.01f * (v[1] / 3 + v[1] * 100 / 512), belt.fOffset, 0.01f);
        }
    }
}
