/*
 * Draws the app's main menu and turns taps into screen changes, a sound toggle and, in debug
 * builds only, three management actions on the Parse cloud data. The constructor loads the menu
 * atlas synchronously, measures the button labels and fixes hit rectangles. update() unprojects
 * each new touch and tests it against those rectangles, while present() draws the same layout from
 * the same coordinates, so the two must change together. Both read shared state in
 * Game.myCarDatabase and Settings: car counts decide which buttons are active, and the database
 * state drives the loading, uploading and countdown text.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenMainMenu extends Screen {

	// region for the main background picture
	TextureRegion gfxBackground;

	// region for the buttons etc artwork
	TextureRegion gfxGenButtonMetal;
	/**
	 * Only one of the two sound icons is drawn each frame, chosen by Settings.soundEnabled.
	 */
	TextureRegion gfxGenSoundOn;
	TextureRegion gfxGenSoundOff;

	// variables for votes section
	TextureRegion gfxVotedNumberOne;

	// bounds for the button regions
	Rectangle boundsButtonPlay;
	/**
	 * These rectangles repeat the coordinates present() draws the buttons at, so moving a button
	 * means editing both places.
	 */
	Rectangle boundsButtonArchive;
	Rectangle boundsButtonSendPicture;

	// for toggling audio on/off
	Rectangle soundBounds;

	/**
	 * Fixed-size camera, so world units follow Features.SCREEN_CAMERA_WIDTH/HEIGHT and not the
	 * device's pixel size.
	 */
	OrthographicCamera guiCam;
	/**
	 * Reused for every touch; after unproject it holds world coordinates, not screen pixels.
	 */
	Vector3 touchPoint;
	/**
	 * Owned by this screen and disposed in update() right after switching to another screen.
	 */
	SpriteBatch batcher;

	// strings, and their widths for showing text in the buttons
	String szTextA1 = "SHOW CARS";
	String szTextA2 = "GALLERY";
	String szTextA3 = "Send Picture!";
	/**
	 * Measured once in the constructor and used to centre each label on x=142, which is the middle
	 * of a 225-wide button starting at x=30.
	 */
	float fWidthTextA1;
	float fWidthTextA2;
	float fWidthTextA3;

	// management controls
	Rectangle boundsMgmtRefreshParse;
	/**
	 * Created only in debug builds and null otherwise, so every use below sits behind
	 * Utils.CONFIG_RUNNING_IN_DEBUG.
	 */
	Rectangle boundsMgmtInformUsers;
	Rectangle boundsMgmtGalleryAndArchive;

	public ScreenMainMenu(Game game) {
		super(game);

		// Label widths depend only on the font and the fixed strings, so they are measured once
		// here and not per frame.
		fWidthTextA1 = Assets.fontPurisaBlack22.getBounds(szTextA1).width;
		fWidthTextA2 = Assets.fontPurisaBlack22.getBounds(szTextA2).width;
		fWidthTextA3 = Assets.fontPurisaBlack22.getBounds(szTextA3).width;

		guiCam = new OrthographicCamera(Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
		// Centring the camera at half width and height puts world (0,0) at the bottom-left corner
		// of the screen.
		guiCam.position.set(Features.SCREEN_CAMERA_WIDTH / 2, Features.SCREEN_CAMERA_HEIGHT / 2, 0);
		batcher = new SpriteBatch();
		touchPoint = new Vector3();

		try {
			// finish loading all resources if not yet ready
			// this method blocks until all resources have finished loading
			game.manager.load("gfx/mainmenu.atlas", TextureAtlas.class);
			// finishLoading() blocks until the queued atlas is in memory, so the regions below can
			// be looked up straight away.
			game.manager.finishLoading();

			// If the manager still reports unfinished work, the regions are not looked up and the
			// fields stay null.
			if (game.manager.update()) {
				// we are done loading
				TextureAtlas myTextures = game.manager.get("gfx/mainmenu.atlas", TextureAtlas.class);

				// initialize texture atlas regions for screen images
				gfxBackground = myTextures.findRegion("CarsMainScreen");

				// initialize texture atlas regions for generic menu texts
				gfxGenButtonMetal = myTextures.findRegion("PlateMetalGray");

				gfxGenSoundOn = myTextures.findRegion("ButtonSoundOn");
				gfxGenSoundOff = myTextures.findRegion("ButtonSoundOff");

				// Badge drawn beside the gallery label in present().
				gfxVotedNumberOne = myTextures.findRegion("VotedNumberOne");
			} else {
				Gdx.app.error("ILO", "ScreenMainMenu: error in loading resources!");
			}
		} catch (Exception e) {
			Gdx.app.error("ILO", "ScreenMainMenu: exception in loading resources!");
			e.printStackTrace();
		}

		// The three main buttons share x=30 and a 225x64 size, stacked at y=180, 100 and 16.
		this.boundsButtonPlay = new Rectangle(30, 180, 225, 64);
		this.boundsButtonArchive = new Rectangle(30, 100, 225, 64);
		this.boundsButtonSendPicture = new Rectangle(30, 16, 225, 64);

		// 48x48 hit area in the bottom-right corner, where present() draws the sound icon.
		this.soundBounds = new Rectangle(Features.SCREEN_CAMERA_WIDTH-48, 0, 48, 48);

		if (Utils.CONFIG_RUNNING_IN_DEBUG) {
			// First debug row sits 16 units below the top edge (height-64-16); the third button is
			// a further 84 units lower.
			this.boundsMgmtRefreshParse = new Rectangle(30, Features.SCREEN_CAMERA_HEIGHT-64-16, 400, 64);
			this.boundsMgmtInformUsers = new Rectangle(450, Features.SCREEN_CAMERA_HEIGHT-64-16, 400, 64);
			this.boundsMgmtGalleryAndArchive = new Rectangle(30, Features.SCREEN_CAMERA_HEIGHT-64-16-64-20, 400, 64);
		}
		
		// Ads are requested only when an ad network feature is on and this is not the premium
		// build; showAds gets true only for FEATURE_VARIANT 2.
		if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT) && !Features.BUILD_FOR_PREMIUM) {
			boolean bResult = Features.FEATURE_VARIANT == 2;
			game.myRequestHandler.showAds(bResult);
		}
		
		// With the back key not caught, the system handles it while this menu is showing.
		Gdx.input.setCatchBackKey(false);

		// check settings & toggle screen always-on-state to suit selection
		game.myRequestHandler.toggleScreenAlwaysOn();
	}

	/**
	 * Acts only on the frame a touch begins, and at most one of the first three buttons reacts per
	 * tap because the chain is if/else-if.
	 */
	@Override
	public void update(float deltaTime) {

		if (Gdx.input.justTouched()) {

			// change from touch-coordinates into world-coordinates
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

			// check if touch (=touchPoint) is within play-button
			if (OverlapTester.pointInRectangle(boundsButtonPlay, touchPoint.x, touchPoint.y)
					&& Game.myCarDatabase.iTotalNumOfCars > 0) {
				if (Features.FEATURE_ENABLE_TRACKING) {
					game.tracker.trackPageView("/show-marbella-cars");
				}
				Assets.playSound(Assets.sndStartCarShow);
				// go to show cars screen
				game.setScreen(new ScreenShowCars(game));
				batcher.dispose();
			} else if (OverlapTester.pointInRectangle(boundsButtonArchive, touchPoint.x, touchPoint.y)
					&& Game.myCarDatabase.iTotalNumOfGalleryCars > 0) {
				if (Features.FEATURE_ENABLE_TRACKING) {
					game.tracker.trackPageView("/show-gallery");
				}
				Assets.playSound(Assets.sndClick);
				// go to gallery screen
				game.setScreen(new ScreenGallery(game));
				batcher.dispose();
			} else if (Game.myCarDatabase.iTotalCarsInNetworkDatabase <= Settings.iMaxCarsWaitingInCloud && "".equals(Game.myCarDatabase.localCar.szObjectId) && OverlapTester.pointInRectangle(boundsButtonSendPicture, touchPoint.x, touchPoint.y)) {
				if (Features.FEATURE_ENABLE_TRACKING) {
					game.tracker.trackPageView("/show-send-picture");
				}
				Assets.playSound(Assets.sndClick);
				// go to sendpicture screen
				game.setScreen(new ScreenSendPicture(game));
				batcher.dispose();
			} else {
				// The sound toggle is checked in the fallback branch, and the icon in present()
				// follows the flipped flag on the next frame.
				if (OverlapTester.pointInRectangle(soundBounds, touchPoint.x, touchPoint.y)) {
					if (Features.FEATURE_ENABLE_TRACKING) {
						game.tracker.trackPageView("/sound_toggle");
					}
					Assets.playSound(Assets.sndClick);
					Settings.soundEnabled = !Settings.soundEnabled;
				}

				// only in debug builds there should be access to these
				if (Utils.CONFIG_RUNNING_IN_DEBUG) {
					// Clears the Parse query cache and then disposes the whole game; the log asks
					// for a restart to reload.
					if (OverlapTester.pointInRectangle(boundsMgmtRefreshParse, touchPoint.x, touchPoint.y)) {
						Log.v("ILO", "Mgmt-RefreshNetDB started..");
						ParseQuery.clearAllCachedResults();
						Log.v("ILO", "Mgmt-RefreshNetDB ended.. restart app now!");
						game.dispose();
					}
					
					if (OverlapTester.pointInRectangle(boundsMgmtInformUsers, touchPoint.x, touchPoint.y)) {
						Log.v("ILO", "Mgmt-InformUsers started..");
						// Held in a final local so the anonymous listener below can read it.
						final int iCarsToProcess = CarDatabase.MAX_NUM_TO_LOAD;
						
						// getTextInput returns before the user answers, so the "ended" log below
						// prints before the listener does any work.
						Gdx.input.getTextInput(
						        new Input.TextInputListener() {
						            @Override
						            public void input(String text) {
								    	Log.v("ILO", "Mgmt-InformUsers.input() called.. text=" + text);
								    	// Proceeds only if the entered text contains "OK"; the
								    	// dialog is prefilled with "OK", so accepting it unchanged
								    	// confirms.
								    	if (text.contains("OK")) {
											game.myRequestHandler.toggleProgressDlgOn2();
											// wait until the car database is ready
											while (Game.myCarDatabase.iState != CarDatabase.STATE_READY) {
												try {
													Log.v("ILO", "Mgmt-InformUsers: waiting for car database to be ready..");
													Thread.sleep(1000L);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											game.myRequestHandler.toggleProgressDlgOff();
											// then process whatever
											ParsePush pushToUser = new ParsePush();
											// Walks the first MAX_NUM_TO_LOAD indexes; the size
											// check skips indexes past the list, so a shorter list
											// just sends fewer pushes.
											for (int i=0; i<iCarsToProcess; i++) {
												if (i < Game.myCarDatabase.cars.size()) {
													final Car tmpCar = Game.myCarDatabase.cars.get(i);
													//producer-car-id
													String szChannel = Features.FEATURE_VARIANT_ID + "-car-" + tmpCar.szObjectId;
													pushToUser.setChannel(szChannel);
													int iDaysLeft = game.myCountdown.getNumOfDaysToVotingEnd();
													String szDaysLeft = "" + iDaysLeft;
													// Counts under 3 become the word "few": 2 days gives
													// "about few days", while 5 gives "about 5 days".
													if (iDaysLeft < 3) {
														szDaysLeft = "few";
													}
													String szPush = "Your car voting status: " + tmpCar.iLikes + " likes, " + tmpCar.iDislikes + " dislikes. Voting ends in about " + szDaysLeft + " days!";
													pushToUser.setMessage(szPush);
													try {
										        		Log.d("ILO", "Mgmt-InformUsers: (i=" + i + ") sending push notification: " + szChannel + ": " + szPush);
														// A failed send is logged and the loop moves on to
														// the next car.
														pushToUser.send();
													} catch (ParseException e) {
										        		Log.w("ILO", "Mgmt-InformUsers: sending failed! " + e.getMessage());
													}
												}
											}
											try {
												// check for existing object in cloud
												ParseQuery objParseQuery = new ParseQuery("AppConfig");
									  			objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
									  			List<ParseObject> objects = objParseQuery.find();
									  			if (objects.size() > 0) {
									  				if (objects.size() != 1) {
									  					Log.w("ILO", "Mgmt-InformUsers: ERROR! More than one configuration item found.. using 1st one!!!");
									  				}
									  				ParseObject parseObj = objects.get(0);
													parseObj.put("dateUserInformed", new Date());
													parseObj.save();
													Log.d("ILO", "Mgmt-InformUsers: new date uploaded!");
												  } else {
													  // if not found, create new..
													  ParseObject parseObj = new ParseObject("AppConfig");
													  parseObj.put("dateUserInformed", new Date());
													  parseObj.save();
													  Log.d("ILO", "Mgmt-InformUsers: new object created and date uploaded!");
												  }
											} catch (ParseException e) {
												Log.e("ILO", "Mgmt-InformUsers: upload error..");
												e.printStackTrace();
											} catch (Exception e) {
												Log.e("ILO", "Mgmt-InformUsers: upload exception..");
												e.printStackTrace();
											}
								    	}	//"OK"
						            }

						            @Override
						            public void canceled() {
								    	Log.v("ILO", "Mgmt-InformUsers.canceled() called..");
						            }
						        },
						        "Inform users about voting status/cars=" + iCarsToProcess + "? ",
						        "OK");
						Log.v("ILO", "Mgmt-InformUsers ended..");
					}

					if (OverlapTester.pointInRectangle(boundsMgmtGalleryAndArchive, touchPoint.x, touchPoint.y)) {
						Log.v("ILO", "Mgmt-GalleryAndArchive started..");
						Settings.iTempProgress = 1;

						final int iCarsToProcess = CarDatabase.MAX_NUM_TO_LOAD;

						Log.v("ILO", "Mgmt-GalleryAndArchive: number of cars to process: " + iCarsToProcess);

						Gdx.input.getTextInput(
						        new Input.TextInputListener() {
						            @Override
						            public void input(String text) {
								    	Log.v("ILO", "Mgmt-GalleryAndArchive.input() called.. text=" + text);
								    	// Also requires at least MAX_NUM_TO_LOAD cars in the list,
								    	// because the loops below index cars 0 to iCarsToProcess-1
								    	// with no size check.
								    	if (text.contains("OK") && iCarsToProcess <= Game.myCarDatabase.cars.size()) {
											game.myRequestHandler.toggleProgressDlgOn2();
											// wait until the car database is ready
											while (Game.myCarDatabase.iState != CarDatabase.STATE_READY) {
												try {
													Log.v("ILO", "Mgmt-GalleryAndArchive: waiting for car database to be ready..");
													Thread.sleep(1000L);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											game.myRequestHandler.toggleProgressDlgOff();
											// get car with most net points locally
											int iWinnerIdx = 0;
											int iWinnerPoints = 0;
											int i;
											i=0;
											while (i < iCarsToProcess) {
												Car tmpCar = Game.myCarDatabase.cars.get(i);
												int iPoints = (tmpCar.iLikes - tmpCar.iDislikes);
												if (iPoints > iWinnerPoints) {
													iWinnerPoints = iPoints;
													iWinnerIdx = i;
												}
												i++;
											}
											// then process whatever
											final Car carWinner = Game.myCarDatabase.cars.get(iWinnerIdx);
											// car winner found, so let's prepare the text
											SimpleDateFormat sdf = new SimpleDateFormat("w / yyyy", Locale.US);
											String currentDateandTime = sdf.format(new Date());
											carWinner.szGalleryInfoEditionWon = "Wk " + currentDateandTime;
											carWinner.szGalleryInfoDescription = "Cool stuff! This car by " + carWinner.szPicTakenByWhom
													+ ", won the voting ending in Wk " + currentDateandTime
													+ ". The car got over " + carWinner.iLikes + " likes and total of " + (carWinner.iLikes - carWinner.iDislikes)
											        + " net points. Congratulations!";
											// The result is only logged; the flow continues
											// whether or not the move succeeded.
											boolean bMoveResult = carWinner.moveCarToGallery();	// toggle flag so it's in gallery
											if (bMoveResult) {
							        			Log.d("ILO", "Mgmt-GalleryAndArchive: car winner found: make="+carWinner.szMake+", model="+carWinner.szModel+", picBy="+carWinner.szPicTakenByWhom+", when="+carWinner.szPicTakenWhen+", likes="+carWinner.iLikes);
			                					Log.d("ILO", "......................: CHECK DESCRIPTION IN PARSE DATABASE!!!");
											} else {
												Log.e("ILO", "Mgmt-GalleryAndArchive: problems in promoting winner to gallery!");
											}
											// inform owners of the next batch of cars that their car is going to the voting
											ParsePush pushToUser = new ParsePush();
											// The next batch is indexes iCarsToProcess to
											// 2*iCarsToProcess-1; with MAX_NUM_TO_LOAD of 10 that
											// is 10 to 19, and indexes past the list are skipped.
											for (i=iCarsToProcess; i<iCarsToProcess*2; i++) {
												if (i != iWinnerIdx && i < Game.myCarDatabase.cars.size()) {
													final Car tmpCar = Game.myCarDatabase.cars.get(i);
													//producer-car-id
													String szChannel = Features.FEATURE_VARIANT_ID + "-car-" + tmpCar.szObjectId;
													pushToUser.setChannel(szChannel);
													String szPush = "Cool! Your car is now being prepared for the voting! :)";
													pushToUser.setMessage(szPush);
													try {
										        		Log.d("ILO", "Mgmt-GalleryAndArchive: (i=" + i + ") sending push notification: " + szChannel + ": " + szPush);
														pushToUser.send();
													} catch (ParseException e) {
										        		Log.w("ILO", "Mgmt-GalleryAndArchive: sending failed! " + e.getMessage());
													}
												}
											}
											Log.v("ILO", "Mgmt-GalleryAndArchive: deleting rest of cars in voting..");
											// delete rest; make sure the winner index is ignored
											i=0;
											// Removes every first-batch car except the winner from
											// Parse and sets progress to i*100/n. With 10 cars,
											// i=5 gives 50, and the last value is 90.
											while (i < iCarsToProcess) {
												if (i != iWinnerIdx) {
													final Car tmpCar = Game.myCarDatabase.cars.get(i);
													tmpCar.removeFromParse();
												}
												Settings.iTempProgress = (int)(i*100.0f/iCarsToProcess);
												i++;
											}
											// get rid of all the rest
											Game.myCarDatabase.cars.clear();
											Game.myCarDatabase.iTotalNumOfCars = 0;
											Log.d("ILO", "Mgmt-GalleryAndArchive: rest cars in voting deleted..");
											// finally inform everyone that there is a new winner!
											final ParsePush push = new ParsePush();
											// The bare variant id is the channel shared by every
											// user of this variant, unlike the per-car channels
											// above.
											String szChannel = Features.FEATURE_VARIANT_ID;
											push.setChannel(szChannel);
											String szPush = "New winner! Car sent by " + carWinner.szPicTakenByWhom + " has won this round. Congratulations! Check out new cars! :)";
											push.setMessage(szPush);
											Log.d("ILO", "Mgmt-GalleryAndArchive: sending _NewWinner_ push notification: " + szChannel + ": " + szPush);
											try {
												push.send();
											} catch (ParseException e) {
								        		Log.w("ILO", "Mgmt-GalleryAndArchive: sending failed! " + e.getMessage());
											}
											// also new countdown is needed
											final Countdown newCountdown = new Countdown(new Date(), Game.myCarDatabase.iTotalCarsInNetworkDatabase, Game.myCarDatabase.iCarHighestNumOfVotes);
											newCountdown.storeNewVotingStartDateToCloud();
											newCountdown.storeNewVotingEndDateToCloud();
								    	}	//"OK"
						            }

						            @Override
						            public void canceled() {
								    	Log.v("ILO", "Mgmt-GalleryAndArchive.canceled() called..");
						            }
						        },
						        "Aseta voittaja? Poista muut " + iCarsToProcess + "? VAROVASTI!!",
						        "OK");
						Log.v("ILO", "Mgmt-GalleryAndArchive ended..");
					}
					
					Settings.iTempProgress = 0;
				}
			}
		}
	}

	/**
	 * Redraws the whole menu each frame from the same coordinates that update() hit-tests.
	 */
	@Override
	public void present(float deltaTime) {
		GLCommon gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		guiCam.update();

		batcher.setProjectionMatrix(guiCam.combined);

		// draw the background image first
		batcher.disableBlending();
		// The background goes out in its own opaque pass; blending is turned on afterwards for the
		// button art and text drawn over it.
		batcher.begin();
		batcher.draw(gfxBackground, 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
		batcher.end();

		// next the buttons and texts on them etc
		batcher.enableBlending();
		batcher.begin();
		batcher.draw(gfxGenButtonMetal, 30, 180, 225, 64);
		// The x value 142 minus half the label width centres the text; y=222 is the text's top
		// edge, inside the 180 to 244 button.
		Assets.fontPurisaBlack22.draw(batcher, szTextA1, 142-fWidthTextA1/2, 222);
		batcher.draw(gfxGenButtonMetal, 30, 100, 225, 64);
		Assets.fontPurisaBlack22.draw(batcher, szTextA2, 142-fWidthTextA2/2, 142);
		// draw small numberone with gallery button
		batcher.draw(gfxVotedNumberOne, 142+fWidthTextA2/2+12, 110, 30, 40);
		// draw send picture button if it makes sense
		if (Game.myCarDatabase.iTotalCarsInNetworkDatabase <= Settings.iMaxCarsWaitingInCloud && "".equals(Game.myCarDatabase.localCar.szObjectId)) {
			// Drawn under the same condition update() uses, so the button only appears when
			// tapping it would open the send screen.
			batcher.draw(gfxGenButtonMetal, 30, 16, 225, 64);
			Assets.fontPurisaBlack22.draw(batcher, szTextA3, 142-fWidthTextA3/2, 58);
		}

		// draw the sound icon
		batcher.draw(Settings.soundEnabled ? gfxGenSoundOn : gfxGenSoundOff, Features.SCREEN_CAMERA_WIDTH-48, 0, 48, 48);

		// management things are only drawn in debug builds
		if (Utils.CONFIG_RUNNING_IN_DEBUG) {
			batcher.draw(gfxGenButtonMetal, boundsMgmtRefreshParse.x, boundsMgmtRefreshParse.y, boundsMgmtRefreshParse.width, boundsMgmtRefreshParse.height);
			// Debug labels start 20 units in from the button's left edge and 44 above its bottom
			// edge.
			Assets.fontWonkers28.draw(batcher, "Refresh DB (" + Game.myCarDatabase.iTotalCarsInNetworkDatabase + ")", boundsMgmtRefreshParse.x + 20, boundsMgmtRefreshParse.y + 64 - 20);
			batcher.draw(gfxGenButtonMetal, boundsMgmtInformUsers.x, boundsMgmtInformUsers.y, boundsMgmtInformUsers.width, boundsMgmtInformUsers.height);
			Assets.fontWonkers28.draw(batcher, "Inform Users", boundsMgmtInformUsers.x + 20, boundsMgmtInformUsers.y + 64 - 20);
			batcher.draw(gfxGenButtonMetal, boundsMgmtGalleryAndArchive.x, boundsMgmtGalleryAndArchive.y, boundsMgmtGalleryAndArchive.width, boundsMgmtGalleryAndArchive.height);
			// Shows MAX_NUM_TO_LOAD against the number of cars loaded locally; the gallery action
			// runs only when the second is at least the first.
			String szButtonText = "WinnerToGallery. Cars " + CarDatabase.MAX_NUM_TO_LOAD + "/" + Game.myCarDatabase.iTotalNumOfCars;
			Assets.fontWonkers28.draw(batcher, szButtonText, boundsMgmtGalleryAndArchive.x + 20, boundsMgmtGalleryAndArchive.y + 64 - 20);
		}

		// draw the info if waiting for upload to finish
		if (Game.myCarDatabase.iState == CarDatabase.STATE_UPLOADING) {
			// Reuses the Send Picture centring offset, so this text sits roughly over that
			// button's area.
			Assets.fontWonkers28.draw(batcher, "UPLOADING CAR.. Please wait!", 142-fWidthTextA3/2, 64);
		}

		// draw the info if downloading cars from network at the start of the app
		if (Game.myCarDatabase.iState == CarDatabase.STATE_DOWNLOADING) {
			// The float cast avoids integer division: 15 of 60 downloaded gives 0.25*100 = 25%.
			int iLoadProgress = (int)((float)Game.myCarDatabase.iTotalNumOfCarsDownloaded / Game.myCarDatabase.iTotalNumOfCars * 100);
			Assets.fontWonkers16.draw(batcher, "Loading cars.. " + iLoadProgress + "%", 35, 264);
		}

		// initialize the voting countdown once the car database is ready
		if (Game.myCarDatabase.iState == CarDatabase.STATE_READY && game.myCountdown == null) {
			game.myCountdown = new Countdown(Settings.dateVotingStarted, Game.myCarDatabase.iTotalCarsInNetworkDatabase, Game.myCarDatabase.iCarHighestNumOfVotes);
		}
		if (game.myCountdown != null) {
			int iDaysVoting = game.myCountdown.getNumOfDaysToVotingEnd();
			// Thresholds: 1 day gives "very soon", 2 to 3 give "few days", and more gives the
			// number. Zero or fewer shows nothing outside debug builds.
			if (iDaysVoting > 0) {
				String szInfo;
				if (iDaysVoting <= 1) {
					szInfo = "Voting ends very soon!";
				} else if (iDaysVoting <= 3) {
					szInfo = "Voting ends in few days!";
				} else {
					szInfo = "Voting ends in about " + iDaysVoting + " days";
				}
				float fStrWidth = Assets.fontWonkers21.getBounds(szInfo).width;
				// Right-aligned 10 units from the right edge using the measured width; the debug
				// lines below stack 25 units lower each.
				Assets.fontWonkers21.draw(batcher, szInfo, Features.SCREEN_CAMERA_WIDTH-fStrWidth-10, Features.SCREEN_CAMERA_HEIGHT-160);
				// dbg
				if (Utils.CONFIG_RUNNING_IN_DEBUG) {
					szInfo = "Dbg: Voting end date=" + game.myCountdown.getVotingEndDateEstimate();
					fStrWidth = Assets.fontWonkers21.getBounds(szInfo).width;
					Assets.fontWonkers21.draw(batcher, szInfo, Features.SCREEN_CAMERA_WIDTH-fStrWidth-10, Features.SCREEN_CAMERA_HEIGHT-185);
					szInfo = "Dbg: Estimated voting ending in " + game.myCountdown.getNumOfDaysToVotingEndEstimate() + " days...";
					fStrWidth = Assets.fontWonkers21.getBounds(szInfo).width;
					Assets.fontWonkers21.draw(batcher, szInfo, Features.SCREEN_CAMERA_WIDTH-fStrWidth-10, Features.SCREEN_CAMERA_HEIGHT-210);
				}
			} else {
				// dbg
				if (Utils.CONFIG_RUNNING_IN_DEBUG) {
					String szInfo = "Dbg: Voting ends in about " + iDaysVoting + " days!";
					float fStrWidth = Assets.fontWonkers21.getBounds(szInfo).width;
					Assets.fontWonkers21.draw(batcher, szInfo, Features.SCREEN_CAMERA_WIDTH-fStrWidth-10, Features.SCREEN_CAMERA_HEIGHT-160);
					szInfo = "Dbg: Estimated voting ending in " + game.myCountdown.getNumOfDaysToVotingEndEstimate() + " days...";
					fStrWidth = Assets.fontWonkers21.getBounds(szInfo).width;
					Assets.fontWonkers21.draw(batcher, szInfo, Features.SCREEN_CAMERA_WIDTH-fStrWidth-10, Features.SCREEN_CAMERA_HEIGHT-185);
				}
			}
		}

		// draw temporary progress info if it is set
		if (Utils.CONFIG_RUNNING_IN_DEBUG && Settings.iTempProgress != 0) {
			String szInfo = "Tmp: Progress=" + Settings.iTempProgress + "%";
			Assets.fontWonkers21.draw(batcher, szInfo, boundsMgmtGalleryAndArchive.x + 20, boundsMgmtGalleryAndArchive.y-10);
		}

		batcher.end();
	}

	@Override
	public void pause() {
		// Nothing to save or restore here; pause and resume only log.
		Log.v("ILO", "ScreenMainMenu.pause() called..");
	}

	@Override
	public void resume() {
		Log.v("ILO", "ScreenMainMenu.resume() called..");
	}

	@Override
	public void dispose() {
		Log.v("ILO", "ScreenMainMenu.dispose() called..");
		// Releases the atlas loaded in the constructor. The regions taken from it must not be
		// drawn after this. The batch is released where update() hands over to another screen,
		// because Refresh DB disposes the game and this menu is still drawn in that frame.
		game.manager.unload("gfx/mainmenu.atlas");
	}
}
