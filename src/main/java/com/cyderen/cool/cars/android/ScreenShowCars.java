/*
 * Shows the car pictures of the shared car database one at a time, with a fading button set, like
 * and dislike voting, a sliding data plate of car specs, an author label and ads, and can save the
 * current picture to the phone gallery. The constructor blocks until the texture atlas is loaded
 * and the database reaches STATE_DOWNLOADING, then builds the ImageBelt, gesture detector and
 * touch rectangles. Each frame, update() and present() both dispatch on the static iGameState:
 * browsing states go to updateRunning/presentRunning and screenshot states go to
 * updateScreenshot/presentScreenshot. Two float timers, gameStateTime and
 * gameAuthorLabelStateTime, drive every animation and delay, and taps reset them. dispose() saves
 * votes and releases the atlas and batch, and in debug builds it also deletes the cars marked for
 * removal.
 */
package com.cyderen.cool.cars.android;

import android.provider.MediaStore;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class ScreenShowCars extends Screen {
	/**
	 * Values of iGameState. States 1, 3, 4 and 5 take the browsing path and 0, 2, 7 and 8 take the
	 * screenshot path. State 6 is listed in neither switch, so it falls to the default branch,
	 * which is the browsing path.
	 */
	static final int 		GAME_READY = 0;
	static final int 		GAME_RUNNING = 1;
	static final int 		GAME_SCREENSHOT_START = 2;
	static final int 		GAME_RUNNING_WITH_DATA_IN = 3;
	static final int 		GAME_RUNNING_WITH_DATA_READY = 4;
	static final int 		GAME_RUNNING_WITH_DATA_OUT = 5;
	static final int 		GAME_RUNNING_WITH_UPDATE = 6;
	static final int 		GAME_SCREENSHOT_SAVING = 7;
	static final int 		GAME_SCREENSHOT_DONE = 8;
	
	/**
	 * Static, so the value outlives a single screen instance. The constructor sets it to
	 * GAME_RUNNING, and presentRunning changes it while the data plate animates.
	 */
	static public int 	iGameState=GAME_READY;
	/**
	 * Seconds since the last state change or tap. Buttons appear once it reaches
	 * GAME_TIME_TO_SHOW_BUTTONS, the plate slides over 0.4 s of it, the screenshot effect is timed
	 * by it, and ad refreshes compare against it.
	 */
	float 				gameStateTime=0;
	/**
	 * Value of gameStateTime when the last new ad was requested. It is compared in presentRunning
	 * to space requests 2 s apart.
	 */
	float 				gameAdsChangeTime=0;
	/**
	 * Timer for the author label only. It is reset on picture changes and during flings, but not
	 * by ordinary taps, so a tap on empty space does not restart the label.
	 */
	float 				gameAuthorLabelStateTime=0;
	
	/**
	 * Advanced only inside presentRunning, and set back to 0 whenever the picture changes.
	 */
	private int 		gameAuthorState=0; // 0-just initialized 1-showing 2-stay 3-hiding 4-stay hiding
		
	/**
	 * Any nonzero value makes presentRunning show "Downloading data", as does the database being
	 * in STATE_DOWNLOADING.
	 */
	static public int 	iGameDownloadState=0;
	/**
	 * A nonzero value shows "Uploading vote", hides the thumbs and makes taps on the vote areas do
	 * nothing.
	 */
	static public int 	iGameUploadState=0;
	/**
	 * Set true by a tap on the No Ads area and never cleared in this class.
	 */
	private boolean 	gameAdsDisable=false;

	/**
	 * All drawing and every Rectangle below use this camera's fixed SCREEN_CAMERA_WIDTH x
	 * SCREEN_CAMERA_HEIGHT units, not device pixels. touchPoint is reused for each unprojected
	 * tap.
	 */
	OrthographicCamera 	guiCam;
	Vector3 			touchPoint;
	
	SpriteBatch 		batcher;
	/**
	 * Filled from the showcars atlas in the constructor. If loading fails they stay null.
	 */
	TextureRegion gfxGenDataPlate; 	
	TextureRegion gfxGenThumbsDownGray; 
	TextureRegion gfxGenThumbsUpGray;
	TextureRegion gfxGenThumbsDown; 
	TextureRegion gfxGenThumbsUp; 	
	TextureRegion gfxGenBarGreen; 	
	TextureRegion gfxGenBarRed; 	
	TextureRegion gfxGenButtonExit; 
	TextureRegion gfxGenButtonX; 
	TextureRegion gfxVotedNumberOne; 
	TextureRegion gfxGenArrowRight; 
	TextureRegion gfxGenArrowLeft; 		
	TextureRegion gfxGenButtonInfo; 
	TextureRegion gfxYtVideosLogo;
	TextureRegion gfxSaveToFolder;
	TextureRegion gfxGenStar;
	TextureRegion gfxCardTopSpeed;
	TextureRegion gfxGenAuthorPlate;
	
	/**
	 * Hit areas in camera units with the origin at the bottom left. Each matches where
	 * presentRunning draws its graphic, so a moved button needs its rectangle moved too.
	 */
	private Rectangle 	buttonBoundsExit;
	private Rectangle 	buttonBoundsNext;
	private Rectangle 	buttonBoundsPrev;
	private Rectangle 	buttonBoundsAdsDisable;
	private Rectangle 	buttonBoundsVoteLike;
	private Rectangle 	buttonBoundsVoteNoLike;
	private Rectangle 	buttonBoundsCarInfo;
	private Rectangle 	buttonBoundsCarInfoBox;
	private Rectangle 	buttonBoundsYoutube;
	private Rectangle 	buttonBoundsSaveToFolder;
	private Rectangle 	boundsMgmtDeletePic;
	
	/**
	 * Holds the current picture index and the slide animation. The gesture listener gets the same
	 * instance.
	 */
	ImageBelt 			imageBelt; 
	MyGestureListener 	gestureListener;
	GestureDetector 	gestureDetector;
	
	/**
	 * Non-null only in debug builds. Every use below first checks CONFIG_RUNNING_IN_DEBUG.
	 */
	List<String> 		listRemoveObjs; 

	/**
	 * The state is set first so that update/present take the browsing path. The progress dialog
	 * shown here stays up through the blocking atlas load and database wait, and is turned off
	 * near the end.
	 */
	public ScreenShowCars(Game game) {
		super(game);		
		
		iGameState = GAME_RUNNING;

		game.myRequestHandler.toggleProgressDlgOn2();
		
		// Centring the camera on half its size puts camera coordinate (0,0) at the bottom-left
		// corner of the view.
		guiCam = new OrthographicCamera(Features.SCREEN_CAMERA_WIDTH,Features.SCREEN_CAMERA_HEIGHT);
		guiCam.position.set(Features.SCREEN_CAMERA_WIDTH / 2, Features.SCREEN_CAMERA_HEIGHT / 2, 0);
		touchPoint = new Vector3();
		batcher = new SpriteBatch();
		
		// we block here just to be sure we have all the textures loaded before continuing to run the game.
		try{
			// finishLoading() blocks until every queued asset is loaded, after which update()
			// reports completion. If it returns false, only an error is logged and every region
			// stays null.
			game.manager.load("gfx/showcars.atlas", TextureAtlas.class);
	        game.manager.finishLoading();
	     
	        if (game.manager.update())
	        { 
	        	TextureAtlas myTextures = game.manager.get("gfx/showcars.atlas", TextureAtlas.class);

	    		gfxGenDataPlate = myTextures.findRegion("PlateSteelSoft");
	    		gfxGenThumbsDownGray = myTextures.findRegion("ThumbsDownGray");
	    		gfxGenThumbsUpGray = myTextures.findRegion("ThumbsUpGray");
	    		gfxGenThumbsDown = myTextures.findRegion("ThumbsDownRed");
	    		gfxGenThumbsUp = myTextures.findRegion("ThumbsUpGreen");	    		
	    		gfxGenBarGreen = myTextures.findRegion("BarGreen");
	    		gfxGenBarRed = myTextures.findRegion("BarRed");
	    	    gfxGenButtonExit = myTextures.findRegion("ButtonClose");
	    	    gfxGenButtonX = myTextures.findRegion("ButtonRemove");
	    	    gfxVotedNumberOne = myTextures.findRegion("VotedNumberOne");
	    	    gfxGenArrowRight = myTextures.findRegion("ButtonNext");
	    	    gfxGenArrowLeft = myTextures.findRegion("ButtonPrev");
	    	    gfxGenButtonInfo = myTextures.findRegion("ButtonInfo");
	    	    gfxYtVideosLogo = myTextures.findRegion("YoutubeVideos");
	    	    gfxSaveToFolder = myTextures.findRegion("SaveToFolder");
	    	    gfxGenStar = myTextures.findRegion("StarYellow");
	    	    gfxCardTopSpeed = myTextures.findRegion("IconTopSpeed");
	    	    gfxGenAuthorPlate = myTextures.findRegion("PlateGlassBlue");	    	    
	        }
		    else {
		    	Gdx.app.error("ILO", "ScreenShowCars: error in loading resources!");
		    }
		}
		catch (Exception e){
			Gdx.app.error("ILO", "ScreenShowCars: exception in loading resources!");
			e.printStackTrace();
		}
		
		
		// Exit sits top right, Next bottom right, Prev bottom left, each 64x64. For example, exit
		// spans x from W-64 to W and y from H-64 to H.
		buttonBoundsExit = new Rectangle(Features.SCREEN_CAMERA_WIDTH-64, Features.SCREEN_CAMERA_HEIGHT-64, 64, 64);
		buttonBoundsNext = new Rectangle(Features.SCREEN_CAMERA_WIDTH-64, 0, 64, 64);		
		buttonBoundsPrev = new Rectangle(0, 0, 64, 64);
		// Starts 4 units left of the X graphic drawn at W-128-48+30 and is 58x52 rather than
		// 48x48, so it also covers the "No"/"Ads" text beside the X.
		buttonBoundsAdsDisable = new Rectangle(Features.SCREEN_CAMERA_WIDTH-128-48+30-4, 6, 58, 52);
		// Two 128x128 squares on the right edge, 10 units above and below the vertical centre.
		// They are the same spots where the thumbs are drawn.
		buttonBoundsVoteLike = new Rectangle(Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2+10, 128, 128);
		buttonBoundsVoteNoLike = new Rectangle(Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2-10-128, 128, 128);
		buttonBoundsCarInfo = new Rectangle(0, Features.SCREEN_CAMERA_HEIGHT-64, 64, 64);
		// Same area as the fully open plate drawn at (40, H-70-358) with size 478x358.
		buttonBoundsCarInfoBox = new Rectangle(40, Features.SCREEN_CAMERA_HEIGHT-70-358, 478, 358);
		// The YouTube and save areas overlap. updateRunning checks only one of them, chosen by
		// whether the car's szYoutubeID is empty.
		buttonBoundsYoutube = new Rectangle(390, Features.SCREEN_CAMERA_HEIGHT-400, 80, 48);
		buttonBoundsSaveToFolder = new Rectangle(400, Features.SCREEN_CAMERA_HEIGHT-410, 60, 60);
		
		// Debug-only delete button, left of the exit button at the top.
		boundsMgmtDeletePic = new Rectangle(Features.SCREEN_CAMERA_WIDTH-256-32, Features.SCREEN_CAMERA_HEIGHT-64, 64, 64);
		
		
		// Polls once a second on the calling thread until the car database reports STATE_DOWNLOADING
		// or higher. The ImageBelt and the last-voted scan below read the car list, so they must stay
		// after this loop. The screen stays frozen behind the progress dialog meanwhile.
		while (Game.myCarDatabase.iState < CarDatabase.STATE_DOWNLOADING){
			try {
				Log.v("ILO","ScreenShowCars: waiting for car database to finish initialization..");
				Thread.sleep(1000);			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Runs before the debug scan below, which reads car.getVote().
		Settings.loadVotes();
		imageBelt = new ImageBelt();		
		
		gestureListener = new MyGestureListener(imageBelt);
		// In libGDX's GestureDetector these arguments are a half tap square of 20, a tap count
		// interval of 0.5 s, a long-press duration of 2 s and a maximum fling delay of 0.15 s. A
		// long press of 2 s is what updateRunning turns into a screenshot.
		gestureDetector = new GestureDetector(20,0.5f,2,0.15f, gestureListener); //setup all gesture parameters
		// The detector becomes the input processor. Gdx.input.justTouched() polling in
		// updateRunning works independently of it.
		Gdx.input.setInputProcessor(gestureDetector);
		
		if (Utils.CONFIG_RUNNING_IN_DEBUG){
			listRemoveObjs = new ArrayList<String>();
		}
		else{
			listRemoveObjs = null;
		}
		
		// Catches the Android back key so it is not passed on to the system.
		Gdx.input.setCatchBackKey(true);
		game.myRequestHandler.toggleScreenAlwaysOn();
		
		game.myRequestHandler.toggleProgressDlgOff();		
		
		// In debug builds this counts the leading run of voted cars, and the belt starts at the
		// first unvoted one. For example, votes 1, -1, 0, 1 give 2, so the belt resets to index 2.
		// Release builds always start at index 0.
		int iLastVoted = 0;
		if (Utils.CONFIG_RUNNING_IN_DEBUG)
		{
			// The loop stops at the first unvoted car, so voted cars after that gap are not
			// counted.
			for (int i=0;i < Game.myCarDatabase.iTotalNumOfCars;i++)
			{
				Car car = Game.myCarDatabase.cars.get(i);
				if (car.getVote()==0){
					break;
				}
				else{
					iLastVoted++;
					Log.v("ILO","ScreenShowCars: car voted: "+car.szObjectId+" / "+iLastVoted);
				}
			}
		}
		Log.d("ILO","ScreenShowCars: initialized and set last voted car to id num: "+iLastVoted);
		imageBelt.reset(iLastVoted);
	}

	@Override
	public void update(float deltaTime) {		
		// Caps each step at 0.1 s, so a long stall such as the blocking constructor advances the
		// timers by at most 0.1 s. A 0.5 s frame counts as 0.1.
		if (deltaTime > 0.1f)
			deltaTime = 0.1f;
		gameStateTime += deltaTime;
		gameAuthorLabelStateTime += deltaTime;
		
		switch (iGameState)
		{
		default:
		case GAME_RUNNING:
		case GAME_RUNNING_WITH_DATA_IN: 
		case GAME_RUNNING_WITH_DATA_OUT:
		case GAME_RUNNING_WITH_DATA_READY:
			updateRunning(deltaTime);
			break;		
		case GAME_READY:
		case GAME_SCREENSHOT_START:
		case GAME_SCREENSHOT_SAVING:
		case GAME_SCREENSHOT_DONE:
			updateScreenshot(deltaTime);
		}
		
	}
	
	/**
	 * Tap checks run in priority order. The first matching area acts and returns, and that return
	 * also skips imageBelt.update and the panning check for this frame.
	 */
	private void updateRunning(float deltaTime) {
		
		// if long pressed then save picture
		if(gestureListener.getLongPressed()){
			gestureListener.setLongPressed(false);
			Assets.playSound(Assets.sndClick);
			if (Features.FEATURE_ENABLE_TRACKING)
				game.tracker.trackPageView("/show-marbella-cars/longpress_savetofolder");
			
			iGameState = GAME_SCREENSHOT_START;
			gameStateTime = 0;
		}
		
		// button inputs handling 
		if (Gdx.input.justTouched() && !gestureListener.getLongPressed()){
			// unproject converts device pixels (y pointing down) into camera units (y pointing
			// up), so the Rectangles can be tested directly.
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));			
			
			if(OverlapTester.pointInRectangle(buttonBoundsExit, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndClick);
				if (Features.FEATURE_ENABLE_TRACKING)
					game.tracker.trackPageView("/show-marbella-cars/button_exit");
				// Returns right away so nothing else in this method touches the old screen after
				// the switch.
				game.setScreen(new ScreenMainMenu(game));
				return;
			}
			
			if(OverlapTester.pointInRectangle(buttonBoundsPrev, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndClickBelt);
				if (Features.FEATURE_ENABLE_TRACKING)
					game.tracker.trackPageView("/show-marbella-cars/button_prev");
				
				// Restarting both timers hides the buttons until GAME_TIME_TO_SHOW_BUTTONS and
				// replays the author label for the new picture. presentRunning calls showAds(true)
				// again on every frame where ads are allowed.
				imageBelt.goPrev();
				gameStateTime = 0;
				gameAuthorLabelStateTime=0;
				gameAuthorState = 0;
				if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
					game.myRequestHandler.showAds(false);
				return;
			}
			
			if(OverlapTester.pointInRectangle(buttonBoundsNext, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndClickBelt);
				
				if (Features.FEATURE_ENABLE_TRACKING)
					game.tracker.trackPageView("/show-marbella-cars/button_next");
								
				imageBelt.goNext();					
				gameStateTime = 0;
				gameAuthorLabelStateTime=0;
				gameAuthorState = 0;
				if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
					game.myRequestHandler.showAds(false);
				return;
			}
						
			
			// Acts only when the car has vote data (likes or dislikes above 0), the user has not
			// voted on it yet, and no upload is running. Otherwise the tap is consumed with no
			// effect; for example, a car with 0/0 votes cannot be voted on.
			if(OverlapTester.pointInRectangle(buttonBoundsVoteLike, touchPoint.x, touchPoint.y)) {
				Car tmpCar = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
				if ((tmpCar.iLikes > 0 || tmpCar.iDislikes > 0) && tmpCar.getVote()==0 && iGameUploadState==0){
					Assets.playSound(Assets.sndVoting);
					if (Features.FEATURE_ENABLE_TRACKING)
						game.tracker.trackPageView("/show-marbella-cars/button_vote/yes");
					game.myRequestHandler.toggleProgressDlgOnUpload();
					
					// Tracking...
					if (Features.FEATURE_ENABLE_TRACKING){		
						String szVoteUrl = "/votes/" + tmpCar.szImgRef + "/like";
						game.tracker.trackPageView(szVoteUrl);
						game.tracker.trackEvent("MarbellaCars", "Votes", tmpCar.szImgRef, 1);					
					}		
					
					// The vote is set on the Car before the optional upload, so it is kept on the
					// object even when Parse is disabled or the network is off. The dialog is
					// turned on and off within this same frame.
					tmpCar.setVote(1);
					if (Features.FEATURE_ENABLE_PARSECOM && Utils.CONFIG_NETWORK_CONNECTED)
						Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx()).uploadLike();
					
					game.myRequestHandler.toggleProgressDlgOff();
					// A successful vote moves straight to the next picture, with the same timer
					// and ad reset as the Next button.
					imageBelt.goNext();					
					gameStateTime = 0;
					gameAuthorLabelStateTime=0;
					gameAuthorState = 0;
					if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
						game.myRequestHandler.showAds(false);
				}
				return;
			}
			// Mirrors the like branch with vote -1 and uploadDislike().
			if(OverlapTester.pointInRectangle(buttonBoundsVoteNoLike, touchPoint.x, touchPoint.y)) {
				Car tmpCar = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
				if ((tmpCar.iLikes > 0 || tmpCar.iDislikes > 0) && tmpCar.getVote()==0 && iGameUploadState==0) {
					Assets.playSound(Assets.sndVoting);
					if (Features.FEATURE_ENABLE_TRACKING)
						game.tracker.trackPageView("/show-marbella-cars/button_vote/no");
					game.myRequestHandler.toggleProgressDlgOnUpload();
					
					// Tracking...
					if (Features.FEATURE_ENABLE_TRACKING){		
						String szVoteUrl = "/votes/" + tmpCar.szImgRef + "/no_like";
						game.tracker.trackPageView(szVoteUrl);
						game.tracker.trackEvent("MarbellaCars", "Votes", tmpCar.szImgRef, -1);					
					}
					
					tmpCar.setVote(-1);
					if (Features.FEATURE_ENABLE_PARSECOM && Utils.CONFIG_NETWORK_CONNECTED)
						Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx()).uploadDislike();
					
					game.myRequestHandler.toggleProgressDlgOff();
					imageBelt.goNext();					
					gameStateTime = 0;
					gameAuthorLabelStateTime=0;
					gameAuthorState = 0;
					if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
						game.myRequestHandler.showAds(false);
				}
				return;				
			}
			
			if(OverlapTester.pointInRectangle(buttonBoundsAdsDisable, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndClick);
				if (Features.FEATURE_ENABLE_TRACKING)
					game.tracker.trackPageView("/show-marbella-cars/button_disable_ads");
				// Turns ads off for the rest of this screen's life. The branch in presentRunning
				// then calls showAds(false) every frame.
				gameAdsDisable = true;
				return;
			}
									
			// Toggles the plate. If it is opening or open it starts closing; if it is closed or
			// closing it starts opening. Because gameStateTime is reset, a plate caught mid-close
			// at 0.2 s (half size) restarts opening from size 0.
			if(OverlapTester.pointInRectangle(buttonBoundsCarInfo, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndClickBelt);				
				if (Features.FEATURE_ENABLE_TRACKING)
					game.tracker.trackPageView("/show-marbella-cars/button_car_info");
				if (iGameState == GAME_RUNNING_WITH_DATA_IN || iGameState == GAME_RUNNING_WITH_DATA_READY)
					iGameState = GAME_RUNNING_WITH_DATA_OUT;
				else 
					iGameState = GAME_RUNNING_WITH_DATA_IN;
				gameStateTime = 0;
				return;
			}
			
			// The plate's own controls respond only while it is fully open. Which of YouTube or
			// save is active depends on whether szYoutubeID is empty, matching the icon
			// presentRunning draws in its data branch.
			if(iGameState == GAME_RUNNING_WITH_DATA_READY){
				Car tmpCar = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
				if (tmpCar.szYoutubeID.length() > 0 && OverlapTester.pointInRectangle(buttonBoundsYoutube, touchPoint.x, touchPoint.y)) {
					Assets.playSound(Assets.sndClick);				
					if (Features.FEATURE_ENABLE_TRACKING)
						game.tracker.trackPageView("/show-marbella-cars/button_car_info/button_youtube");
					game.myRequestHandler.showYoutubeLink(tmpCar.szYoutubeID);
					return;
				}
				if (tmpCar.szYoutubeID.length() == 0 && OverlapTester.pointInRectangle(buttonBoundsSaveToFolder, touchPoint.x, touchPoint.y)) {
					Assets.playSound(Assets.sndClick);				
					if (Features.FEATURE_ENABLE_TRACKING)
						game.tracker.trackPageView("/show-marbella-cars/button_car_info/button_savetofolder");
																				
					// The next update goes to updateScreenshot, which captures only after the zoom
					// effect has played.
					iGameState = GAME_SCREENSHOT_START;
					gameStateTime = 0;
					// instead of calling it instantly, we do this call from the screen update
					return;
				}
				// Checked after the YouTube and save areas, so those win inside the plate. A tap
				// anywhere else on the plate closes it.
				if (OverlapTester.pointInRectangle(buttonBoundsCarInfoBox, touchPoint.x, touchPoint.y)) {
					Assets.playSound(Assets.sndClickBelt);
					iGameState = GAME_RUNNING_WITH_DATA_OUT;
					gameStateTime = 0;				
					return;
				}
			}
			
			// delete pictures (debug only, from picture #40 on)
			if(Utils.CONFIG_RUNNING_IN_DEBUG && OverlapTester.pointInRectangle(boundsMgmtDeletePic, touchPoint.x, touchPoint.y)) {
				Assets.playSound(Assets.sndVoting);
				// Only pictures from index 40 on can be marked. A tap on an earlier picture is
				// consumed with no change.
				if (imageBelt.getCurrentImageIdx()>=40){
					Car tmpCar = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
					String tmpObjId = tmpCar.szObjectId;
					if (listRemoveObjs.contains(tmpObjId)){
						listRemoveObjs.remove(tmpObjId);
						Log.v("ILO","ScreenShowCars-MGMT: cancelled deletion of car #"+imageBelt.getCurrentImageIdx()+" with id: "+tmpObjId);
					}
					else{
						listRemoveObjs.add(tmpObjId);
						Log.v("ILO","ScreenShowCars-MGMT: added to delete list car #"+imageBelt.getCurrentImageIdx()+" with id: "+tmpObjId);
					}
					imageBelt.goNext();					
					gameStateTime = 0;
					gameAuthorLabelStateTime=0;
					gameAuthorState = 0;
					if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
						game.myRequestHandler.showAds(false);
					return;
				}
				else {
					return;
				}
			}
			
			// Any other tap restarts gameStateTime, which hides the buttons again until
			// GAME_TIME_TO_SHOW_BUTTONS. It is skipped while the plate slides, because the slide
			// is timed from gameStateTime and a reset would restart it.
			if (iGameState != GAME_RUNNING_WITH_DATA_IN &&
					iGameState != GAME_RUNNING_WITH_DATA_OUT){
				gameStateTime = 0;				
			}
		}	
		
		// The belt animation advances only on frames where no tap handler returned early.
		imageBelt.update(deltaTime);
		// Called every frame once 0.5 s have passed since the last reset. Nothing here sets
		// panning back to false.
		if (gameStateTime >= 0.5f)
			gestureListener.setPanning(true);
	}

	
	/**
	 * START waits for the zoom in and back out (2 x GAME_TIME_SCREENSHOT_EFFECT) before capturing.
	 * For example, an effect time of 0.5 s captures at 1.0 s. SAVING and READY do nothing here,
	 * and DONE returns to browsing after 2 s.
	 */
	private void updateScreenshot(float deltaTime) {
		if (gameStateTime >= Features.GAME_TIME_SCREENSHOT_EFFECT*2f && iGameState == GAME_SCREENSHOT_START){			
			// The state is switched before the synchronous save, so this branch cannot run twice.
			// The save itself then sets DONE or RUNNING.
			iGameState = GAME_SCREENSHOT_SAVING;
			saveCurrentScreenToFileAndAddToPhoneGallery(); 
		}
		if (gameStateTime >= 2f && iGameState == GAME_SCREENSHOT_DONE){
			iGameState = GAME_RUNNING;
			gameStateTime = 0;
		}		
	}

	/**
	 * Each frame clears the screen, applies the camera projection and wraps the state's drawing in
	 * one begin/end. presentRunning also advances the plate state machine, so those transitions
	 * happen while drawing.
	 */
	@Override
	public void present(float deltaTime) {
		GLCommon gl = Gdx.gl;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		batcher.enableBlending();

		batcher.begin();		
		switch (iGameState)
		{
		default:
		case GAME_RUNNING:
		case GAME_RUNNING_WITH_DATA_IN: 
		case GAME_RUNNING_WITH_DATA_OUT:
		case GAME_RUNNING_WITH_DATA_READY:
			presentRunning();
			break;		
		case GAME_READY:
		case GAME_SCREENSHOT_START:
		case GAME_SCREENSHOT_SAVING:
		case GAME_SCREENSHOT_DONE:
			presentScreenshot();
		}
		batcher.end();
		
	}
		
	/**
	 * Draws in layers: belt pictures, buttons, status text, ad controls, author label, data plate,
	 * picture counter and debug marks. Later items are drawn on top of earlier ones.
	 */
	private void presentRunning() {
		// The car at the belt's current index supplies every data field drawn below.
		Car car = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
		
		// draw the images of the belt depending on its movement state
		switch (imageBelt.iState)
		{
		// Each picture is drawn full screen and shifted by fOffset. The previous picture sits one
		// screen width to the left and the next one screen width to the right, so they slide in
		// together with the current one.
		case ImageBelt.STATE_GO_PREV:
			batcher.draw(imageBelt.getCurrentImage(), 0+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			batcher.draw(imageBelt.getPrevImage(), -Features.SCREEN_CAMERA_WIDTH+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			break;
		case ImageBelt.STATE_GO_NEXT:
			batcher.draw(imageBelt.getCurrentImage(), 0+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			batcher.draw(imageBelt.getNextImage(), Features.SCREEN_CAMERA_WIDTH+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			break;
		// The fling states draw previous, current and next at fOffset and keep the author label
		// reset while they last. The next and prev states draw only the neighbour on the side being
		// revealed.
		case ImageBelt.STATE_GO_FLING:
		case ImageBelt.STATE_GO_FLING_COMPLETE:
			batcher.draw(imageBelt.getNextImage(), Features.SCREEN_CAMERA_WIDTH+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			batcher.draw(imageBelt.getCurrentImage(), 0+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			batcher.draw(imageBelt.getPrevImage(), -Features.SCREEN_CAMERA_WIDTH+imageBelt.fOffset, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
			gameAuthorLabelStateTime=0;
			gameAuthorState = 0;
			break;
		default:
			// When the belt is not moving, only the current picture is drawn, with no offset.
			batcher.draw(imageBelt.getCurrentImage(), 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);			
		}				
		
		// buttons
		batcher.draw(gfxGenButtonInfo, 0, Features.SCREEN_CAMERA_HEIGHT-64, 64, 64);
		
		if (gameStateTime >= Features.GAME_TIME_TO_SHOW_BUTTONS) {
			batcher.draw(gfxGenButtonExit, Features.SCREEN_CAMERA_WIDTH-64, Features.SCREEN_CAMERA_HEIGHT-64, 64, 64);
			batcher.draw(gfxGenArrowLeft, 0, 0, 64, 64);
			batcher.draw(gfxGenArrowRight, Features.SCREEN_CAMERA_WIDTH-64, 0, 64, 64);
			
			// Thumbs need vote data and no running upload. Before voting both are coloured; after
			// voting only the chosen one is drawn, in gray.
			if ((car.iLikes>0 || car.iDislikes>0) && iGameUploadState==0){
				if (car.getVote()==0){
					batcher.draw(gfxGenThumbsUp, Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2+10, 128, 128);
					batcher.draw(gfxGenThumbsDown, Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2-10-128, 128, 128);
				}
				else {
					if (car.getVote()>0)
						batcher.draw(gfxGenThumbsUpGray, Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2+10, 128, 128);
					if (car.getVote()<0)
						batcher.draw(gfxGenThumbsDownGray, Features.SCREEN_CAMERA_WIDTH-128, Features.SCREEN_CAMERA_HEIGHT/2-10-128, 128, 128);
				}
			}
			// display number one!
			if (Game.myCarDatabase.szCarCurrentLeaderId != null && (Game.myCarDatabase.szCarCurrentLeaderId.equals(car.szObjectId)))
				batcher.draw(gfxVotedNumberOne, Features.SCREEN_CAMERA_WIDTH/2+64, Features.SCREEN_CAMERA_HEIGHT-122-5, 92, 122);

		}
		
		if (iGameDownloadState != 0 || Game.myCarDatabase.iState == CarDatabase.STATE_DOWNLOADING){
			// Centred by subtracting half the measured text width from the screen centre.
			String szMsg = "Downloading data";
			float fMsgWidth = Assets.fontWonkers21.getBounds(szMsg).width;
			Assets.fontWonkers21.draw(batcher, szMsg, (Features.SCREEN_CAMERA_WIDTH/2) - (fMsgWidth/2), Features.SCREEN_CAMERA_HEIGHT-40);
		}
		if (iGameUploadState != 0){
			String szMsg = "Uploading vote";
			float fMsgWidth = Assets.fontWonkers21.getBounds(szMsg).width;
			Assets.fontWonkers21.draw(batcher, szMsg, (Features.SCREEN_CAMERA_WIDTH/2) - (fMsgWidth/2), Features.SCREEN_CAMERA_HEIGHT-40);
		}
		
		// Once the "No Ads" area is tapped, gameAdsDisable stays true for this screen's life, and
		// debug builds never show ads. While ads are shown, a new one is requested every 2 s of
		// gameStateTime, and once when a tap restarts that timer.
		if (!gameAdsDisable && !Utils.CONFIG_RUNNING_IN_DEBUG){
			if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM){				
				game.myRequestHandler.showAds(true);
				// The No Ads control appears only once an ad has loaded and
				// GAME_TIME_BEFORE_SHOWING_AD_DISABLE has passed since the last reset.
				if (MyAdListener.bAdLoaded && gameStateTime >= Features.GAME_TIME_BEFORE_SHOWING_AD_DISABLE){
					batcher.draw(gfxGenButtonX, Features.SCREEN_CAMERA_WIDTH-128-48+30, 8, 48, 48);
					Assets.fontWonkers21.draw(batcher, "No", Features.SCREEN_CAMERA_WIDTH-128+8+30, 50);
					Assets.fontWonkers21.draw(batcher, "Ads", Features.SCREEN_CAMERA_WIDTH-128+3+30, 30);
				}	
				// Example: the last request was at 3.0 and a tap resets gameStateTime to 0. Then 0
				// < 3.0, so a new ad is requested, gameAdsChangeTime becomes 0, and the next
				// request comes at 2.0.
				if (gameStateTime >= gameAdsChangeTime+2.0f || gameStateTime < gameAdsChangeTime){
					game.myRequestHandler.getNewAd(gameStateTime);
					gameAdsChangeTime = gameStateTime;
				}
			}				
		}
		else {
			if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM){
				game.myRequestHandler.showAds(false);
			}
		}			
		
		// display author in label
		if (car.getVote()==0 && gameAuthorLabelStateTime >= Features.GAME_TIME_BEFORE_SHOWING_AUTHOR && gameAuthorState < 4){						
			String szAuthor = "by: "+car.szPicTakenByWhom;
			float fWidthAuthor = Assets.fontWonkers28.getBounds(szAuthor).width;
			float fWidthLabel = 40+fWidthAuthor;
			float fPosX = 50+fWidthLabel;
			if (gameAuthorState < 2){ // coming from off screen 
				float fShowTimeDelta = gameAuthorLabelStateTime - Features.GAME_TIME_BEFORE_SHOWING_AUTHOR; 
				if (fShowTimeDelta >= 0){
					gameAuthorState=1;
					// The slide-in takes 1.2 s. fSize scales the distance from the right edge, so
					// at 0.6 s the label starts at W - 145 for the 290 example. Capping at 1 moves
					// the label to the stay phase.
					float fSize = fShowTimeDelta/1.2f;
					if (fSize>1) {
						fSize=1;
						gameAuthorState=2;
					}
					batcher.draw(gfxGenAuthorPlate, Features.SCREEN_CAMERA_WIDTH-(fPosX*fSize), Features.SCREEN_CAMERA_HEIGHT-140, fWidthLabel, 60);
					Assets.fontWonkers28.draw(batcher, szAuthor, Features.SCREEN_CAMERA_WIDTH-(fPosX*fSize)+20, Features.SCREEN_CAMERA_HEIGHT-140+40);			
				}
			}
			else { // staying, hide out of screen
				// Hiding starts after the 1.2 s slide plus GAME_TIME_TO_SHOW_AUTHOR. Until then
				// the else branch keeps the label fully shown.
				float fShowTimeDelta = gameAuthorLabelStateTime - Features.GAME_TIME_BEFORE_SHOWING_AUTHOR - 1.2f - Features.GAME_TIME_TO_SHOW_AUTHOR; 
				if (fShowTimeDelta >= 0){
					gameAuthorState=3;
					// Slides back out over 1.2 s. Reaching 0 sets state 4, which stops all label
					// drawing for this picture.
					float fSize = 1.0f-(fShowTimeDelta/1.2f);
					if (fSize<=0) {
						fSize=0;
						gameAuthorState=4;
					}
					batcher.draw(gfxGenAuthorPlate, Features.SCREEN_CAMERA_WIDTH-(fPosX*fSize), Features.SCREEN_CAMERA_HEIGHT-140, fWidthLabel, 60);
					Assets.fontWonkers28.draw(batcher, szAuthor, Features.SCREEN_CAMERA_WIDTH-(fPosX*fSize)+20, Features.SCREEN_CAMERA_HEIGHT-140+40);
				}
				else{
					batcher.draw(gfxGenAuthorPlate, Features.SCREEN_CAMERA_WIDTH-fPosX, Features.SCREEN_CAMERA_HEIGHT-140, fWidthLabel, 60);
					Assets.fontWonkers28.draw(batcher, szAuthor, Features.SCREEN_CAMERA_WIDTH-fPosX+20, Features.SCREEN_CAMERA_HEIGHT-140+40);
				}
			}
		}
		
		// display data plate
		if (iGameState == GAME_RUNNING_WITH_DATA_IN || iGameState == GAME_RUNNING_WITH_DATA_OUT || iGameState ==GAME_RUNNING_WITH_DATA_READY){
			if (iGameState == GAME_RUNNING_WITH_DATA_IN){
				float fSize = gameStateTime / 0.40f;
				if (fSize > 1){ // in
					fSize = 1;					
					// Completing the slide moves to READY and restarts the timer, which also
					// restarts the button fade-in delay.
					iGameState = GAME_RUNNING_WITH_DATA_READY;
					gameStateTime = 0;
				}
				batcher.draw(gfxGenDataPlate, 40, Features.SCREEN_CAMERA_HEIGHT-70-(358*fSize), 478*fSize, 358*fSize);
			}
			else if (iGameState == GAME_RUNNING_WITH_DATA_OUT){
				float fSize = 1.0f - (gameStateTime / 0.40f);
				if (fSize <= 0){ // out
					fSize = 0;					
					// When closing completes, the state returns to plain browsing.
					iGameState = GAME_RUNNING;
					gameStateTime = 0;
				}
				batcher.draw(gfxGenDataPlate, 40, Features.SCREEN_CAMERA_HEIGHT-70-(358*fSize), 478*fSize, 358*fSize);
			}
			// display all pic data on screen -- from cars data listing
			else if (iGameState ==GAME_RUNNING_WITH_DATA_READY) {
				batcher.draw(gfxGenDataPlate, 40, Features.SCREEN_CAMERA_HEIGHT-70-358, 478, 358);	
				// Text rows go downward from just below the top. Large rows step 30 units and
				// small rows step 25.
				float fTextX = 100;
				float fTextY = Features.SCREEN_CAMERA_HEIGHT - 50;
				int iStars =  0;
				
				if (car.isCarData())
				{
					float fYPos = fTextY - 50; 
					
					// -- display car  name -----
					String szCar;
					if (car.szMake != null && car.szMake.length() > 0) szCar = "Make: "+car.szMake;
					else szCar = "Make: "+"Unknown";
					Assets.fontPurisaBlack22.draw(batcher, szCar, fTextX, fYPos);
					fYPos -= 30;					
					if (car.szModel != null && car.szModel.length() > 0){
						szCar = "Model: "+car.szModel;
						if (car.iYearModel != 0) szCar+=" "+car.iYearModel;
						Assets.fontPurisaBlack22.draw(batcher, szCar, fTextX, fYPos);
						fYPos -= 30;
					}
					
					fYPos -= 10;
					if (!car.bIsExtraPic)
					{
						// -- display car top speed ---
						if (car.iTopSpeed != 0){
							szCar = "Top Speed: "+car.iTopSpeed+" kph";
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fYPos);
							// Later ifs overwrite earlier ones: under 180 gives 1 star, 180-219
							// gives 2, 220-279 gives 3, 280-319 gives 4, and 320 or more gives 5.
							// For example, 250 kph gives 3. iStars is reused by the following
							// rows.
							if (car.iTopSpeed < 180) iStars = 1;
							if (car.iTopSpeed >= 180) iStars = 2;
							if (car.iTopSpeed >= 220) iStars = 3;
							if (car.iTopSpeed >= 280) iStars = 4;
							if (car.iTopSpeed >= 320) iStars = 5;
							// Stars start 20 units right of the measured text and are spaced 18
							// units apart.
							float xPos = fTextX + 20 + Assets.fontPurisaBlack18.getBounds(szCar).width;
							for (int i=0;i < iStars;i++){
								batcher.draw(gfxGenStar, xPos, fYPos-16, 16, 15);
								xPos += 18;
							}
							batcher.draw(gfxCardTopSpeed, fTextX-32-10, fYPos-28, 32, 32);
							fYPos -= 25;
						}
						
						// -- display car engine
						if (car.szEngine != null && car.szEngine.length() > 0){
							szCar = "Engine: "+car.szEngine;				
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fYPos);
							fYPos -= 25;
						}
						
						// -- display acceleration
						if (car.fAccel0to100 > 0){
							szCar = "Accel. 0-100 kph: "+car.fAccel0to100+" sec";
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fYPos);
							// Lower times earn more stars: above 10.5 s gives 1, 10.5 or less
							// gives 2, 8 or less gives 3, 4.9 or less gives 4, and 3.9 or less
							// gives 5. For example, 4.2 s gives 4.
							if (car.fAccel0to100 > 10.5f) iStars = 1;
							if (car.fAccel0to100 <= 10.5f) iStars = 2;
							if (car.fAccel0to100 <= 8f) iStars = 3;
							if (car.fAccel0to100 <= 4.9f) iStars = 4;
							if (car.fAccel0to100 <= 3.9f) iStars = 5;
							float xPos = fTextX + 20 + Assets.fontPurisaBlack18.getBounds(szCar).width;
							for (int i=0;i < iStars;i++){
								batcher.draw(gfxGenStar, xPos, fYPos-16, 16, 15);
								xPos += 18;
							}
							fYPos -= 25;
						}
						
						// -- display weight
						if (car.iWeight > 0){
							szCar = "Weight: "+car.iWeight+" kg";				
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fYPos);
							fYPos -= 25;
						}
						
						// -- display max power
						if (car.iMaxPower > 0){
							// Horsepower is kW times 1.36, truncated, so 300 kW shows as 408 hp.
							// Stars: under 100 gives 1, 100-239 gives 2, 240-359 gives 3, 360-419
							// gives 4, and 420 or more gives 5.
							szCar = "Max Power: "+car.iMaxPower+" kW ("+((int)(car.iMaxPower*1.36f))+" hp)";							
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fYPos);
							if (car.iMaxPower < 100) iStars = 1;
							if (car.iMaxPower >= 100) iStars = 2;
							if (car.iMaxPower >= 240) iStars = 3;
							if (car.iMaxPower >= 360) iStars = 4;
							if (car.iMaxPower >= 420) iStars = 5;
							float xPos = fTextX + 10 + Assets.fontPurisaBlack18.getBounds(szCar).width;
							for (int i=0;i < iStars;i++){
								batcher.draw(gfxGenStar, xPos, fYPos-16, 16, 15);
								xPos += 18;
							}
							fYPos -= 25;
						}
						
						fYPos -= 15;
						// -- display car likes vs. dislikes
						if (car.iLikes > 0 || car.iDislikes > 0){	
							// The total is above 0 because of the enclosing check. The green count
							// is the truncated like share out of ten, and the red count is the
							// truncated rest; for example, 7 likes and 3 dislikes give 7 green and
							// 3 red segments.
							int iTotalVotes = car.iLikes+car.iDislikes;
							float fPros = ((float)car.iLikes/iTotalVotes)*10;
							float xBar = fTextX;
							for (int i=0;i<(int)fPros;i++){
								batcher.draw(gfxGenBarGreen, xBar, fYPos-20, 8, 19);
								xBar += 12f;
							}						
							for (int i=0;i<(int)(10-fPros);i++){
								batcher.draw(gfxGenBarRed, xBar, fYPos-20, 8, 19);
								xBar += 12f;
							}
							
							xBar += 20;
							// Zero and positive nets get a plus sign. For example, 8/5 shows
							// "(8/5) +3" and 5/8 shows "(5/8) -3".
							int iNetVotes = car.iLikes - car.iDislikes;
							String szNetVotes = ""+iNetVotes;
							if (iNetVotes >= 0) szNetVotes = "+"+iNetVotes;
							
							String szCarVote = "("+car.iLikes+"/"+car.iDislikes+")"+" "+szNetVotes;
							Assets.fontPurisaBlack18.draw(batcher, szCarVote, xBar, fYPos);
							batcher.draw(gfxGenThumbsUp, xBar+Assets.fontPurisaBlack18.getBounds(szCarVote).width+20, fYPos-22, 24, 24);
						}
						else {
							String szCarVote = "No voting data available.";
							Assets.fontPurisaBlack18.draw(batcher, szCarVote, fTextX, fYPos);
						}
						fYPos -= 25;
						if (car.getVote()>0) {
							String szCarVote = "You liked it!";
							Assets.fontPurisaBlack18.draw(batcher, szCarVote, fTextX, fYPos);
						}
						else if (car.getVote()<0) {
							String szCarVote = "You did not like it!";
							Assets.fontPurisaBlack18.draw(batcher, szCarVote, fTextX, fYPos);
						}
					}
					else {
						// Extra pictures skip every spec and vote row and show only this label.
						szCar = "Extra Picture!";				
						Assets.fontPurisaBlack22.draw(batcher, szCar, fTextX, fTextY-170);
					}
					// display youtube video icon
					if (car.szYoutubeID != null && car.szYoutubeID.length() > 0){
						// Placed at fTextX+290 = 390 and fTextY-350 = H-400, the same spot as
						// buttonBoundsYoutube.
						batcher.draw(gfxYtVideosLogo, fTextX+290, fTextY-350, 80, 48);					
					}
					
					// display picture taken by whom
					if (car.bIsUserPic){
						szCar = "PICTURE BY: "+car.szPicTakenByWhom;				
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY-330);					
					}
					// display picture taken when datestamp
					else if (car.szPicTakenWhen != null && car.szPicTakenWhen.length() > 0){							
						szCar = "Picture taken: "+car.szPicTakenWhen;				
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY-330);					
					}
					
					// The save icon takes the YouTube spot when there is no video id, inside the
					// buttonBoundsSaveToFolder area.
					if (car.szYoutubeID.length() == 0){
						batcher.draw(gfxSaveToFolder, fTextX+309, fTextY-353, 50, 54);
					}
				}
				else {
					// Cars without spec data get a shorter plate: the message, a vote bar with
					// 16-unit spacing, the user's vote and the YouTube logo.
					String szCar = "No Data Available!";				
					Assets.fontPurisaBlack22.draw(batcher, szCar, 100, Features.SCREEN_CAMERA_HEIGHT-130);
					
					if (car.iLikes > 0 || car.iDislikes > 0){	
						int iTotalVotes = car.iLikes+car.iDislikes;
						float fPros = ((float)car.iLikes/iTotalVotes)*10;
						float xBar = 100;
						for (int i=0;i<(int)fPros;i++){
							batcher.draw(gfxGenBarGreen, xBar, Features.SCREEN_CAMERA_HEIGHT-330, 8, 19);
							xBar += 16f;
						}						
						for (int i=0;i<(int)(10-fPros);i++){
							batcher.draw(gfxGenBarRed, xBar, Features.SCREEN_CAMERA_HEIGHT-330, 8, 19);
							xBar += 16f;
						}
						
						xBar += 20;
						String szCarVote = "("+car.iLikes+"/"+car.iDislikes+")";
						Assets.fontPurisaBlack18.draw(batcher, szCarVote, xBar, Features.SCREEN_CAMERA_HEIGHT-310);
					}
					else {
						String szCarVote = "No voting data available.";
						Assets.fontPurisaBlack18.draw(batcher, szCarVote, 100, Features.SCREEN_CAMERA_HEIGHT-310);
					}
					
					if (car.getVote()>0) {
						String szCarVote = "You liked it!";
						Assets.fontPurisaBlack18.draw(batcher, szCarVote, 100, Features.SCREEN_CAMERA_HEIGHT-335);
					}
					else if (car.getVote()<0) {
						String szCarVote = "You did not like it!";
						Assets.fontPurisaBlack18.draw(batcher, szCarVote, 100, Features.SCREEN_CAMERA_HEIGHT-335);
					}
					
					// display youtube video icon
					if (car.szYoutubeID != null && car.szYoutubeID.length() > 0){
						batcher.draw(gfxYtVideosLogo, 390, Features.SCREEN_CAMERA_HEIGHT-400, 80, 48);					
					}	
				}
			}
		}
		
		// pic # / total pics 
		String szText = (imageBelt.getCurrentImageIdx()+1)+" / "+Game.myCarDatabase.iTotalNumOfCars;
		float fTextWidth = Assets.fontWonkers21.getBounds(szText).width;
		Assets.fontWonkers21.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH/2) - (fTextWidth/2), Features.SCREEN_CAMERA_HEIGHT-20);
		
		// display delete marks (debug only)
		if (Utils.CONFIG_RUNNING_IN_DEBUG){
			// A marked car gets a large X across the screen centre. The small delete button and
			// the object id are always drawn in debug builds.
			if (listRemoveObjs.contains(car.szObjectId)){
				batcher.draw(gfxGenButtonX, Features.SCREEN_CAMERA_WIDTH/2-256, Features.SCREEN_CAMERA_HEIGHT/2-256, 512, 512);
			}		
			batcher.draw(gfxGenButtonX, boundsMgmtDeletePic.x, boundsMgmtDeletePic.y, boundsMgmtDeletePic.width, boundsMgmtDeletePic.height);
			szText = car.szObjectId;
			Assets.fontWonkers21.draw(batcher, szText, boundsMgmtDeletePic.x-20, boundsMgmtDeletePic.y-5);
		}
		
	}
	
	/**
	 * zoomstate rises from 0 to 1 over GAME_TIME_SCREENSHOT_EFFECT, then falls back as 2 -
	 * zoomstate. At t = E the picture is 90% size and centred; at t = 2E it is back to full size.
	 */
	private void presentScreenshot() {
		// display current screen and zoom a bit
		Car car = Game.myCarDatabase.cars.get(imageBelt.getCurrentImageIdx());
		float fSizeX = Features.SCREEN_CAMERA_WIDTH;
		float fSizeY = Features.SCREEN_CAMERA_HEIGHT;
		float zoomstate = gameStateTime/Features.GAME_TIME_SCREENSHOT_EFFECT;
		if (zoomstate > 1) zoomstate = 2-zoomstate;
		float size = (1f-0.1f*zoomstate);
		// Every state except DONE draws the zooming picture. DONE draws the full picture with the
		// saved message.
		if (iGameState !=  GAME_SCREENSHOT_DONE) {
			// display current image
			batcher.draw(imageBelt.getCurrentImage(), (fSizeX-(fSizeX*size))/2, (fSizeY-(fSizeY*size))/2, fSizeX*size, fSizeY*size);
			
			if (gameStateTime <= Features.GAME_TIME_SCREENSHOT_EFFECT){
				String szText = "Preparing picture for saving...";
				float fTextWidth = Assets.fontWonkers21.getBounds(szText).width;
				Assets.fontWonkers21.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH/2) - (fTextWidth/2), Features.SCREEN_CAMERA_HEIGHT-20);
			}
			else {
				// draw info for screenshot
				String szText = "SCREENSHOT FROM COOL CARS BY CYDEREN";
				float fTextWidth = Assets.fontWonkers21.getBounds(szText).width;
				Assets.fontWonkers21.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH/2) - (fTextWidth/2), Features.SCREEN_CAMERA_HEIGHT-20);
				// Credits are drawn right-aligned 10 units from the right edge at the bottom, in
				// the smaller font.
				szText = "Author: "+car.szPicTakenByWhom+"   "+"Date: "+car.szPicTakenWhen;
				fTextWidth = Assets.fontWonkers16.getBounds(szText).width;
				Assets.fontWonkers16.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH-fTextWidth-10), 20);
			}
		}
		else {
			// display current image
			batcher.draw(imageBelt.getCurrentImage(), 0, 0, fSizeX, fSizeY);
			
			// display info and done!
			String szText = "SCREENSHOT SAVED!";
			float fTextWidth = Assets.fontWonkers21.getBounds(szText).width;
			Assets.fontWonkers21.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH/2) - (fTextWidth/2), Features.SCREEN_CAMERA_HEIGHT-20);
			szText = "Screenshot saved and added to your picture gallery!";
			fTextWidth = Assets.fontWonkers21.getBounds(szText).width;
			Assets.fontWonkers21.draw(batcher, szText, (Features.SCREEN_CAMERA_WIDTH/2) - (fTextWidth/2), Features.SCREEN_CAMERA_HEIGHT-40);
		}
		// Ads are hidden during every screenshot state.
		if ( (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && !Features.BUILD_FOR_PREMIUM)
			game.myRequestHandler.showAds(false);
	}

	@Override
	public void pause() {		
	}

	@Override
	public void resume() {
	}
		
	/**
	 * Votes are saved first, then the atlas and batch are released. After this, the regions and
	 * batcher must not be drawn.
	 */
	@Override
	public void dispose() {
		Settings.saveVotes();		
		game.manager.unload("gfx/showcars.atlas");
		batcher.dispose();
		
		// remove the cars marked for deletion (debug only)
		if (Utils.CONFIG_RUNNING_IN_DEBUG && listRemoveObjs.size() > 0){
			Log.v("ILO","ScreenShowCars-MGMT: Starting to remove cars..");
			Log.v("ILO","ScreenShowCars-MGMT: Total of "+listRemoveObjs.size()+" cars will be removed!");	
			game.myRequestHandler.toggleProgressDlgOn2();
			
			// For each marked id, the first car whose object id matches is removed from Parse and
			// from the list, and the count is decremented. String.matches treats the id as a
			// regular expression that must match the whole string.
			for (int j=0;j<listRemoveObjs.size();j++){
				String szRemoveThis = listRemoveObjs.get(j);				
				for (int i=0;i < Game.myCarDatabase.iTotalNumOfCars;i++){
					Car tmpCar = Game.myCarDatabase.cars.get(i);
					if (tmpCar.szObjectId.matches(szRemoveThis)){
						Log.w("ILO","ScreenShowCars: MGMT: deleting car.. obj-id="+tmpCar.szObjectId);
						tmpCar.removeFromParse();
						// Removing inside the index loop is followed at once by break, so the
						// shifted indices are never visited.
						Game.myCarDatabase.cars.remove(tmpCar);
						Game.myCarDatabase.iTotalNumOfCars--;
						break;
					}
				}
				// Progress is the share of ids processed so far; 4 ids give 25, 50, 75 and 100.
				Settings.iTempProgress = (int)(100.0f * (j + 1) / listRemoveObjs.size());
			}
			
			game.myRequestHandler.toggleProgressDlgOff();
			Settings.iTempProgress = 0;
		}
	}
	    
    /**
     * Captures the full backbuffer at device pixel size into a fixed file in the app's files
     * directory, then inserts that file into the system image gallery. Any exception returns the
     * screen to browsing.
     */
    public void saveCurrentScreenToFileAndAddToPhoneGallery(){
    	game.myRequestHandler.showToastSavingPicture();
    	try{
    		// The name is the same every time, so each save overwrites the previous file before it
    		// is copied into the gallery.
    		String szFilename = Game.myActivity.getFilesDir()+"/screenshot.png";
    		FileHandle file = new FileHandle(szFilename);
    		Utils.saveScreenshot(file, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());                          
    		Log.v("ILO","saveCurrentScreenToFileAndAddToPhoneGallery(): screenshot saved to file: "+szFilename);
    		
    		// Uses the Android MediaStore API to add the saved file to the gallery, with title
    		// "CoolCars" and a description.
    		MediaStore.Images.Media.insertImage(Game.myActivity.getContentResolver(), szFilename, "CoolCars" , "Screenshot from Cool Cars"); 
    		Log.d("ILO","saveCurrentScreenToFileAndAddToPhoneGallery(): file added to media library!");
    		game.myRequestHandler.showToastSavingPictureComplete();
    	} catch(Exception e) {
    		Log.e("ILO","saveCurrentScreenToFileAndAddToPhoneGallery(): exception: "+e.getMessage());
    		// A failed save goes straight back to browsing instead of showing it as saved.
    		iGameState = GAME_RUNNING;
    		gameStateTime = 0;
    		return;
    	}          
    	// After a save the state moves to DONE, and updateScreenshot returns to GAME_RUNNING.
    	iGameState = GAME_SCREENSHOT_DONE;
    	gameStateTime = 0;
    }
	
}
