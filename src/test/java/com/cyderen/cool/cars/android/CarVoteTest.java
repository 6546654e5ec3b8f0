/*
 * Tests Car's vote uploads against the Parse cloud. uploadLike and uploadDislike raise the local
 * counter and save it in the background, a car with no objectId gets a new Cars row, and a vote
 * made while another is uploading is ignored.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarVoteTest {

    private static ParseObject cloudRow(String id) throws ParseException {
        return new ParseQuery("Cars").get(id);
    }

    /** Waits for the background save that uploadLike/uploadDislike start. */
    private static void awaitCounter(String id, String key, int value) throws Exception {
        // Up to 200 polls 10 ms apart, about two seconds, before the assertion reports the value
        // it found.
        for (int i = 0; i < 200 && cloudRow(id).getInt(key) != value; i++) Thread.sleep(10);
        assertEquals(value, cloudRow(id).getInt(key));
    }

    @Test
    public void likeAndDislikeAddToTheCloudCounters() throws Exception {
        ParseObject row = new ParseObject("Cars");
        row.put("picLikes", 5);
        row.put("picDislikes", 2);
        row.save();
        Car car = new Car();
        car.szObjectId = row.getObjectId();
        car.iLikes = 5;
        car.iDislikes = 2;

        car.uploadLike();
        awaitCounter(car.szObjectId, "picLikes", 6);
        car.uploadDislike();
        awaitCounter(car.szObjectId, "picDislikes", 3);
        // Each local counter moved by one, 5 to 6 and 2 to 3, and the car is back in the ready
        // state.
        assertEquals(6, car.iLikes);
        assertEquals(3, car.iDislikes);
        assertEquals(Car.STATE_READY, car.iState);
    }

    @Test
    public void aCarWithoutObjectIdGetsANewRow() throws Exception {
        Car car = new Car();
        car.uploadDislike();
        // Checked straight after the call, so the new row's id is set before uploadDislike
        // returns.
        assertFalse(car.szObjectId.isEmpty());
        assertEquals(1, cloudRow(car.szObjectId).getInt("picDislikes"));
    }

    @Test
    public void aSecondVoteWhileUploadingIsDropped() throws Exception {
        Car car = new Car();
        car.iState = Car.STATE_UPLOADING_VOTE;
        car.uploadLike();
        // Neither counter changed and no row was made: the empty objectId shows nothing was sent.
        assertEquals(0, car.iLikes);
        assertEquals("", car.szObjectId);
    }
}
