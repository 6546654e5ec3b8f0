/*
 * Robolectric tests of the gallery screen. Winner rows are seeded with Cloud, the app is driven to
 * the main menu, the gallery is tapped, and Drawn's fonts record the drawn text. The tests check
 * the plate text and page dots, paging with NEXT and its wrap-around, the zoom states, the video
 * and no-ads buttons, exit, and word wrap of long descriptions.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.parse.ParseObject;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Touch points passed to MainMenuTest.tap, for the picture and the YouTube button.
     */
    static final float[] PICTURE = {276, 322}, YOUTUBE = {941, 226};

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    static ParseObject winner(String make, String edition, String description) throws Exception {
        // Every winner has 30 likes and 3 dislikes, drawn on the plate as (30/3).
        ParseObject row = Cloud.car(make, 30, 3, true);
        row.put("galEditionWon", edition);
        row.put("galDescription", description);
        row.save();
        return row;
    }

    static ScreenGallery gallery(Device device) {
        // Fonts are swapped before the tap that opens the gallery, which then draws with the
        // recording ones.
        Drawn.install();
        MainMenuTest.tap(device, MainMenuTest.GALLERY);
        return (ScreenGallery) MainMenuTest.screen(device);
    }

    static List<String> dots(List<String> text) {
        List<String> dots = new ArrayList<>();
        // Page dots are drawn as single letters; the upper-case O marks the current image.
        for (String s : text) if (s.equalsIgnoreCase("o")) dots.add(s);
        return dots;
    }

    @Test
    public void theBeltShowsTheNewestWinnerFirstWithItsPlateAndDots() throws Exception {
        ParseObject older = winner("Audi", "Wk 1 / 2026", "First winner.");
        older.put("picIsUserPic", true);
        older.save();
        winner("BMW", "Wk 2 / 2026", "Second winner.");
        Device device = MainMenuTest.mainMenu(2);
        ScreenGallery screen = gallery(device);

        List<String> text = Drawn.frame(device);
        for (String line : new String[] {"Make: BMW", "Model: BMW model", "Top Speed: 250 kph", "Engine: V8", "(30/3)",
                "Picture By: Anonymous", "Winner of Wk 2 / 2026 Voting!", "Second winner. "}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
        // Two winners give two dots; the newest, BMW, is image 0, so its dot is the upper-case
        // one.
        assertEquals(List.of("O", "o"), dots(text));

        MainMenuTest.tap(device, ShowCarsTest.NEXT);
        // Two seconds let the belt's slide finish before the frame is read.
        device.advance(2);
        text = Drawn.frame(device);
        assertEquals(1, screen.imageBelt.getCurrentImageIdx());
        assertTrue(text.contains("User uploaded picture."));
        assertTrue(text.contains("Winner of Wk 1 / 2026 Voting!"));
        assertEquals(List.of("o", "O"), dots(text));
        // A NEXT from the last image wraps back to index 0.
        MainMenuTest.tap(device, ShowCarsTest.NEXT);
        device.advance(2);
        assertEquals(0, screen.imageBelt.getCurrentImageIdx());
    }

    @Test
    public void aTapZoomsThePictureInAndAnotherOut() throws Exception {
        winner("Audi", "Wk 1 / 2026", "First winner.");
        Device device = MainMenuTest.mainMenu(1);
        gallery(device);
        MainMenuTest.tap(device, PICTURE);
        assertEquals(ScreenGallery.GAME_RUNNING_WITH_ZOOM_IN, ScreenGallery.iGameState);
        // 0.6 seconds completes each zoom animation: in to ready, and out to data ready.
        device.advance(0.6f);
        assertEquals(ScreenGallery.GAME_RUNNING_WITH_ZOOM_READY, ScreenGallery.iGameState);
        // A tap away from the picture also starts the zoom out.
        device.tap(700, 300);
        assertEquals(ScreenGallery.GAME_RUNNING_WITH_ZOOM_OUT, ScreenGallery.iGameState);
        device.advance(0.6f);
        assertEquals(ScreenGallery.GAME_RUNNING_WITH_DATA_READY, ScreenGallery.iGameState);
    }

    @Test
    public void theVideoNoAdsAndExitButtons() throws Exception {
        ParseObject video = winner("Audi", "Wk 1 / 2026", "First winner.");
        video.put("carYoutubeId", "xyz789");
        video.save();
        Device device = MainMenuTest.mainMenu(1);
        MainActivity activity = (MainActivity) device.activity;
        gallery(device);
        MainMenuTest.tap(device, YOUTUBE);
        assertEquals("vnd.youtube:xyz789", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        MainMenuTest.tap(device, ShowCarsTest.NO_ADS);
        device.frame(Device.FRAME);
        assertEquals(View.GONE, activity.adView.getVisibility());
        MainMenuTest.tap(device, MainMenuTest.EXIT);
        assertTrue(MainMenuTest.screen(device) instanceof ScreenMainMenu);
    }

    @Test
    public void theDescriptionWrapsAtTheLineWidthIntoTenLinesAtMost() throws Exception {
        StringBuilder description = new StringBuilder();
        // Builds 400 words, w0 to w399, separated by single spaces, far more than ten lines hold.
        for (int i = 0; i < 400; i++) description.append(i == 0 ? "" : " ").append("w").append(i);
        winner("Audi", "Wk 1 / 2026", description.toString());
        Device device = MainMenuTest.mainMenu(1);
        gallery(device);

        List<String> lines = new ArrayList<>();
        // The description's lines are the first string beginning with w0 and each later string
        // beginning with lower-case w.
        for (String s : Drawn.frame(device)) if (s.startsWith("w0 ") || (!lines.isEmpty() && s.startsWith("w"))) lines.add(s);
        assertEquals(10, lines.size());
        // The wrap width is 1024 minus a margin of 20 on each side and 20 more, which gives 964.
        float width = 1024 - 2 * 20 - 20;
        for (int i = 0; i < lines.size() - 1; i++) {
            String nextWord = lines.get(i + 1).split(" ")[0];
            assertTrue(Assets.fontWonkers21.getBounds(lines.get(i)).width < width);
            // Greedy wrap: each line is under the width, and adding the next line's first word
            // reaches it.
            assertTrue(Assets.fontWonkers21.getBounds(lines.get(i) + nextWord).width >= width);
        }
        // Lines keep their trailing spaces, so joined without a separator they give back the
        // description's first 200 characters.
        assertTrue(String.join("", lines).startsWith(description.substring(0, 200)));
    }
}
