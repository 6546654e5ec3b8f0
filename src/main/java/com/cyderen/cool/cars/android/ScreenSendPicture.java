/*
 * Runs the car-picture upload flow on top of the shared Game.myCarDatabase. Outside
 * STATE_UPLOADING_NEW it shows an intro dialog whose upload button waits for the car database and
 * then asks game.myRequestHandler to start gallery browsing. Once iState becomes
 * STATE_UPLOADING_NEW, update() reads the stored picture path and starts runUploadPicture on its
 * own thread, which fills localCar and calls uploadNewToParse. present() draws iCarUploadProgress
 * as a bar, a preview and five editable rows, and taps on those rows open text dialogs that edit
 * localCar. The tap rectangles built in the constructor must stay in step with the coordinates
 * present() draws at.
 */
package com.cyderen.cool.cars.android;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenSendPicture extends Screen {
    /**
     * Each of these five flags turns on the green check beside its row in present() once its text
     * dialog delivers accepted input; nothing in this class clears them again.
     */
    boolean bCarDataMake = false;
    boolean bCarDataModel = false;
    boolean bCarDataEngine = false;
    boolean bCarDataYearModel = false;
    boolean bCarDataPicBy = false;
    /**
     * Set as soon as an edit row is tapped, even if its dialog is later cancelled. It gates both
     * drawing and tapping the "Update now" button in STATE_UPLOADING_NEW.
     */
    boolean bUploadedCarModified = false;
    /**
     * Picture path read from activity preferences in getPictureFileAndUploadToCloud() and then
     * read by runUploadPicture on the upload thread.
     */
    String szPicFilePath = "";
    /**
     * Preview of the uploaded image, loaded lazily by present() and disposed both when the picture
     * is removed and in dispose().
     */
    Texture textureCarImage = null;

    /**
     * Body of the background "CarPictureUpload" thread. It writes a fresh set of defaults into the
     * shared localCar (one like, zero dislikes, zero tech specs, placeholder make, model and
     * engine, the current year) before handing the file path to uploadNewToParse; present() reads
     * the same fields for the editable rows, so these defaults are what the rows first show.
     */
    private Runnable runUploadPicture = new Runnable() {
        public void run() {
            if (szPicFilePath != "") {
                String filepath = szPicFilePath;

                // localCar is created on demand so the field writes below never run on null; an
                // existing Car is reused and overwritten field by field.
                if (Game.myCarDatabase.localCar == null)
                    Game.myCarDatabase.localCar = new Car();

                Game.myCarDatabase.localCar.iLikes = 1;
                Game.myCarDatabase.localCar.iDislikes = 0;
                Game.myCarDatabase.localCar.bIsExtraPic = false;
                Game.myCarDatabase.localCar.bIsUserPic = true;

                // tech specs
                Game.myCarDatabase.localCar.fAccel0to100 = 0.0f;
                Game.myCarDatabase.localCar.iMaxPower = 0;
                Game.myCarDatabase.localCar.iTopSpeed = 0;
                Game.myCarDatabase.localCar.iWeight = 0;
                Game.myCarDatabase.localCar.szMake = "Cool";
                Game.myCarDatabase.localCar.szModel = "Cars";
                Game.myCarDatabase.localCar.szEngine = "v4";
                // The "yyyy" pattern with Locale.US yields a four-digit year in Western digits, so
                // Integer.parseInt gets a plain number.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
                String currentDateandTime = sdf.format(new Date());
                Game.myCarDatabase.localCar.iYearModel = Integer.parseInt(currentDateandTime);
                // gallery info
                Game.myCarDatabase.localCar.szGalleryInfoDescription = "";
                Game.myCarDatabase.localCar.szGalleryInfoEditionWon = "";

                Game.myCarDatabase.localCar.szImgFilename = "";
                Game.myCarDatabase.localCar.szImgRef = filepath;
                // A null or empty player name falls back to "Anonymous"; a name entered in the
                // PICTURE BY row is saved to Settings.szPlayerName and so appears here on later
                // uploads.
                if (Settings.szPlayerName != null && !Settings.szPlayerName.isEmpty())
                    Game.myCarDatabase.localCar.szPicTakenByWhom = Settings.szPlayerName;
                else
                    Game.myCarDatabase.localCar.szPicTakenByWhom = "Anonymous";

                // "MMM yyyy" gives an abbreviated English month name followed by the four-digit
                // year.
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMM yyyy", Locale.US);
                currentDateandTime = sdf1.format(new Date());
                Game.myCarDatabase.localCar.szPicTakenWhen = currentDateandTime;
                Game.myCarDatabase.localCar.szYoutubeID = "";

                // Nothing in this class moves iCarUploadProgress past the 20 set by
                // getPictureFileAndUploadToCloud(), yet present() and the Cancel tap both read it.
                Game.myCarDatabase.localCar.uploadNewToParse(filepath);
            }
        }
    };


    /**
     * Camera in fixed world units of SCREEN_CAMERA_WIDTH by SCREEN_CAMERA_HEIGHT; all rectangles
     * and draw calls use these units, not device pixels.
     */
    OrthographicCamera guiCam;
    /**
     * Reused for every touch so update() allocates no vector per tap; unproject overwrites it in
     * place.
     */
    Vector3 touchPoint;
    SpriteBatch batcher;

    TextureRegion gfxBackgroundGallery;
    TextureRegion gfxGenDataPlate;
    TextureRegion gfxGenThumbsUp;
    TextureRegion gfxGalleryUpload;
    TextureRegion gfxGalleryUpdate;
    TextureRegion gfxGenBarGreen;
    TextureRegion gfxGenBarRed;
    TextureRegion gfxGenButtonExit;
    TextureRegion gfxGalleryGreenCheck;
    TextureRegion gfxGenButtonX;

    /**
     * Hit areas in camera units; boundsBack, boundsUpdateNow and boundsCarPicRemove also serve
     * present() as draw positions, while the row rectangles only lend their width and height to
     * the row buttons.
     */
    Rectangle boundsBack;
    Rectangle boundsUpdateNow;
    Rectangle boundsCarPicRemove;
    Rectangle boundsCarDataMake;
    Rectangle boundsCarDataModel;
    Rectangle boundsCarDataEngine;
    Rectangle boundsCarDataYearModel;
    Rectangle boundsCarDataPicBy;

    /**
     * Builds the camera and batch, loads the atlas synchronously, and lays out every tap rectangle
     * with the same arithmetic present() uses for drawing.
     */
    public ScreenSendPicture(Game game) {
        super(game);

        guiCam = new OrthographicCamera(Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
        // Centering the camera makes world x run from 0 to width and y from 0 to height with y
        // pointing up, which lets unproject() turn a y-down screen touch into the coordinates
        // present() draws in.
        guiCam.position.set(Features.SCREEN_CAMERA_WIDTH / 2, Features.SCREEN_CAMERA_HEIGHT / 2, 0);
        touchPoint = new Vector3();
        batcher = new SpriteBatch();

        try {
            // load asset manager
            game.manager.load("gfx/sendpicture.atlas", TextureAtlas.class);
            // finishLoading() blocks until the atlas is loaded, so update() is then expected to
            // report the queue done and the regions can be fetched right away.
            game.manager.finishLoading();
            if (game.manager.update()) {
                TextureAtlas myTextures = game.manager.get("gfx/sendpicture.atlas", TextureAtlas.class);
                gfxBackgroundGallery = myTextures.findRegion("BackgroundMetalNetDarkGray");
                gfxGenDataPlate = myTextures.findRegion("PlateSteelSoft");
                gfxGenThumbsUp = myTextures.findRegion("ThumbsUpGreen");
                gfxGalleryUpload = myTextures.findRegion("ButtonUpload");
                gfxGalleryUpdate = myTextures.findRegion("ButtonUpdateSmall");
                gfxGenBarGreen = myTextures.findRegion("BarGreen");
                gfxGenBarRed = myTextures.findRegion("BarRed");
                gfxGenButtonExit = myTextures.findRegion("ButtonClose");
                gfxGalleryGreenCheck = myTextures.findRegion("CheckmarkGreen");
                gfxGenButtonX = myTextures.findRegion("ButtonRemove");
            } else {
                // On this path and in the catch below the regions stay null; only the log entry
                // records the failure.
                Gdx.app.error("ILO", "ScreenSendPicture: error in loading resources!");
            }
        } catch (Exception e) {
            Gdx.app.error("ILO", "ScreenSendPicture: exception in loading resources!");
            e.printStackTrace();
        }

        // Top-right 64x64 square, the same spot where present() draws the close or thumbs-up icon,
        // so the icon shown changes but the tap area does not.
        boundsBack = new Rectangle(Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);
        // This one rectangle is the upload button in the intro dialog and the "Update now" button
        // in STATE_UPLOADING_NEW.
        boundsUpdateNow = new Rectangle((Features.SCREEN_CAMERA_WIDTH / 2) - 30, Features.SCREEN_CAMERA_HEIGHT - 510, 309.75f, 66);
        // settings dialog
        float fTextX = Features.SCREEN_CAMERA_WIDTH / 2 - 358 + 50;
        // fTextX and fTextY are the dialog's text origin, 50 in from the plate's left edge and 40
        // below its top, as in present(). With the plate at width/2-358 and 450 high, fTextX =
        // width/2-308 and fTextY = height/2+185.
        float fTextY = Features.SCREEN_CAMERA_HEIGHT / 2 + 225 - 40;
        // The remove button sits under the 128x128 preview that present() draws at (fTextX,
        // fTextY-228): it spans y from fTextY-308 to fTextY-244, and the 32 offset centers the
        // 64-wide button under the 128-wide preview.
        boundsCarPicRemove = new Rectangle(fTextX + 32, fTextY - 100 - 128 - 80, 64, 64);  // X button
        fTextX += 160;
        // Each data row is 40 lower than the one before and 160 right of the title, as in present().
        // Every tap rectangle is 70x28, the same size present() uses for the row's update button.
        fTextY -= 100;
        // MAKE: Cool
        boundsCarDataMake = new Rectangle(fTextX + 350, fTextY - 30, 70, 28);
        // MODEL: Cars
        fTextY -= 40;
        // Worked example: the MAKE tap area starts at x = width/2+202 (fTextX+160+350) and y =
        // height/2+55, and this MODEL one 40 lower at y = height/2+15. Rows 40 apart with 28-high
        // rectangles leave a 12-unit gap, so a tap hits at most one row.
        boundsCarDataModel = new Rectangle(fTextX + 350, fTextY - 30, 70, 28);
        // ENGINE: v4
        fTextY -= 40;
        boundsCarDataEngine = new Rectangle(fTextX + 350, fTextY - 30, 70, 28);
        // YEAR MODEL
        fTextY -= 40;
        boundsCarDataYearModel = new Rectangle(fTextX + 350, fTextY - 30, 70, 28);
        // PICTURE BY: ********
        fTextY -= 40;
        // The PICTURE BY row ends 160 below MAKE, spanning y from height/2-105 to height/2-77.
        boundsCarDataPicBy = new Rectangle(fTextX + 350, fTextY - 30, 70, 28);


        // hide banner
        if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT) && Features.BUILD_FOR_PREMIUM == false)
            game.myRequestHandler.showAds(false);

        // Catching the back key keeps the Android system from acting on it; leaving this screen
        // goes through the on-screen boundsBack button.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Outside STATE_UPLOADING_NEW it handles the intro dialog; in STATE_UPLOADING_NEW it starts
     * the upload once and routes taps to remove, edit or update.
     */
    @Override
    public void update(float deltaTime) {
        // STATE_UPLOADING_NEW means a picture has been picked and is being uploaded
        if (Game.myCarDatabase.iState != CarDatabase.STATE_UPLOADING_NEW) {
            // Outside STATE_UPLOADING_NEW only the back button and the upload button respond.
            if (Gdx.input.justTouched()) {
                // get location
                guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

                // Leaving before an upload starts needs no state reset because iState is not
                // STATE_UPLOADING_NEW here.
                if (OverlapTester.pointInRectangle(boundsBack, touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.sndClick);
                    game.setScreen(new ScreenMainMenu(game));
                    return;
                }

                // On a hit the rest of this frame blocks, first in the wait below and then in the
                // gallery request.
                if (OverlapTester.pointInRectangle(boundsUpdateNow, touchPoint.x, touchPoint.y)) {
                    // toggle progress dialog on
                    game.myRequestHandler.toggleProgressDlgOn2();
                    // Wait until database is initialized and game is ready for cars
                    while (Game.myCarDatabase.iState != CarDatabase.STATE_READY && Game.myCarDatabase.cars.size() < Game.myCarDatabase.iTotalNumOfCars) {
                        try {
                            // The loop exits once iState is STATE_READY or cars holds
                            // iTotalNumOfCars entries. Each check sleeps one second inside update(),
                            // so nothing is drawn until it ends; that is why the progress dialog
                            // goes up first.
                            Log.v("ILO", "ScreenSendPicture: waiting for car database to be ready.. iState=" + Game.myCarDatabase.iState
                                    + ", cars=" + Game.myCarDatabase.cars.size());
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // toggle progress dialog off
                    game.myRequestHandler.toggleProgressDlgOff();

                    Assets.playSound(Assets.sndClick);
                    if (Features.FEATURE_ENABLE_TRACKING)
                        game.tracker.trackPageView("/send-picture");

                    // Start browse gallery
                    try {
                        // The request handler does the browsing; this screen reacts to the outcome
                        // only through iState becoming STATE_UPLOADING_NEW, which update() checks
                        // at its top every frame. Exceptions are logged and the intro dialog
                        // stays.
                        game.myRequestHandler.startBrowseGalleryAndEmail();
                    } catch (Exception e) {
                        Log.w("ILO", "ScreenSendPicture: exception in calling browse gallery picture.. " + e.getMessage());
                    }
                }
            } // end "justTouched"
        } else {
            // we are in STATE_UPLOADING_NEW. Start uploading and begin there
            if (Game.myCarDatabase.iState == CarDatabase.STATE_UPLOADING_NEW && Game.myCarDatabase.iCarUploadProgress == 0)
                getPictureFileAndUploadToCloud();

            // The upload start above runs before taps are read, so on the first frame in
            // STATE_UPLOADING_NEW progress has already jumped to 20.
            if (Gdx.input.justTouched()) {
                // get location
                guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

                // back button
                if (OverlapTester.pointInRectangle(boundsBack, touchPoint.x, touchPoint.y)) {
                    // Returning to STATE_READY makes this screen show the intro dialog next time.
                    // Nothing here stops the upload thread, which may still be running.
                    Game.myCarDatabase.iState = CarDatabase.STATE_READY;
                    Assets.playSound(Assets.sndClick);
                    game.setScreen(new ScreenMainMenu(game));
                    return;
                }

                // If we are in STATE_UPLOADING_NEW: Uploading car to cloud..
                if (Game.myCarDatabase.iState == CarDatabase.STATE_UPLOADING_NEW) {
                    // The wait below sleeps on the thread running update() in 500 ms steps, so the
                    // screen does not redraw until the upload thread reports 100; present() draws
                    // the Cancel button only above 70 percent.
                    if (OverlapTester.pointInRectangle(boundsCarPicRemove, touchPoint.x, touchPoint.y)) {
                        Assets.playSound(Assets.sndClick);
                        // wait upload to finish
                        while (Game.myCarDatabase.iCarUploadProgress < 100) {
                            try {
                                Log.v("ILO", "ScreenSendPicture: removeButton: wait upload..");
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Local state is reset only when removal succeeds. On false the screen
                        // stays in STATE_UPLOADING_NEW with progress unchanged.
                        boolean bRet = Game.myCarDatabase.localCar.removeFromParse();
                        if (bRet == true) {
                            // remove local car from memory, and initialize it.. setting localCar to null
                            // caused crashes..
                            Game.myCarDatabase.localCar = null;
                            // The fresh Car keeps localCar non-null for present(), which reads its
                            // fields every frame, and for runUploadPicture, which reuses it on the
                            // next upload.
                            Game.myCarDatabase.localCar = new Car();
                            // The preview texture holds GPU memory, so it is freed here if it was
                            // loaded. It is then nulled so present() loads a fresh preview for the
                            // next picture.
                            if (textureCarImage != null) textureCarImage.dispose();
                            textureCarImage = null;
                            Log.d("ILO", "ScreenSendPicture: local car removed..");
                            // take back to browsing mode
                            Game.myCarDatabase.iCarUploadProgress = 0;
                            // Progress must go back to 0 as well, because update() starts a new
                            // upload whenever iState is STATE_UPLOADING_NEW with progress 0; with
                            // STATE_READY the next frame draws the intro dialog again.
                            Game.myCarDatabase.iState = CarDatabase.STATE_READY;
                        }
                        // Returning here keeps this tap from also being tested against the edit
                        // rows and the update button.
                        return;
                    }

                    // MAKE
                    if (OverlapTester.pointInRectangle(boundsCarDataMake, touchPoint.x, touchPoint.y)) {
                        bUploadedCarModified = true;
                        // getTextInput shows the dialog with the current field value as default
                        // text and returns at once; the listener runs later, and input() writes
                        // straight into localCar.
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().input() called.. text=" + text);
                                // Any text is accepted, including an empty one; the row then shows
                                // "MAKE: " with nothing after it.
                                Game.myCarDatabase.localCar.szMake = text;
                                bCarDataMake = true;
                            }

                            @Override
                            public void canceled() {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().canceled() called..");
                            }
                        }, "Make", Game.myCarDatabase.localCar.szMake);
                    }

                    // MODEL
                    if (OverlapTester.pointInRectangle(boundsCarDataModel, touchPoint.x, touchPoint.y)) {
                        bUploadedCarModified = true;
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().input() called.. text=" + text);
                                // As with MAKE, the field changes only in input(), so cancelling
                                // keeps the previous value and leaves the check mark off.
                                Game.myCarDatabase.localCar.szModel = text;
                                bCarDataModel = true;
                            }

                            @Override
                            public void canceled() {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().canceled() called..");
                            }
                        }, "Model", Game.myCarDatabase.localCar.szModel);
                    }

                    // Engine Type
                    if (OverlapTester.pointInRectangle(boundsCarDataEngine, touchPoint.x, touchPoint.y)) {
                        bUploadedCarModified = true;
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().input() called.. text=" + text);
                                Game.myCarDatabase.localCar.szEngine = text;
                                bCarDataEngine = true;
                            }

                            @Override
                            public void canceled() {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().canceled() called..");
                            }
                        }, "Engine Type", Game.myCarDatabase.localCar.szEngine);
                    }

                    // Year Model
                    if (OverlapTester.pointInRectangle(boundsCarDataYearModel, touchPoint.x, touchPoint.y)) {
                        bUploadedCarModified = true;
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().input() called.. text=" + text);
                                try {
                                    // Any text Integer.parseInt accepts is stored as-is, such as
                                    // "42" or a negative number; "abc" or an empty entry throws,
                                    // the old year stays and bCarDataYearModel keeps its value.
                                    Game.myCarDatabase.localCar.iYearModel = Integer.parseInt(text);
                                } catch (NumberFormatException e) {
                                    // ignore entries that are not a number
                                    Log.w("ILO", "ScreenSendPicture: invalid year model entered.. " + text);
                                    return;
                                }
                                bCarDataYearModel = true;
                            }

                            @Override
                            public void canceled() {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().canceled() called..");
                            }
                        }, "Year Model", Integer.toString(Game.myCarDatabase.localCar.iYearModel));
                    }

                    // Picture By
                    if (OverlapTester.pointInRectangle(boundsCarDataPicBy, touchPoint.x, touchPoint.y)) {
                        bUploadedCarModified = true;
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().input() called.. text=" + text);
                                // Besides the car field, the name also goes into
                                // Settings.szPlayerName, which runUploadPicture uses as the author
                                // on later uploads.
                                Game.myCarDatabase.localCar.szPicTakenByWhom = text;
                                // also store player name to settings
                                Settings.szPlayerName = text;
                                bCarDataPicBy = true;
                            }

                            @Override
                            public void canceled() {
                                Log.v("ILO", "ScreenSendPicture.ModifyData.TextInputListener().canceled() called..");
                            }
                        }, "Your Name / Picture Author", Game.myCarDatabase.localCar.szPicTakenByWhom);
                    }

                    // if user clicks "Update now!" button !
                    if (bUploadedCarModified && OverlapTester.pointInRectangle(boundsUpdateNow, touchPoint.x, touchPoint.y)) {
                        // Reached only after at least one edit row was tapped in this screen
                        // instance, since bUploadedCarModified is never cleared.
                        Assets.playSound(Assets.sndClick);
                        if (Features.FEATURE_ENABLE_TRACKING)
                            game.tracker.trackPageView("/send-picture/uploadModifiedData");
                        // Unlike the back button path, iState is not reset before leaving the
                        // screen here.
                        Game.myCarDatabase.localCar.uploadModifiedDataToParse();
                        // go back to main menu
                        game.setScreen(new ScreenMainMenu(game));
                        return;
                    }    // end of "Update now!" button
                }    // end of STATE_UPLOADING_NEW
            } // end "justTouched"
        } // end else
    }

    /**
     * Redraws the whole screen each frame from iState, iCarUploadProgress, localCar and the row
     * flags; its only change of state is lazily loading the preview texture.
     */
    @Override
    public void present(float deltaTime) {
        GLCommon gl = Gdx.gl;
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        guiCam.update();
        guiCam.apply(Gdx.gl10);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.setProjectionMatrix(guiCam.combined);
        // The full-screen background is drawn with blending off in its own batch, then blending is
        // turned back on for everything drawn over it.
        batcher.disableBlending();
        batcher.begin();
        batcher.draw(gfxBackgroundGallery, 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
        batcher.end();
        batcher.enableBlending();
        batcher.begin();

        // Uses the same iState test as update(), so drawing and tap handling pick the same dialog.
        if (Game.myCarDatabase.iState == CarDatabase.STATE_UPLOADING_NEW) {
            // uploading state: show progress and editable car data

            // show gui dialog
            batcher.draw(gfxGenDataPlate, Features.SCREEN_CAMERA_WIDTH / 2 - 358, Features.SCREEN_CAMERA_HEIGHT / 2 - 225, 717f, 450f);

            float fTextX = Features.SCREEN_CAMERA_WIDTH / 2 - 358 + 50;
            float fTextY = Features.SCREEN_CAMERA_HEIGHT / 2 + 225 - 40;
            String szLine = "UPLOADING NEW CAR";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 0);
            // progress bar (green/red)
            for (int i = 0; i < 100; i++) {
                // Example: 100 bars 4 wide at a 5-unit pitch cover 500 units from fTextX; at
                // progress 20 bars 0 to 19 are green and 20 to 99 red, so each bar is one percent.
                if (i < Game.myCarDatabase.iCarUploadProgress)
                    batcher.draw(gfxGenBarGreen, fTextX + i * 5, fTextY - 50, 4, 16);
                else
                    batcher.draw(gfxGenBarRed, fTextX + i * 5, fTextY - 50, 4, 16);
            }
            // add text of bar
            if (Game.myCarDatabase.iCarUploadProgress < 100) {
                // The label at fTextX+520 sits just right of the last bar, which ends at
                // fTextX+499; from 100 on it reads "Done!" instead.
                szLine = Game.myCarDatabase.iCarUploadProgress + " %";
                Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX + 500 + 20, fTextY - 30);
            } else {
                szLine = "Done!";
                Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX + 500 + 20, fTextY - 30);
            }

            // image preview
            if (Game.myCarDatabase.localCar.szImgFilename != null && Game.myCarDatabase.localCar.szImgFilename != "") {
                // The first frame with a filename only loads the texture and draws nothing, so the
                // preview appears from the next frame. A failed load leaves the texture null, so
                // the load is tried again every frame. The runnable itself sets szImgFilename to
                // "".
                if (textureCarImage == null) {
                    Log.v("ILO", "ScreenSendPicture: Game.myCarDatabase.localCar.szImgFilename=" + Game.myCarDatabase.localCar.szImgFilename);
                    try {
                        textureCarImage = new Texture(Gdx.files.absolute(Game.myCarDatabase.localCar.szImgFilename));
                    } catch (Exception e) {
                        Log.e("ILO", "ScreenSendPicture: cannot load uploaded image for preview.. :(");
                        e.getMessage();
                    }
                } else {
                    batcher.draw(textureCarImage, fTextX, fTextY - 100 - 128, 128, 128);
                    // remove button
                    if (Game.myCarDatabase.iCarUploadProgress > 70) {
                        // Drawn at boundsCarPicRemove so the drawn button and the tap area in
                        // update() coincide, with the "Cancel" label just below its left edge.
                        batcher.draw(gfxGenButtonX, boundsCarPicRemove.x, boundsCarPicRemove.y, boundsCarPicRemove.width, boundsCarPicRemove.height);
                        szLine = "Cancel";
                        Assets.fontPurisaBlack18.draw(batcher, szLine, boundsCarPicRemove.x - 2, boundsCarPicRemove.y - 2);
                    }
                }
            }

            // If these offsets change, the matching rectangles in the constructor must change too,
            // or taps land beside the buttons.
            fTextX += 160;
            fTextY -= 100;
            // MAKE: Cool
            szLine = "MAKE: " + Game.myCarDatabase.localCar.szMake;
            // The check at fTextX+425 lands just right of the 70-wide button ending at fTextX+420,
            // and 5 lower, so the 41-high icon overlaps the 28-high button.
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY);
            // change button
            batcher.draw(gfxGalleryUpdate, fTextX + 350, fTextY - 30, boundsCarDataMake.width, boundsCarDataMake.height);
            // check for validated data
            if (bCarDataMake)
                batcher.draw(gfxGalleryGreenCheck, fTextX + 425, fTextY - 35, 43, 41);

            // MODEL: Cars
            fTextY -= 40;
            szLine = "MODEL: " + Game.myCarDatabase.localCar.szModel;
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY);
            // change button
            batcher.draw(gfxGalleryUpdate, fTextX + 350, fTextY - 30, boundsCarDataModel.width, boundsCarDataModel.height);
            // check for validated data
            if (bCarDataModel)
                batcher.draw(gfxGalleryGreenCheck, fTextX + 425, fTextY - 35, 43, 41);

            // ENGINE: v4
            fTextY -= 40;
            szLine = "ENGINE: " + Game.myCarDatabase.localCar.szEngine;
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY);
            // change button
            batcher.draw(gfxGalleryUpdate, fTextX + 350, fTextY - 30, boundsCarDataEngine.width, boundsCarDataEngine.height);
            // check for validated data
            if (bCarDataEngine)
                batcher.draw(gfxGalleryGreenCheck, fTextX + 425, fTextY - 35, 43, 41);


            // YEAR MODEL
            fTextY -= 40;
            szLine = "YEAR MODEL: " + Game.myCarDatabase.localCar.iYearModel;
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY);
            // change button
            batcher.draw(gfxGalleryUpdate, fTextX + 350, fTextY - 30, boundsCarDataYearModel.width, boundsCarDataYearModel.height);
            // check for validated data
            if (bCarDataYearModel)
                batcher.draw(gfxGalleryGreenCheck, fTextX + 425, fTextY - 35, 43, 41);

            // PICTURE BY: ********
            fTextY -= 40;
            szLine = "PICTURE BY: " + Game.myCarDatabase.localCar.szPicTakenByWhom;
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY);
            // change button
            batcher.draw(gfxGalleryUpdate, fTextX + 350, fTextY - 30, boundsCarDataPicBy.width, boundsCarDataPicBy.height);
            // check for validated data
            if (bCarDataPicBy)
                batcher.draw(gfxGalleryGreenCheck, fTextX + 425, fTextY - 35, 43, 41);

            // IF any data was modified, draw Update now button on...
            if (bUploadedCarModified)
                batcher.draw(gfxGalleryUpdate, boundsUpdateNow.x + boundsUpdateNow.width / 4f, boundsUpdateNow.y + (boundsUpdateNow.height * 0.75f) / 2f, boundsUpdateNow.width / 2f, boundsUpdateNow.height * 0.75f);

            // upload nearly done: draw thumbs up
            if (Game.myCarDatabase.iCarUploadProgress >= 90) {
                // From 90 percent the close icon becomes a thumbs-up, but boundsBack still
                // responds there, so tapping it returns to the main menu and resets iState.
                batcher.draw(gfxGenThumbsUp, Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);
            } else
                batcher.draw(gfxGenButtonExit, Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);
        } else {
            // show gui dialog
            batcher.draw(gfxGenDataPlate, Features.SCREEN_CAMERA_WIDTH / 2 - 358, Features.SCREEN_CAMERA_HEIGHT / 2 - 225, 717f, 450f);

            // The intro lines sit at fixed offsets below fTextY; the upload button below them is
            // drawn at boundsUpdateNow, the rectangle update() tests for this dialog.
            float fTextX = Features.SCREEN_CAMERA_WIDTH / 2 - 358 + 50;
            float fTextY = Features.SCREEN_CAMERA_HEIGHT / 2 + 225 - 40;
            String szLine = "DO YOU HAVE A COOL CAR PICTURE?";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 0);
            szLine = "Is it much cooler than current ones?";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 40);
            szLine = "Upload it now! Share a cool picture of sports,";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 65);
            szLine = "luxury or tuning car, and You may get your car";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 90);
            szLine = "picture into the voting.";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 115);
            szLine = "Note: You should have taken this photo yourself";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 155);
            szLine = "and must have rights to use and share it!";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 180);
            szLine = "Okay to upload? :) Please click button below to";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 220);
            szLine = "upload picture: 1024x600 preferred, landscape";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 245);
            szLine = "Best regards, Example Studio";
            Assets.fontPurisaBlack22.draw(batcher, szLine, fTextX, fTextY - 300);

            // draw upload button
            batcher.draw(gfxGalleryUpload, boundsUpdateNow.x, boundsUpdateNow.y, boundsUpdateNow.width, boundsUpdateNow.height);

            // draw back button on top
            batcher.draw(gfxGenButtonExit, Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);
        }
        // One begin/end pair covers both dialogs; the background used its own pair above.
        batcher.end();

    }

    @Override
    public void resume() {
        Log.v("ILO", "ScreenSendPicture.resume() called..");
    }

    @Override
    public void pause() {
        // Pause and resume only log; the atlas, batch and preview texture stay allocated across
        // them.
        Log.v("ILO", "ScreenSendPicture.pause() called..");
    }

    @Override
    public void dispose() {
        Log.v("ILO", "ScreenSendPicture.dispose() called..");

        // Unloading the atlas invalidates every region fetched in the constructor, so this screen
        // must not draw after dispose(); the preview texture is freed only if it was loaded.
        game.manager.unload("gfx/sendpicture.atlas");
        batcher.dispose();
        if (textureCarImage != null) textureCarImage.dispose();
    }

    /**
     * Called from update() while in STATE_UPLOADING_NEW with progress at 0. Progress is set to 20
     * first so that the next frame's check fails and no second upload thread starts.
     */
    void getPictureFileAndUploadToCloud() {
        // update progress
        Game.myCarDatabase.iCarUploadProgress = 20;

        // read pic filepath from preferences
        szPicFilePath = Game.myActivity.getPreferences(Context.MODE_PRIVATE).getString("com.evondos.cool.cars.android.picfilepath", "");
        // The path is read here, before the upload thread starts, so runUploadPicture sees it; an
        // absent preference yields the empty default.
        Log.d("ILO", "ScreenSendPicture.getPictureFromGalleryAndSendViaEmail: using picfilepath=" + szPicFilePath);

        // Upload picture to Cloud
        Log.d("ILO", "sendCarToParse: Start background upload of picture");
        // The thread handle is not kept, so nothing here can join or interrupt the upload; its
        // progress is seen only through iCarUploadProgress.
        Thread thread = new Thread(null, runUploadPicture, "CarPictureUpload");
        thread.start();
    }

}
