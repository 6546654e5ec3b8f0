/*
 * Follows a user's picture from the main menu's Send Picture screen through the
 * BrowseGalleryAndEmail picker activity and the upload into a cloud "Cars" row with a local copy,
 * then on to editing, re-sending or removing it. picker fakes the gallery's ACTION_PICK answer
 * with a RoboCursor that serves the file path. uploaded waits until the upload reaches 100% and
 * its toast appears. cloudRow and uploadedPicture read the result back through the object id of
 * Game.myCarDatabase.localCar. Failures are caused by a file that is not a picture, or by making
 * the "Cars" class unreachable.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;

import device.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendPictureTest {
    /**
     * Tap points on the Send Picture screen, x then y.
     */
    static final float[] UPLOAD = {636, 123}, MAKE = {749, 369}, YEAR = {749, 249}, PICTURE_BY = {749, 209}, REMOVE = {268, 209};
    /**
     * Key under which the picked file's path is kept in the main activity's private preferences.
     */
    static final String PATH_KEY = "com.evondos.cool.cars.android.picfilepath";
    /**
     * Failure toast that the failing-upload tests wait for.
     */
    static final String FAILED = "Failed to upload picture. Please try again!";

    @Before
    public void newProcess() throws Exception {
        Cloud.reset();
    }

    /** A red JPEG in the phone's storage, as the gallery app would hand it over. */
    static File photo(int width, int height) throws Exception {
        // A solid red bitmap, so later checks can tell picture pixels (red above 240) from padding
        // (red below 40).
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The name is always photo.jpg, so each call overwrites the last file and gives back the
        // same path.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** From the main menu's Send Picture and its upload button to the picker's answer, a picture with this file path. */
    static ActivityController<BrowseGalleryAndEmail> picker(Device device, int resultCode, String path) {
        MainMenuTest.tap(device, MainMenuTest.SEND_PICTURE);
        assertTrue(MainMenuTest.screen(device) instanceof ScreenSendPicture);
        MainMenuTest.tap(device, UPLOAD);
        Intent started = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(BrowseGalleryAndEmail.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a real picker activity, which asks for ACTION_PICK
        // on external images as soon as it is set up.
        ActivityController<BrowseGalleryAndEmail> picker = Robolectric.buildActivity(BrowseGalleryAndEmail.class, started).setup();
        ShadowActivity.IntentForResult pick = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Intent answer = null;
        // Only an OK result carries data: the cursor maps the content URI to one row whose DATA
        // column holds the path, which may be null to test a pick without a file path.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = Uri.parse("content://gallery.app/images/7");
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
            cursor.setResults(new Object[][] {{path}});
            shadowOf(picker.get().getContentResolver()).setCursor(uri, cursor);
            answer = new Intent().setData(uri);
        }
        // Delivering the result lets the picker hand the path on and finish.
        shadowOf(picker.get()).receiveResult(pick.intent, resultCode, answer);
        return picker;
    }

    /** Picks a photo and waits for its upload to end. */
    static Device uploaded(File photo) throws Exception {
        return uploaded(MainMenuTest.mainMenu(0), photo);
    }

    static Device uploaded(Device device, File photo) throws Exception {
        Drawn.install();
        // Once the pick is handed on, the picker is finishing and the database must already be in
        // STATE_UPLOADING_NEW.
        assertTrue(picker(device, Activity.RESULT_OK, photo.getPath()).get().isFinishing());
        assertEquals(CarDatabase.STATE_UPLOADING_NEW, Game.myCarDatabase.iState);
        // The upload runs in the background: the test waits up to 20 s for 100% progress and a
        // toast, then gives the screen 0.2 s to react.
        device.until(() -> Game.myCarDatabase.iCarUploadProgress == 100 && ShadowToast.getLatestToast() != null, Duration.ofSeconds(20));
        device.advance(0.2f);
        return device;
    }

    static ParseObject cloudRow() throws ParseException {
        // Looks the row up by localCar's object id, and throws ParseException if it has been
        // deleted.
        return new ParseQuery("Cars").get(Game.myCarDatabase.localCar.szObjectId);
    }

    static Bitmap uploadedPicture() throws ParseException {
        byte[] jpeg = ((ParseFile) cloudRow().get("picFile")).getData();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void aPickedPortraitPhotoIsUploadedAsALandscapeCar() throws Exception {
        Device device = MainMenuTest.mainMenu(0);
        // The player name is set before the upload so that picTakenBy takes it.
        Settings.szPlayerName = "Ana";
        uploaded(device, photo(600, 800));
        Car car = Game.myCarDatabase.localCar;
        // Calling photo again only rewrites the same file, so its path equals the one stored under
        // PATH_KEY.
        assertEquals(photo(600, 800).getPath(), device.activity.getPreferences(Context.MODE_PRIVATE).getString(PATH_KEY, ""));

        ParseObject row = cloudRow();
        // A new row starts with one like, placeholder make, model and engine, the current year as
        // its model year, and the current month and year as picTakenWhen.
        assertEquals(1, row.getInt("picLikes"));
        assertEquals("Cool", row.getString("carMake"));
        assertEquals("Cars", row.getString("carModel"));
        assertEquals("v4", row.getString("carEngine"));
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(new Date())), row.getInt("carYearModel"));
        assertEquals("Ana", row.getString("picTakenBy"));
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date()), row.getString("picTakenWhen"));
        assertTrue(row.getBoolean("picIsUserPic"));

        // Turned to 800x600 and drawn at (112, 0) on a 1024x1024 canvas.
        Bitmap picture = uploadedPicture();
        assertEquals(1024, picture.getWidth());
        assertEquals(1024, picture.getHeight());
        // The red area spans x 112 to 911 and y 0 to 599, so (120, 590) and (904, 10) fall inside
        // it, while x 104 and 920, and y 608, fall in the padding.
        assertTrue(240 < Color.red(picture.getPixel(120, 590)));
        assertTrue(240 < Color.red(picture.getPixel(904, 10)));
        assertTrue(Color.red(picture.getPixel(104, 300)) < 40);
        assertTrue(Color.red(picture.getPixel(920, 300)) < 40);
        assertTrue(Color.red(picture.getPixel(500, 608)) < 40);

        File local = new File(device.activity.getFilesDir(), "localcar.jpg");
        assertEquals(local.getPath(), car.szImgFilename);
        // The local file holds the same bytes as the uploaded JPEG.
        assertArrayEquals(((ParseFile) row.get("picFile")).getData(), Files.readAllBytes(local.toPath()));
        // The phone subscribes to the car's own push channel, the same "cool-cars-car-" channel
        // that ManagementTest pushes to.
        assertTrue(PushService.getSubscriptions(device.activity).contains("cool-cars-car-" + car.szObjectId));
        assertEquals("PICTURE UPLOADED SUCCESSFULLY! Please also consider providing some additional information now.. :)", ShadowToast.getTextOfLatestToast());
        assertTrue(Drawn.frame(device).contains("Done!"));
        assertTrue(((ScreenSendPicture) MainMenuTest.screen(device)).textureCarImage != null);
    }

    @Test
    public void aWideLandscapePhotoIsScaledToTheFullWidth() throws Exception {
        uploaded(photo(1600, 900));
        // Subsampled to 800x450, scaled to 1024x576 and drawn at (0, 12).
        Bitmap picture = uploadedPicture();
        assertEquals(1024, picture.getWidth());
        // 900 × 1024 / 1600 gives 576 rows of picture and (600 − 576) / 2 = 12 rows above it, so
        // red runs from y 12 to 587, and y 4 and y 596 are padding.
        assertTrue(240 < Color.red(picture.getPixel(10, 300)));
        assertTrue(Color.red(picture.getPixel(10, 4)) < 40);
        assertTrue(Color.red(picture.getPixel(10, 596)) < 40);
    }

    @Test
    public void theUploadedCarsDataIsEditedAndSent() throws Exception {
        Device device = uploaded(photo(600, 800));
        ScreenSendPicture screen = (ScreenSendPicture) MainMenuTest.screen(device);
        int year = Game.myCarDatabase.localCar.iYearModel;

        // Each accepted field sets its flag on the screen.
        MainMenuTest.tap(device, MAKE);
        device.answerTextInput("Porsche");
        assertTrue(screen.bCarDataMake);
        MainMenuTest.tap(device, YEAR);
        // A year that is not a number is rejected: the model year is unchanged and its flag stays
        // false, until "1999" is accepted.
        device.answerTextInput("nineteen");
        assertEquals(year, Game.myCarDatabase.localCar.iYearModel);
        assertFalse(screen.bCarDataYearModel);
        MainMenuTest.tap(device, YEAR);
        device.answerTextInput("1999");
        assertTrue(screen.bCarDataYearModel);
        MainMenuTest.tap(device, PICTURE_BY);
        device.answerTextInput("Ana");
        // The picture-by field writes straight into Settings.szPlayerName.
        assertEquals("Ana", Settings.szPlayerName);

        // With a car already uploaded, the upload button sends the edited data and goes back to
        // the main menu; the cloud save finishes later, so the test polls for up to 5 s.
        MainMenuTest.tap(device, UPLOAD);
        assertTrue(MainMenuTest.screen(device) instanceof ScreenMainMenu);
        device.until(() -> {
            try {
                ParseObject row = cloudRow();
                return "Porsche".equals(row.getString("carMake")) && row.getInt("carYearModel") == 1999 && "Ana".equals(row.getString("picTakenBy"));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));
    }

    @Test
    public void theRemoveButtonTakesTheUploadBack() throws Exception {
        Device device = uploaded(photo(600, 800));
        String id = Game.myCarDatabase.localCar.szObjectId;
        File local = new File(Game.myCarDatabase.localCar.szImgFilename);

        // Remove deletes the cloud row and the local file, drops the push subscription, blanks the
        // object id and returns the database to STATE_READY.
        MainMenuTest.tap(device, REMOVE);
        try {
            new ParseQuery("Cars").get(id);
            fail("the row is still in the cloud");
        } catch (ParseException expected) {
        }
        assertFalse(local.exists());
        assertFalse(PushService.getSubscriptions(device.activity).contains("cool-cars-car-" + id));
        assertEquals("", Game.myCarDatabase.localCar.szObjectId);
        assertEquals(CarDatabase.STATE_READY, Game.myCarDatabase.iState);
        assertTrue(Drawn.frame(device).contains("DO YOU HAVE A COOL CAR PICTURE?"));
    }

    @Test
    public void backOrAPickWithoutAFilePathClosesThePickerAndChangesNothing() throws Exception {
        Device device = MainMenuTest.mainMenu(0);
        // A cancelled pick and an OK pick with no path must both just close the picker: the state
        // stays READY and no path is stored.
        for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            assertTrue(picker(device, resultCode, null).get().isFinishing());
            assertEquals(CarDatabase.STATE_READY, Game.myCarDatabase.iState);
            assertNull(device.activity.getPreferences(Context.MODE_PRIVATE).getString(PATH_KEY, null));
        }
    }

    @Test
    public void removingBeforeThePreviewIsDrawnTakesTheUploadBack() throws Exception {
        Device device = MainMenuTest.mainMenu(0);
        picker(device, Activity.RESULT_OK, photo(600, 800).getPath());
        // The tap's frame starts the upload, and the removal waits for its end, so no preview is drawn.
        MainMenuTest.tap(device, REMOVE);
        // No row may be left behind, not even one saved before the removal ran.
        assertEquals(0, new ParseQuery("Cars").count());
        assertNull(((ScreenSendPicture) MainMenuTest.screen(device)).textureCarImage);
        assertEquals(CarDatabase.STATE_READY, Game.myCarDatabase.iState);
    }

    /** Picks the file: the upload reports its failure, and no car is kept. */
    static void uploadFails(Device device, String path) throws Exception {
        picker(device, Activity.RESULT_OK, path);
        // Up to 20 s for the failure toast; the local car must keep an empty object id.
        device.until(() -> ShadowToast.showedToast(FAILED), Duration.ofSeconds(20));
        assertEquals("", Game.myCarDatabase.localCar.szObjectId);
        // The screen starts the upload again after a failure; the retry from the last frame ends the same way.
        for (int i = 0; i < 2000 && Game.myCarDatabase.iCarUploadProgress != 0; i++) Thread.sleep(10);
        // The poll above waits at most 2000 times 10 ms, about 20 s, for the retry to bring
        // progress back to 0.
        assertEquals(0, Game.myCarDatabase.iCarUploadProgress);
    }

    @Test
    public void aFileThatIsNoPictureFailsTheUpload() throws Exception {
        File notes = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        uploadFails(MainMenuTest.mainMenu(0), notes.getPath());
    }

    @Test
    public void aCarRowThatTheCloudDoesNotSaveFailsTheUpload() throws Exception {
        Device device = MainMenuTest.mainMenu(0);
        // Making "Cars" unreachable makes the row's save fail, so the whole upload fails.
        Cloud.unreachable().add("Cars");
        uploadFails(device, photo(600, 800).getPath());
    }
}
