/*
 * Robolectric tests of the car database that a launch of MainActivity loads from the Parse cloud
 * in the background. Rows are seeded with Cloud, the app is launched, and loaded waits until the
 * database is ready with the expected gallery count before fields are checked. The tests cover the
 * row counts, the load limit from AppConfig, the leader and vote maximum, image caching and
 * download, gallery order and limit, saved votes and a failing query.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.parse.ParseFile;
import com.parse.ParseObject;

import device.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDatabaseTest {

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    static CarDatabase loaded(Device device, int galleryCars) {
        // Polls for up to 20 seconds for the ready state together with the expected gallery count,
        // then returns the static database.
        device.until(() -> Game.myCarDatabase.iState == CarDatabase.STATE_READY
                && Game.myCarDatabase.iTotalNumOfGalleryCars == galleryCars, Duration.ofSeconds(20));
        return Game.myCarDatabase;
    }

    static Map<String, Car> byId(CarDatabase db) {
        Map<String, Car> cars = new HashMap<>();
        // Keyed by objectId so the checks do not depend on load order.
        for (Car car : db.cars) cars.put(car.szObjectId, car);
        return cars;
    }

    @Test
    public void carsAndGalleryArriveFromTheCloud() throws Exception {
        // Voting started 3 days ago and ends in 4 days, and the load limit becomes 2, which
        // MAX_NUM_TO_LOAD is then expected to hold.
        Cloud.appConfig(3, 4, 2);
        ParseObject first = Cloud.car("Audi", 5, 1, false);
        ParseObject second = Cloud.car("BMW", 2, 4, false);
        Cloud.car("Citroen", 9, 0, false);
        ParseObject winner = Cloud.car("Dodge", 40, 2, true);
        winner.put("galEditionWon", "Wk 1 / 2026");
        winner.save();
        // The first car's picture is taken from a file named after its id that already sits in the
        // files dir, so its bytes stay 1,2,3 instead of the downloaded JPEG.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), first.getObjectId() + ".jpg");
        Files.write(cached.toPath(), new byte[] {1, 2, 3});

        CarDatabase db = loaded(Device.launch(MainActivity.class), 1);

        // Three non-gallery rows exist, but only the first two, Audi and BMW, load under the limit
        // of 2; Citroen's 9 likes therefore never count.
        assertEquals(3, db.iTotalCarsInNetworkDatabase);
        assertEquals(1, db.iTotalGalleryCarsInNetworkDatabase);
        assertEquals(2, CarDatabase.MAX_NUM_TO_LOAD);
        Map<String, Car> cars = byId(db);
        assertEquals(2, db.iTotalNumOfCars);
        assertEquals(cars.keySet(), new java.util.HashSet<>(java.util.Arrays.asList(first.getObjectId(), second.getObjectId())));
        // Points are likes minus dislikes, so Audi at 5-1=4 leads BMW at 2-4=-2. The highest vote
        // total is 6, which both cars reach (5+1 and 2+4).
        assertEquals(first.getObjectId(), db.szCarCurrentLeaderId);
        assertEquals(4, db.iCarCurrentLeaderPoints);
        assertEquals(6, db.iCarHighestNumOfVotes);
        Car bmw = cars.get(second.getObjectId());
        assertEquals("BMW", bmw.szMake);
        assertEquals(250, bmw.iTopSpeed);
        // BMW had no cached file, so its image was downloaded and matches the row's picFile bytes.
        assertArrayEquals(((ParseFile) second.get("picFile")).getData(), Files.readAllBytes(new File(bmw.szImgFilename).toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(cars.get(first.getObjectId()).szImgFilename).toPath()));
        Car gallery = db.galleryCars.get(0);
        assertEquals("Dodge", gallery.szMake);
        assertEquals("Wk 1 / 2026", gallery.szGalleryInfoEditionWon);
        assertTrue(new File(gallery.szImgFilename).exists());
    }

    @Test
    public void galleryLimitFailedPicturesAndSavedVotes() throws Exception {
        // Twelve gallery rows against a gallery limit of 10, plus two cars under the default load
        // limit of 30.
        for (int i = 0; i < 12; i++) Cloud.car("Gallery" + i, 1, 0, true);
        ParseObject voted = Cloud.car("Voted", 3, 0, false);
        ParseObject broken = Cloud.car("Broken", 1, 1, false);
        // The picture is replaced by a file that was never saved; the car still loads, with an
        // empty image filename.
        broken.put("picFile", new ParseFile("never-uploaded.jpg", Cloud.jpeg(4, 4)));
        broken.save();
        File votes = new File(Environment.getExternalStorageDirectory(), ".cool-cars-votes");
        // The votes file holds an id that matches no car and the voted car's id in upper case, so
        // id matching ignores case and the unknown id is skipped.
        Files.write(votes.toPath(), ("nosuchcar:-1\r\n" + voted.getObjectId().toUpperCase() + ":1\r\n").getBytes(StandardCharsets.UTF_8));

        Device device = Device.launch(MainActivity.class);
        CarDatabase db = loaded(device, 10);
        // Votes are applied on the download thread right after the state turns ready.
        device.until(() -> byId(db).get(voted.getObjectId()).getVote() == 1, Duration.ofSeconds(5));

        // Gallery cars come newest first: index 0 is the last created, Gallery11, and index 9 is
        // Gallery2, so Gallery0 and Gallery1 are left out.
        assertEquals("Gallery11", db.galleryCars.get(0).szMake);
        assertEquals("Gallery2", db.galleryCars.get(9).szMake);
        Map<String, Car> cars = byId(db);
        assertEquals(2, cars.size());
        assertEquals("", cars.get(broken.getObjectId()).szImgFilename);
        assertEquals("Broken", cars.get(broken.getObjectId()).szMake);
        assertEquals(0, cars.get(broken.getObjectId()).getVote());
    }

    @Test
    public void aCarQueryThatFailsStillLetsTheDatabaseBecomeReady() throws Exception {
        Device device = Device.launch(MainActivity.class);
        loaded(device, 0);
        Cloud.car("Audi", 1, 0, false);
        // The next database counts the car, then its query fails once the app config is in.
        Settings.bAppConfigLoaded = false;
        // The constructor counts the Cars rows right away, while the app config is still marked as
        // not loaded.
        CarDatabase db = new CarDatabase();
        assertEquals(1, db.iTotalCarsInNetworkDatabase);
        Cloud.unreachable().add("Cars");
        Settings.bAppConfigLoaded = true;
        // With the Cars table failing, the database still reaches ready, with no cars.
        assertTrue(loaded(device, 0).cars.isEmpty());
    }
}
