/*
 * Concrete game that shows a splash screen on the first start-screen request and the main menu
 * after that. It loads settings and generic assets behind a progress dialog before handing off to
 * the base setup.
 */
package com.cyderen.cool.cars.android;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;

public class GameMarbellaCars extends Game implements ApplicationListener 
{

	private boolean firstTimeStartScreen = true; 	// first time visit flag
        
    private IActivityRequestHandler myRequestHandler;
	private Activity myActivity;
    
	
	public GameMarbellaCars(IActivityRequestHandler requestHandler, Activity activity)
	{
		myRequestHandler = requestHandler;
		myActivity = activity;
	}
	
    @Override
    public Screen getStartScreen () 
    {
        Screen startScreen;
        
        // The flag flips on first use, so only the first call returns the splash screen.
        if(firstTimeStartScreen)
        {
            firstTimeStartScreen = false;         	
            startScreen = new ScreenIloStartupSplash(this);
        }
        else
        	startScreen = new ScreenMainMenu(this);
        
        return startScreen;
    }
    
    @Override
    public void create () 
    {
		myRequestHandler.toggleProgressDlgOn();
		
		//Initialize values from persistent storage, use defaults if not presented 
		Settings.load(); 
		
    	Assets.loadGeneric();
        
    	myRequestHandler.toggleProgressDlgOff();
    	
    	// This must run after Settings.load, because the base setup reads the first-run flag and
    	// the stored version.
    	super.create(myRequestHandler, myActivity);
     }
}
