/*
 * Shows a car gallery screen: a horizontally sliding belt of car pictures, a plate with the
 * current car's data and votes, a tap-to-zoom view, navigation buttons and an optional ad overlay.
 * The constructor loads the gallery atlas, waits for the car database, builds the ImageBelt and
 * hands touch input to a gesture detector driving that belt. Each frame, update reads taps and
 * changes iGameState or moves the belt, then present draws. The draw methods also finish timed
 * animations and switch state. Both halves share iGameState and gameStateTime, and both index
 * galleryCars with the belt's current image index.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class ScreenGallery extends Screen {
	
	/**
	 * State codes for iGameState. In present, DATA_IN grows the info plate over 0.4 s into
	 * DATA_READY, and DATA_OUT shrinks it into GAME_RUNNING. The ZOOM states below do the same for
	 * the picture over 0.5 s, ending in ZOOM_READY (full screen) or DATA_READY.
	 */
	static final int GAME_READY = 0;
	static final int GAME_RUNNING = 1;
	static final int GAME_PAUSED = 2;
	static final int GAME_RUNNING_WITH_DATA_IN = 3;
	static final int GAME_RUNNING_WITH_DATA_READY = 4;
	static final int GAME_RUNNING_WITH_DATA_OUT = 5;
	
	static final int GAME_RUNNING_WITH_ZOOM_IN = 10;
	static final int GAME_RUNNING_WITH_ZOOM_READY = 11;
	static final int GAME_RUNNING_WITH_ZOOM_OUT = 12;
	
	/**
	 * Static, so every instance shares it and each new screen's constructor resets it. Both update
	 * and present read and change it.
	 */
	public static int iGameState;
	/**
	 * Seconds since the last state change or handled tap, with each frame's share capped at 0.1 s.
	 * It drives the plate and zoom animations, when panning is turned back on, and when a new ad
	 * is requested.
	 */
	float gameStateTime = 0;
	/**
	 * The gameStateTime value at which getNewAd was last called.
	 */
	float gameAdsChangeTime = 0;
	/**
	 * Set by a tap on the no-ads button. Nothing in this screen clears it, so ads stay hidden
	 * until a new screen is built.
	 */
	private boolean gameAdsDisable = false;

	OrthographicCamera guiCam;
	Vector3 touchPoint;
	SpriteBatch batcher;
	
	TextureRegion gfxBackgroundGallery;
	TextureRegion gfxGenDataPlate;
	TextureRegion gfxGenBarGreen;
	TextureRegion gfxGenBarRed;
	TextureRegion gfxGenButtonExit;
	TextureRegion gfxGenButtonX;
	TextureRegion gfxCardTopSpeed;
	TextureRegion gfxGenStar;
	TextureRegion gfxYtVideosLogo;
	TextureRegion gfxGenArrowLeft;
	TextureRegion gfxGenArrowRight;
	
	/**
	 * Touch areas in camera units, tested against unprojected touch points. Each lies where
	 * present draws the matching control.
	 */
	private Rectangle buttonBoundsQuit;
	private Rectangle buttonBoundsNext;
	private Rectangle buttonBoundsPrev;
	private Rectangle buttonBoundsAdsDisable;
	private Rectangle boundsCarPicture;
	private Rectangle buttonBoundsYoutube;
	
	/**
	 * Size of the main picture box. It is shared by the picture bounds, the belt drawing area and
	 * the starting size of the zoom.
	 */
	static final float PIC_WIDTH = 512;
	static final float PIC_HEIGHT = 300;
	
	ImageBelt imageBelt;
	
	MyGestureListener gestureListener;
	GestureDetector gestureDetector;
	
	public ScreenGallery(Game game)
	{		
		super(game);
		// The screen opens with the info plate fully shown.
		iGameState = GAME_RUNNING_WITH_DATA_READY;		

		// turn on the progress dialog
		game.myRequestHandler.toggleProgressDlgOn();
		
		// camera setup
		guiCam = new OrthographicCamera(
				Features.SCREEN_CAMERA_WIDTH,
				Features.SCREEN_CAMERA_HEIGHT
				);
		// Centring the camera makes world coordinates run from 0,0 at the bottom left to the
		// camera width and height, the same space all bounds and draw calls use.
		guiCam.position.set(
				Features.SCREEN_CAMERA_WIDTH / 2, 
				Features.SCREEN_CAMERA_HEIGHT / 2, 0);
		touchPoint = new Vector3();
		batcher = new SpriteBatch();
		
		// load graphics
		try
		{
			game.manager.load("gfx/gallery.atlas", TextureAtlas.class);
			// finishLoading blocks until the atlas is loaded, so update() below should report
			// done. If loading fails, the regions stay null.
			game.manager.finishLoading();
			
			if (game.manager.update())
			{
				TextureAtlas myTextures = game.manager.get("gfx/gallery.atlas", TextureAtlas.class);
				gfxBackgroundGallery = myTextures.findRegion("BackgroundMetalNetDarkGray");
				gfxGenDataPlate = myTextures.findRegion("PlateSteelSoft");
				gfxGenBarGreen = myTextures.findRegion("BarGreen");
				gfxGenBarRed = myTextures.findRegion("BarRed");
				gfxGenButtonExit = myTextures.findRegion("ButtonClose");
				gfxGenButtonX = myTextures.findRegion("ButtonRemove");
				gfxCardTopSpeed = myTextures.findRegion("IconTopSpeed");
				gfxGenStar = myTextures.findRegion("StarYellow");
				gfxYtVideosLogo = myTextures.findRegion("YoutubeVideos");
				gfxGenArrowLeft = myTextures.findRegion("ButtonPrev");
				gfxGenArrowRight = myTextures.findRegion("ButtonNext");
			}
			else
			{
				Gdx.app.error("ILO", "ScreenGallery: error in loading resources!");
			}
			
		}
		catch (Exception e)
		{
			Gdx.app.error("ILO", "ScreenGallery: exception in loading resources!");
			e.printStackTrace();
		}
		
		// Quit sits in the top-right 64-unit corner, next in the bottom-right and previous in the
		// bottom-left, where presentRunning draws the close and arrow images.
		buttonBoundsQuit = new Rectangle(Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);
		buttonBoundsNext = new Rectangle(Features.SCREEN_CAMERA_WIDTH - 64, 0, 64, 64);
		buttonBoundsPrev = new Rectangle(0, 0, 64, 64);
		// Spans x from W - 150 to W - 92 and y from 6 to 58. That encloses the 48x48 no-ads X
		// image drawn at x = W - 146, y = 8, with 4 units of margin on the left, 6 on the right
		// and 2 above and below.
		buttonBoundsAdsDisable = new Rectangle(Features.SCREEN_CAMERA_WIDTH - 128 - 48 + 30 - 4, 6, 58, 52);
		
		// Same box as fMainPicX/fMainPicY in presentRunning: 20 units in from the left, with its
		// top edge 128 units below the top of the screen.
		boundsCarPicture = new Rectangle(20, Features.SCREEN_CAMERA_HEIGHT - PIC_HEIGHT - 70 - 58, PIC_WIDTH, PIC_HEIGHT);
		
		// Same spot as the video logo on the DATA_READY plate: fTextX + 290 and fTextY - 350, with
		// fTextX = W - 413 and fTextY = H - 48.
		buttonBoundsYoutube = new Rectangle(Features.SCREEN_CAMERA_WIDTH - 478 + 65 + 290, Features.SCREEN_CAMERA_HEIGHT - 48 - 350, 80, 48);
				
		// instantiate belt
		// we need to check here that database is fully initialized and we have all the cars registered
		while(Game.myCarDatabase.iState < CarDatabase.STATE_DOWNLOADING)
		{
			try 
			{
				Log.v("ILO", "ScreenGallery: waiting for car database to finish initialization..");
				Thread.sleep(1000L);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		// The belt's area is one picture width plus 40, with 20 units of padding. This matches the
		// 20-unit gap presentRunning leaves between neighbouring pictures.
		imageBelt = new ImageBelt(Game.myCarDatabase.galleryCars);
		imageBelt.fDrawingAreaHeight = PIC_HEIGHT;
		imageBelt.fDrawingAreaWidth = PIC_WIDTH + 40;
		imageBelt.fDrawingAreaPaddingX = 20.0f;

		gestureListener = new MyGestureListener(imageBelt);
		// In libgdx's GestureDetector these arguments are the tap square half-size (20), the
		// tap-count interval (0.5 s), the long-press time (2 s) and the maximum fling delay (0.15
		// s). The listener moves the belt.
		gestureDetector = new GestureDetector(20, 0.5f, 2, 0.15f, gestureListener);

		Gdx.input.setInputProcessor(gestureDetector);
		// With the back key caught, libgdx stops it from closing the activity, so the app can
		// handle it.
		Gdx.input.setCatchBackKey(true);

		game.myRequestHandler.toggleScreenAlwaysOn();
		
		// turn off the progress dialog
		game.myRequestHandler.toggleProgressDlgOff();
		
		// Called last, once the belt, listener and detector are all wired up.
		imageBelt.reset(0);
	}
	
	@Override
	public void update(float deltaTime)
	{
		// Capping the step at 0.1 s keeps one long frame, such as one after the blocking load in
		// the constructor, from jumping an animation straight to its end.
		if (deltaTime > 0.1f)
		{
			deltaTime = 0.1f;
		}
		
		gameStateTime += deltaTime;
		
		// Only ZOOM_READY has its own input handler. Every other state, including the
		// mid-animation ones, goes through updateRunning.
		switch(iGameState)
		{
			case GAME_RUNNING_WITH_ZOOM_READY:
				updateZoomReady(deltaTime);
				break;
			default:
				updateRunning(deltaTime);
		}
	}
	
	/**
	 * Handles at most one tap per frame, testing targets in a fixed order where the first hit
	 * wins: quit, previous, next, no-ads, picture, video link, then the empty-area case. Any hit
	 * returns before the belt is updated for that frame.
	 */
	private void updateRunning(float deltaTime)
	{
		if (Gdx.input.justTouched())
		{
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			if (OverlapTester.pointInRectangle(buttonBoundsQuit, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClick);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_exit");
				// Returning right after setScreen keeps this frame from touching the belt of the
				// screen being left.
				game.setScreen(new ScreenMainMenu(game));
				return;
			}
			else if (OverlapTester.pointInRectangle(buttonBoundsPrev, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClickBelt);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_prev");
				imageBelt.goPrev();
				// Resetting gameStateTime restarts the 0.5 s wait before panning is turned back
				// on. It also drops gameStateTime below gameAdsChangeTime, which makes
				// presentRunning request a new ad.
				gameStateTime = 0;
				if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT) && !Features.BUILD_FOR_PREMIUM)
				{
					// Ads are hidden for this tap. presentRunning shows them again on the next
					// frame unless the user has turned them off.
					game.myRequestHandler.showAds(false);
				}
				return;
			}
			else if (OverlapTester.pointInRectangle(buttonBoundsNext, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClickBelt);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_next");
				imageBelt.goNext();
				gameStateTime = 0;
				if ((Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT) && !Features.BUILD_FOR_PREMIUM)
				{
					game.myRequestHandler.showAds(false);
				}
				return;
			}
			else if (OverlapTester.pointInRectangle(buttonBoundsAdsDisable, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClick);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_disable_ads");
				gameAdsDisable = true;
				return;
			}
			else if (iGameState != GAME_RUNNING_WITH_ZOOM_OUT &&
					OverlapTester.pointInRectangle(boundsCarPicture, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClickBelt);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/car_zoom");
				// A tap while zooming in or zoomed starts zoom-out. Otherwise it starts zoom-in; a
				// tap during zoom-out goes to the else below. gameStateTime drives the 0.5 s
				// animation.
				if (iGameState == GAME_RUNNING_WITH_ZOOM_IN || iGameState == GAME_RUNNING_WITH_ZOOM_READY)
				{					
					iGameState = GAME_RUNNING_WITH_ZOOM_OUT;
				}
				else
				{
					iGameState = GAME_RUNNING_WITH_ZOOM_IN;					
				}
								
				gameStateTime = 0;
				return;
			}
			else
			{
				// The video target only exists while the plate is fully shown and the current car
				// has a video ID, the same condition under which the logo is drawn.
				if (iGameState == GAME_RUNNING_WITH_DATA_READY)
				{
					Car tmpCar = Game.myCarDatabase.galleryCars.get(imageBelt.getCurrentImageIdx());
					if (tmpCar.szYoutubeID.length() > 0 &&
							OverlapTester.pointInRectangle(buttonBoundsYoutube, touchPoint.x, touchPoint.y))
					{
						Assets.playSound(Assets.sndClick);
						if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_youtube");
						game.myRequestHandler.showYoutubeLink(tmpCar.szYoutubeID);
						return;				
					}
				}

				// A tap elsewhere during a plate or zoom animation turns panning off, and the
				// check at the end turns it back on once gameStateTime reaches 0.5 s. In other
				// states the tap only restarts that timer.
				if (iGameState == GAME_RUNNING_WITH_DATA_IN ||
						iGameState == GAME_RUNNING_WITH_DATA_OUT ||
						iGameState == GAME_RUNNING_WITH_ZOOM_IN ||
						iGameState == GAME_RUNNING_WITH_ZOOM_OUT)
				{
					gestureListener.setPanning(false);
				}
				else
				{
					gameStateTime = 0;
				}
			}			
		}

		// The belt advances its own animation on every frame where no tap returned early.
		imageBelt.update(deltaTime);
		
		// give some time to the gesture listener...
		if (gameStateTime >= 0.5f)
		{
			gestureListener.setPanning(true);
		}

	}
	
	/**
	 * Runs while the picture fills the screen. A tap on the no-ads button only turns ads off, and
	 * any other tap starts the zoom-out. The belt is not updated in this state.
	 */
	private void updateZoomReady(float deltaTime)
	{
		if (Gdx.input.justTouched())
		{
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			
			if (OverlapTester.pointInRectangle(buttonBoundsAdsDisable, touchPoint.x, touchPoint.y))
			{
				Assets.playSound(Assets.sndClick);
				if (Features.FEATURE_ENABLE_TRACKING) game.tracker.trackPageView("/show-gallery/button_disable_ads");
				gameAdsDisable = true;
			}
			else
			{
				iGameState = GAME_RUNNING_WITH_ZOOM_OUT;
				gameStateTime = 0;
			}
		}		
	}
	
	@Override
	public void present(float deltaTime)
	{
		// Each frame clears the color buffer and draws in two batches: first the opaque background
		// with blending off, then everything else with blending on, so transparent parts of the
		// images show through.
		GLCommon gl = Gdx.gl;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		batcher.disableBlending();
		batcher.begin();
			batcher.draw(gfxBackgroundGallery, 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
		batcher.end();
		batcher.enableBlending();
		batcher.begin();
			// The draw methods also advance state. ZOOM_IN, ZOOM_OUT, DATA_IN and DATA_OUT switch
			// to their next state inside presentRunning once their time runs out.
			switch(iGameState)
			{
				case GAME_RUNNING_WITH_ZOOM_READY:
					presentZoomReady();
					break;
				default:
					presentRunning();
			}
		batcher.end();		
	}
	
	private void presentRunning()
	{
		float fSize = 0.0f;
		float fNewPosX = 0.0f;
		float fNewPosY = 0.0f;
		float fNewSizeX = 0.0f;
		float fNewSizeY = 0.0f;
		
		// One car index picks both the belt image and the data shown on the plate.
		Car car = Game.myCarDatabase.galleryCars.get(imageBelt.getCurrentImageIdx());
		
		float fMainPicX = 20;
		float fMainPicY = Features.SCREEN_CAMERA_HEIGHT - PIC_HEIGHT - 70 - 58;
		float fPaddingX = 20;
		// Outside zoom, the current picture is shifted by fOffset, with its neighbours one picture
		// width plus 20 units to either side. For example, with fOffset = -100 the current image
		// starts at x = -80 and the next at 452, so both slide left together.
		if (iGameState != GAME_RUNNING_WITH_ZOOM_IN &&
				iGameState != GAME_RUNNING_WITH_ZOOM_OUT &&
				iGameState != GAME_RUNNING_WITH_ZOOM_READY)
		{
            // going prev: the belt shows the previous image beside the current one; going next,
            // the next one
            switch(imageBelt.iState)
            {
	            case ImageBelt.STATE_GO_PREV:
	                batcher.draw(imageBelt.getCurrentImage(), fMainPicX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getPrevImage(), fMainPicX - PIC_WIDTH - fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                break;
	            case ImageBelt.STATE_GO_NEXT:
	                batcher.draw(imageBelt.getCurrentImage(), fMainPicX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getNextImage(), fMainPicX + PIC_WIDTH + fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                break;
	            case ImageBelt.STATE_GO_FLING:
	            case ImageBelt.STATE_GO_FLING_COMPLETE:
	                batcher.draw(imageBelt.getNextImage(), fMainPicX + PIC_WIDTH + fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getCurrentImage(), fMainPicX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getPrevImage(), fMainPicX - PIC_WIDTH - fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                break;
                default:
	                batcher.draw(imageBelt.getNextImage(), fMainPicX + PIC_WIDTH + fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getCurrentImage(), fMainPicX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                batcher.draw(imageBelt.getPrevImage(), fMainPicX - PIC_WIDTH - fPaddingX + imageBelt.fOffset, fMainPicY, PIC_WIDTH, PIC_HEIGHT);
	                break;
            }
		}
        else
        {
        	// fSize runs from 0 (picture in its box) to 1 (full screen). Past the end of ZOOM_IN
        	// it is clamped to 1 and the state becomes ZOOM_READY, which present then routes to
        	// presentZoomReady.
        	fSize = 1.0f;
        	if (iGameState == GAME_RUNNING_WITH_ZOOM_IN)
        	{
        		fSize = gameStateTime / 0.5f;            		
        		if (fSize > 1.0f)
        		{
        			fSize = 1.0f;
        			iGameState = GAME_RUNNING_WITH_ZOOM_READY;
        			gameStateTime = 0;
        			// Panning is turned off on reaching full screen, and updateZoomReady never
        			// turns it back on.
        			gestureListener.setPanning(false);
        		}            		
        	}
        	else if (iGameState == GAME_RUNNING_WITH_ZOOM_OUT)
        	{
        		fSize = 1.0f - gameStateTime / 0.5f;
        		if (fSize <= 0.0f)
        		{
        			fSize = 0.0f;
        			iGameState = GAME_RUNNING_WITH_DATA_READY;
        			gameStateTime = 0;
        			gestureListener.setPanning(false);
        		}
        	}
    		// Position and size are interpolated linearly between the picture box and the full
    		// screen. At fSize = 0.5, x = 20 - 10 = 10 and width = 512 + (W - 512) / 2.
    		fNewPosX = fMainPicX - fMainPicX * fSize;
    		fNewPosY = fMainPicY - fMainPicY * fSize;
    		fNewSizeX = PIC_WIDTH + (Features.SCREEN_CAMERA_WIDTH - PIC_WIDTH) * fSize;
    		fNewSizeY = PIC_HEIGHT + (Features.SCREEN_CAMERA_HEIGHT - PIC_HEIGHT) * fSize;
    		batcher.draw(imageBelt.getCurrentImage(), fNewPosX, fNewPosY, fNewSizeX, fNewSizeY); 
        }
        
		// draw buttons
		batcher.draw(gfxGenButtonExit, Features.SCREEN_CAMERA_WIDTH - 64, Features.SCREEN_CAMERA_HEIGHT - 64, 64, 64);  
		batcher.draw(gfxGenArrowLeft, 0, 0, 64, 64);  
		batcher.draw(gfxGenArrowRight, Features.SCREEN_CAMERA_WIDTH - 64, 0, 64, 64);
		// While ads are allowed, showAds(true) is sent on every frame. The no-ads button is drawn
		// only once an ad has loaded.
		if(!gameAdsDisable)
		{
			if ((Features.FEATURE_ENABLE_ADMOB ||  Features.FEATURE_ENABLE_LEADBOLT) && !Features.BUILD_FOR_PREMIUM)
			{
				game.myRequestHandler.showAds(true);
				
				if(MyAdListener.bAdLoaded)
				{
					batcher.draw(gfxGenButtonX, Features.SCREEN_CAMERA_WIDTH - 128 - 48 + 30, 8, 48, 48);
					
					Assets.fontWonkers21.draw(batcher, "No", Features.SCREEN_CAMERA_WIDTH - 128 + 8 + 30, 50);
					Assets.fontWonkers21.draw(batcher, "Ads", Features.SCREEN_CAMERA_WIDTH - 128 + 3 + 30, 30);
				}
                
                // Asks for a new ad once gameStateTime has run 2 s past the last request, and once
                // when a tap restarts gameStateTime.
                if(gameStateTime >= gameAdsChangeTime + 2 || gameStateTime < gameAdsChangeTime)
                {                               
                    game.myRequestHandler.getNewAd(gameStateTime);
                    gameAdsChangeTime = gameStateTime;
                }
			}
		}
		else
		{
			if (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT)
			{
				if(!Features.BUILD_FOR_PREMIUM)
				{
					game.myRequestHandler.showAds(false);
				}
			}
		}
		
		if (iGameState == GAME_RUNNING_WITH_DATA_IN || 
			iGameState == GAME_RUNNING_WITH_DATA_OUT || 
			iGameState == GAME_RUNNING_WITH_DATA_READY)
		{
			// The plate is anchored at the right edge, 70 units below the top, and grows leftward
			// and downward. At fSize = 0.5 (0.2 s into DATA_IN) it is 239 by 179 at x = W - 239.
			if (iGameState == GAME_RUNNING_WITH_DATA_IN)
			{
				fSize = gameStateTime / 0.4f;
				if (fSize > 1.0f)
				{
					fSize = 1.0f;
					iGameState = GAME_RUNNING_WITH_DATA_READY;
					gameStateTime = 0;
				}
				batcher.draw(gfxGenDataPlate, Features.SCREEN_CAMERA_WIDTH - 478 * fSize, Features.SCREEN_CAMERA_HEIGHT - 70 - 358 * fSize, 478 * fSize, 358 * fSize);
			}
			else if (iGameState == GAME_RUNNING_WITH_DATA_OUT)
			{
				fSize = 1.0f - gameStateTime / 0.4f;
				if (fSize <= 0.0f)
				{
					fSize = 0.0f;
					iGameState = GAME_RUNNING;
					gameStateTime = 0;
				}
				batcher.draw(gfxGenDataPlate, Features.SCREEN_CAMERA_WIDTH - 478 * fSize, Features.SCREEN_CAMERA_HEIGHT - 70 - 358 * fSize, 478 * fSize, 358 * fSize);
			}
			else if (iGameState == GAME_RUNNING_WITH_DATA_READY)
			{
				batcher.draw(gfxGenDataPlate, Features.SCREEN_CAMERA_WIDTH - 478, Features.SCREEN_CAMERA_HEIGHT - 70 - 358, 478, 358);
				
				// Text starts 65 units in from the plate's left edge, and rows step down from 48
				// units below the top of the screen.
				float fTextX = Features.SCREEN_CAMERA_WIDTH - 478 + 65;
				float fTextY = Features.SCREEN_CAMERA_HEIGHT - 48;
				int iStars = 0;
				
				float fStringLineWidth = 0.0f;
                float width = 0.0f;
                float xPos = 0.0f;
                int idx = 0;
                int i = 0;
                int line = 0;
				
				String szCar;
				if (car.isCarData())
				{
					if (!"".equals(car.szMake))
					{
						szCar = "Make: " + car.szMake;
					}
					else
					{
						szCar = "Make: Unknown";
					}
					Assets.fontPurisaBlack22.draw(batcher, szCar, fTextX, fTextY - 50);
					
					if (!"".equals(car.szModel))
					{
						szCar = "Model: " + car.szModel;
					}
					else
					{
						szCar = "Model: Unknown";
					}
					Assets.fontPurisaBlack22.draw(batcher, szCar, fTextX, fTextY - 80);
					
					if (!car.bIsUserPic)
					{
						if (car.iTopSpeed > 0)
						{
							szCar = "Top Speed: " + car.iTopSpeed + " kph";
						}
						else
						{
							szCar = "Top Speed: N/A";
						}
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 120);
						
						// draw stars
						if (car.iTopSpeed < 180) iStars = 1;
						if (car.iTopSpeed >= 180) iStars = 2;
						if (car.iTopSpeed >= 220) iStars = 3;
						if (car.iTopSpeed >= 280) iStars = 4;
						if (car.iTopSpeed >= 320) iStars = 5;
						
						// The stars start 20 units to the right of the drawn text and are spaced
						// 18 apart.
						xPos = fTextX + 20 + Assets.fontPurisaBlack18.getBounds(szCar).width;
						for (i = 0; i < iStars; i++)
						{
							batcher.draw(gfxGenStar, xPos, fTextY - 120 - 16, 16, 15);
							xPos+=18;
						}
						batcher.draw(gfxCardTopSpeed, fTextX - 32 - 10, fTextY - 120 - 28, 32, 32);
						
						if (!"".equals(car.szEngine))
						{
							szCar = "Engine: " + car.szEngine;
						}
						else
						{
							szCar = "Engine: N/A";
						}
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 145);
						
						if (car.fAccel0to100 > 0)
						{
							szCar = "Accel. 0-100 kph: " + car.fAccel0to100 + " sec";
						}	
						else
						{
							szCar = "Accel. 0-100 kph: N/A";
						}
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 170);
						
						// draw stars
						if (car.fAccel0to100 > 10.5f ) iStars = 1;
						if (car.fAccel0to100 <= 10.5f ) iStars = 2;
						if (car.fAccel0to100 <= 8.0f ) iStars = 3;
						if (car.fAccel0to100 <= 4.9f ) iStars = 4;
						if (car.fAccel0to100 <= 3.9f ) iStars = 5;			
						// An unknown time (0, shown as N/A) gets one star, as an unknown top speed does.
						if (car.fAccel0to100 <= 0 ) iStars = 1;
						xPos = fTextX + 20 +  Assets.fontPurisaBlack18.getBounds(szCar).width;
						for (i = 0; i < iStars; i++)
						{
							batcher.draw(gfxGenStar, xPos, fTextY - 170 - 16, 16, 15);
							xPos+=18;
						}
						
						if (car.iWeight > 0)
						{
							szCar = "Weight: " + car.iWeight + " kg";
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 195);
						}
						
						if (car.iMaxPower > 0)
						{
							// Horsepower is kW times 1.36, cut to an int, so 200 kW shows as 272
							// hp.
							szCar = "Max Power: " + car.iMaxPower + " kW" + " (" + (int)(car.iMaxPower * 1.36f) + " hp)";
							Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 220);
							
							// draw stars
							if (car.iMaxPower < 100) iStars = 1;
							if (car.iMaxPower >= 100) iStars = 2;
							if (car.iMaxPower >= 240) iStars = 3;
							if (car.iMaxPower >= 360) iStars = 4;
							if (car.iMaxPower >= 420) iStars = 5;
							xPos = fTextX + 10 + Assets.fontPurisaBlack18.getBounds(szCar).width;
							for (i = 0; i < iStars; i++)
							{
								batcher.draw(gfxGenStar, xPos, fTextY - 220 - 16, 16, 15);
								xPos+=18;
							}	
						}
					}
					else
					{
						String szText = "User uploaded picture.";
						Assets.fontPurisaBlack18.draw(batcher, szText, fTextX, fTextY - 150);
						
						szText = "Voting results:";
						Assets.fontPurisaBlack18.draw(batcher, szText, fTextX, fTextY - 220);
					}
					
					// draw voting results
					if (car.iLikes > 0 || car.iDislikes > 0)
					{
						int iTotalVotes = car.iLikes + car.iDislikes;		
						float fPros = (float) car.iLikes/iTotalVotes * 10.0f;
						float xBar = fTextX;
						for (i = 0; i < (int)fPros; i++)
						{
							batcher.draw(gfxGenBarGreen, xBar, (fTextY - 280), 8, 19);
							xBar += 16;
						}
						for(i = 0; i < (int)(10.0f - fPros); i++)
						{
							batcher.draw(gfxGenBarRed, xBar, (fTextY - 280), 8, 19);
							xBar += 16;
						}
						xBar += 20;
						szCar = "(" + car.iLikes + "/" + car.iDislikes + ")";					
						Assets.fontPurisaBlack18.draw(batcher, szCar, xBar, fTextY - 260);
					}
					else
					{
						szCar = "No voting data available...";
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 260);
					}
					
					// draw YouTube logo
					if (car.szYoutubeID.length() > 0)
					{
						batcher.draw(gfxYtVideosLogo, fTextX + 290, fTextY - 350, 80, 48);
					}
					
					// draw car Pic Taken By Whom and When
					szCar = "Picture By: " + car.szPicTakenByWhom;
					Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 300);
					szCar = "Picture taken: " + car.szPicTakenWhen;
					Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 330);
				}	
				else
				{
					String szCar1 = "No Data Available!";
					Assets.fontPurisaBlack22.draw(batcher, szCar1, fTextX, fTextY - 80);
					
					// draw voting results
					if (car.iLikes > 0 || car.iDislikes > 0)
					{
						int iTotalVotes = car.iLikes + car.iDislikes;		
						float fPros = (float) car.iLikes/iTotalVotes * 10.0f;
						float xBar = fTextX;
						for (i = 0; i < (int)fPros; i++)
						{
							batcher.draw(gfxGenBarGreen, xBar, (fTextY - 280), 8, 19);
							xBar += 16;
						}
						for(i = 0; i < (int)(10.0f - fPros); i++)
						{
							batcher.draw(gfxGenBarRed, xBar, (fTextY - 280), 8, 19);
							xBar += 16;
						}
						xBar += 20;
						szCar = "(" + car.iLikes + "/" + car.iDislikes + ")";					
						Assets.fontPurisaBlack18.draw(batcher, szCar, xBar, fTextY - 260);
					}
					else
					{
						szCar = "No voting data available...";
						Assets.fontPurisaBlack18.draw(batcher, szCar, fTextX, fTextY - 260);
					}
					
					// draw YouTube logo
					if (car.szYoutubeID.length() > 0)
					{
						batcher.draw(gfxYtVideosLogo, fTextX + 290, fTextY - 350, 80, 48);
					}
				}
				
				// winner info
				fTextX = fMainPicX;
				fTextY = Features.SCREEN_CAMERA_HEIGHT - 440;				
				// Centred over the picture by subtracting half the measured text width from the
				// picture's middle x (276).
				szCar = "Winner of " + car.szGalleryInfoEditionWon + " Voting!";
				Assets.fontWonkers28.draw(batcher, szCar, fMainPicX + (PIC_WIDTH / 2) - Assets.fontWonkers28.getBounds(szCar).width / 2, Features.SCREEN_CAMERA_HEIGHT - 70 - 20);
				
                line = 0;
                String[] szLines = new String[10];
                // The wrap width is the screen width minus 60 units.
                float fWrapWidth = Features.SCREEN_CAMERA_WIDTH - 2 * fMainPicX - 20;
                
                szCar = car.szGalleryInfoDescription;
                width = Assets.fontWonkers21.getBounds(szCar).width;
                fStringLineWidth = fWrapWidth;
                idx = 0;
                line = 0;
                // The sentinel word marks the end, so the loop stops before measuring past the
                // last real word.
                szCar = szCar + " __EOD__";
                String[] szWords = szCar.split(" ");
                
                // word-wrap the description into at most 10 lines
                szLines[line] = "";
                while (szWords[idx].length() > 0)
                {
                    if (line >= 10)
                    {
                        break;
                    }
                    szLines[line] = szLines[line] + szWords[idx] + " ";
                    idx++;
                    if (szWords[idx].compareToIgnoreCase("__EOD__") == 0)
                    {
                        break;
                    }
                    // The width is measured with the next word included. If it would reach
                    // fWrapWidth, that word starts a new line. Text past the tenth line is
                    // dropped.
                    width = Assets.fontWonkers21.getBounds(szLines[line] + szWords[idx]).width;
                    if (width >= fStringLineWidth)
                    {
                        if (line + 1 >= szLines.length)
                        {
                            break;
                        }
                        line++;
                        szLines[line] = "";
                    }
                }
                
                // Lines are drawn 20 units apart, going down from H - 440, left-aligned with the
                // picture.
                for (i = 0; i <= line; i++)
                {
                    Assets.fontWonkers21.draw(batcher, szLines[i], fTextX, fTextY - (i * 20));
                }
			}
		}
		
		// draw current position
	    String szO = "O";
	    String szo = "o";
	    // Draws one mark per belt image, an "O" for the current one and an "o" for the rest,
	    // centred over the picture at H - 50. With 5 images and fWidth = 15, the row starts at 276
	    // - 37.5 = 238.5.
	    float fWidth = Assets.fontWonkers21.getBounds(szO).width + 3;
	    for (int i = 0; i < (imageBelt.getLastImageIdx() + 1); i++)
	    {
	        Assets.fontWonkers21.draw(batcher, (i == imageBelt.getCurrentImageIdx() ? szO : szo), fMainPicX + (PIC_WIDTH / 2) - ((imageBelt.getLastImageIdx() + 1) * fWidth) / 2 + (i * fWidth), Features.SCREEN_CAMERA_HEIGHT - 50);
	    }       
	}
	
	/**
	 * Draws the current belt image over the whole screen with only the ad overlay on top; no
	 * buttons, plate or position marks are drawn. gameStateTime keeps growing in update, so the 2
	 * s ad refresh still runs.
	 */
	private void presentZoomReady()
	{
		batcher.draw(imageBelt.getCurrentImage(), 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);		
		if(!gameAdsDisable)
		{
			if ((Features.FEATURE_ENABLE_ADMOB ||  Features.FEATURE_ENABLE_LEADBOLT) && !Features.BUILD_FOR_PREMIUM)
			{
				game.myRequestHandler.showAds(true);
				
				if(MyAdListener.bAdLoaded)
				{
					batcher.draw(gfxGenButtonX, Features.SCREEN_CAMERA_WIDTH - 128 - 48 + 30, 8, 48, 48);
					
					Assets.fontWonkers21.draw(batcher, "No", Features.SCREEN_CAMERA_WIDTH - 128 + 8 + 30, 50);
					Assets.fontWonkers21.draw(batcher, "Ads", Features.SCREEN_CAMERA_WIDTH - 128 + 3 + 30, 30);
				}
                
                if(gameStateTime >= gameAdsChangeTime + 2 || gameStateTime < gameAdsChangeTime)
                {                              
                    game.myRequestHandler.getNewAd(gameStateTime);
                    gameAdsChangeTime = gameStateTime;
                }
			}
		}
		else
		{
			if (Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT)
			{
				if(!Features.BUILD_FOR_PREMIUM)
				{
					game.myRequestHandler.showAds(false);
				}
			}
		}
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
		
	}

	@Override
	public void dispose()
	{
		// Unloading the atlas frees the textures behind every gfx region, so this screen must not
		// draw after dispose.
		game.manager.unload("gfx/gallery.atlas");
		batcher.dispose();
	}
}
