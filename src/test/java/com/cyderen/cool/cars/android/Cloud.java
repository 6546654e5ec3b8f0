/*
 * Seeds the Parse cloud the app reads with Cars and AppConfig rows that carry uploaded JPEG
 * pictures. Also resets the cloud and the app's static settings before each test. unreachable
 * reaches into the Parse classes by reflection to make whole tables fail. Times are offsets from
 * now in whole days of DAY milliseconds.
 */
package com.cyderen.cool.cars.android;

import android.content.Context;
import android.graphics.Bitmap;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/** Test helper: puts rows into the Parse replacement as other players would, and starts each test as a new process would. */
class Cloud {
    static final long DAY = 24L * 60 * 60 * 1000;

    /** An empty cloud and the app state a new process starts with. */
    static void reset() throws Exception {
        // The statics below outlive a test in the same JVM, so each is put back to its starting
        // value.
        unreachable().clear();
        for (String table : new String[] {"Cars", "AppConfig"}) {
            for (ParseObject row : new ParseQuery(table).find()) row.delete();
        }
        Context context = RuntimeEnvironment.getApplication();
        for (String channel : PushService.getSubscriptions(context)) PushService.unsubscribe(context, channel);
        Settings.bAppConfigLoaded = false;
        Settings.iNumOfCarsToDownload = 0;
        Settings.iMaxCarsWaitingInCloud = 3000;
        Settings.dateVotingStarted = new Date();
        Settings.dateVotingEndDate = new Date();
        Settings.dateUserInformed = new Date();
        // A loaded AppConfig can change this limit, as CarDatabaseTest's limit of 2 shows, so it
        // goes back to 30.
        CarDatabase.MAX_NUM_TO_LOAD = 30;
        Utils.CONFIG_RUNNING_IN_DEBUG = false;
        Features.setFeatures(0);
        ScreenShowCars.iGameUploadState = 0;
    }

    /** The cloud's tables that fail every request, as with a lost connection; reset empties it. */
    @SuppressWarnings("unchecked")
    static Set<String> unreachable() throws Exception {
        // The field is static, hence get(null).
        Field field = Class.forName("com.parse.ParseCloud").getDeclaredField("unreachable");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** A Cars row with its picture uploaded; a null make gives a car with no data. */
    static ParseObject car(String make, int likes, int dislikes, boolean inGallery) throws Exception {
        // The picture is saved before the row, so the row points at an uploaded file.
        ParseFile picture = new ParseFile("picture.jpg", jpeg(1024, 1024));
        picture.save();
        ParseObject row = new ParseObject("Cars");
        // A null make leaves out make, model, engine and top speed; likes, dislikes, the gallery
        // flag and the picture are always set.
        if (make != null) {
            row.put("carMake", make);
            row.put("carModel", make + " model");
            row.put("carEngine", "V8");
            row.put("carTopspeed", 250);
        }
        row.put("picLikes", likes);
        row.put("picDislikes", dislikes);
        row.put("picIsInGallery", inGallery);
        row.put("picFile", picture);
        row.save();
        return row;
    }

    static ParseObject appConfig(int startedDaysAgo, int endsInDays, int carsToLoad) throws Exception {
        ParseObject row = new ParseObject("AppConfig");
        row.put("dateVotingStarted", new Date(System.currentTimeMillis() - startedDaysAgo * DAY));
        // Half a day is added so that a whole-day count of the time left, taken moments later,
        // still gives endsInDays: 5 gives 5.5 days, read as 5.
        row.put("dateVotingEnds", new Date(System.currentTimeMillis() + endsInDays * DAY + DAY / 2));
        row.put("numCarsToLoad", carsToLoad);
        row.save();
        return row;
    }
}
