/*
 * Shows a full-screen splash image and then hands control to the game's start screen. The
 * constructor sets up a camera centred on the screen, a sprite batch and the splash texture. When
 * ads are enabled in a non-premium build, it calls showAds(false) on the game's request handler,
 * and it makes the app catch the back key. The game calls update to advance the timer and decide
 * when to leave, and present to draw the image. Leaving plays a start sound before the screen is
 * switched.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class ScreenIloStartupSplash extends Screen
{

	/**
	 * Minimum time in seconds before a touch may skip the splash.
	 */
	public final static float ILO_SPLASH_SCREEN_DURATION = 2f;
	/**
	 * The splash closes on its own after DURATION times this value, which is 2 × 2 = 4 seconds.
	 */
	public final static float ILO_SPLASH_SCREEN_WAIT_MULTIPLIER = 2f;
	
	Texture textureSplashScreen;
	TextureRegion gfxSplashScreen;
	OrthographicCamera guiCam;
	SpriteBatch batcher;
	Vector3 touchPoint;
	Rectangle boundsBack;
	Rectangle boundsUpdateNow;
	/**
	 * Seconds shown so far, summed from clamped frame deltas in update.
	 */
	float fStateTime=0.0f;
	
	public ScreenIloStartupSplash(Game game) 
	{
		super(game);
		
		Log.v("ILO","ScreenIloStartupSplash() created..");
		 
	    guiCam = new OrthographicCamera(Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
	    guiCam.position.set(Features.SCREEN_CAMERA_WIDTH / 2, ( Features.SCREEN_CAMERA_HEIGHT ) / 2, 0);		
	    touchPoint = new Vector3();
		        
	    // create the batcher used for rendering
	    batcher = new SpriteBatch();
				
	    // load textures and create tregion objects for all graphics
	    textureSplashScreen = Assets.loadTexture("ilo/ILO_apps_splash_screen_800x480.png");
	    // The region is the 800×480 pixel image, which present stretches to the camera's width and
	    // height.
	    gfxSplashScreen = new TextureRegion(textureSplashScreen, 0, 0, 800, 480);
	    
		if (( Features.FEATURE_ENABLE_ADMOB || Features.FEATURE_ENABLE_LEADBOLT ) && (!Features.BUILD_FOR_PREMIUM ))
		{
			game.myRequestHandler.showAds(false);			
		}	    
	    //catch the back key
	    Gdx.input.setCatchBackKey(true);		
	}

	public void update(float deltaTime) 
	{
		//max deltatime to avoid possible jumps (also avoids pauses to cause problems)
		if (deltaTime>0.1f)
			deltaTime=0.1f;		
		
		fStateTime += deltaTime;
					
		// Starts at the 4 second timeout and drops to 0 when either close rule holds, so the check
		// below always passes then. A touch at 2.5 s closes the screen; a touch at 1.5 s is
		// ignored and the timer runs on.
		float fSplashScreenParsedUpdateTime = ILO_SPLASH_SCREEN_DURATION * ILO_SPLASH_SCREEN_WAIT_MULTIPLIER;
		if (  (Gdx.input.isTouched()) && (fStateTime >= ILO_SPLASH_SCREEN_DURATION) )
		{			
			//skip to next screan because of the touch
			fSplashScreenParsedUpdateTime = 0f;			
		}		
		if ( fStateTime >= ( ILO_SPLASH_SCREEN_DURATION ) * ILO_SPLASH_SCREEN_WAIT_MULTIPLIER )
		{
			//time waited.. timeout.. skip..
			fSplashScreenParsedUpdateTime = 0f;
		}
				
		if ( fStateTime  >= fSplashScreenParsedUpdateTime)
		{
				Log.v("ILO","ScreenIloStartupSplash: close splash screen; fStateTime=" + fStateTime);				
				
				Assets.playSound(Assets.sndStartCarShow);
				game.setScreen(game.getStartScreen());
		}
	}

	public void present(float deltaTime) 
	{			

		GLCommon gl = Gdx.gl;
	    gl.glClearColor(0,0, 0, 1);
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		
	    
	    guiCam.update();
        guiCam.apply(Gdx.gl10);
	    
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    batcher.setProjectionMatrix(guiCam.combined);	    
	    // The image covers the whole cleared screen, so it is drawn without alpha blending.
	    batcher.disableBlending();
	    batcher.begin();	    

	    batcher.draw(gfxSplashScreen,0f,0f, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);			
	    	    
	    batcher.end();	
		
	}

	public void resume() 
	{
		Log.v("ILO","ScreenIloStartupSplash.resume() called..");
	}

	public void pause() 
	{
		Log.v("ILO","ScreenIloStartupSplash.pause() called..");
	}
	
	public void dispose() 	
	{
		Log.v("ILO","ScreenIloStartupSplash.dispose() called..");
			        
		// disposing texture
		textureSplashScreen.dispose();
		// The texture and batcher were created by this screen, so it releases them here.
		batcher.dispose();
		
		//clear gfx from memory
		gfxSplashScreen = null;
	}	

}
