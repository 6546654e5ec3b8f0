/*
 * Robolectric tests that call MainActivity's request methods directly, as the game screens do
 * through the handler interface. They check what the user would see: progress dialog text, the
 * disclaimer alert, toasts, the keep-screen-on flag and the intent for the store page.
 * device.idle() between a request and its check runs the work the activity queued. The second test
 * repeats a dialog and a toast with features set to 1 before launch.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the screens ask of the activity through IActivityRequestHandler. */
@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {

    @Before
    public void newProcess() throws Exception {
        // Static app state outlives a test, so every test starts from an empty cloud and default
        // settings.
        Cloud.reset();
    }

    static boolean keepsScreenOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void dialogsToastsScreenFlagAndMarketLink() {
        Device device = Device.launch(MainActivity.class);
        MainActivity activity = (MainActivity) device.activity;
        // The three progress requests reuse one dialog; requests[i] must match texts[i], the
        // message it sets.
        Runnable[] requests = {activity::toggleProgressDlgOn, activity::toggleProgressDlgOn2, activity::toggleProgressDlgOnUpload};
        String[] texts = {"Loading, please wait…", "Loading data, this takes a while. Please wait…", "Uploading…"};
        for (int i = 0; i < requests.length; i++) {
            requests[i].run();
            device.idle();
            assertTrue(activity.objProgressDialog.isShowing());
            assertEquals(texts[i], shadowOf(activity.objProgressDialog).getMessage().toString());
        }
        activity.toggleProgressDlgOff();
        // The disclaimer is up on a first launch, so it is turned off and checked hidden before
        // the on request is tested.
        activity.toggleDisclaimerDlgOff();
        device.idle();
        assertFalse(activity.objProgressDialog.isShowing());
        assertFalse(activity.objAlertDlg.isShowing());
        activity.toggleDisclaimerDlgOn();
        device.idle();
        assertTrue(activity.objAlertDlg.isShowing());

        // All three toasts are queued before one idle; showedToast finds any toast shown during
        // the test, not just the last.
        activity.showToastSavingPicture();
        activity.showToastSavingPictureComplete();
        activity.showToastPictureUploadFailed();
        device.idle();
        assertTrue(ShadowToast.showedToast("Saving picture. Please wait!"));
        assertTrue(ShadowToast.showedToast("Picture saved and added to library!"));
        assertTrue(ShadowToast.showedToast("Failed to upload picture. Please try again!"));

        // Off comes before on, so the final true comes from toggleScreenAlwaysOn rather than from
        // a flag set at launch.
        activity.toggleScreenAlwaysOff();
        device.idle();
        assertFalse(keepsScreenOn(activity));
        activity.toggleScreenAlwaysOn();
        device.idle();
        assertTrue(keepsScreenOn(activity));

        activity.showPremiumAndroidMarket();
        assertEquals("market://details?id=com.cyderen.cool.cars.android.premium", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePremiumBuildWithoutAdsStillShowsDialogsAndToasts() {
        Features.setFeatures(1);
        Device device = Device.launch(MainActivity.class);
        MainActivity activity = (MainActivity) device.activity;
        activity.toggleProgressDlgOn();
        activity.showToastSavingPicture();
        device.idle();
        assertTrue(activity.objProgressDialog.isShowing());
        assertTrue(ShadowToast.showedToast("Saving picture. Please wait!"));
    }
}
