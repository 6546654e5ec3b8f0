/*
 * Turns touch gestures into moves of an ImageBelt while panning is enabled, and keeps a long-press
 * flag for the caller to poll. Each drag passes its horizontal delta to goFling. A fling with
 * horizontal speed of at least 10, or the end of a drag, hands over to goFlingComplete. A long
 * press sets the flag, and a tap, fling or pan clears it. Every handler returns false, so each
 * event is reported as not consumed.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

/**
 * Gesture listener to handle various touch situations
 * 						
 */

public class MyGestureListener implements GestureDetector.GestureListener  {
	/**
	 * Off until setPanning(true) is called, so gestures do not move the belt by default.
	 */
	private boolean bPanningEnabled=false;   
	private boolean bLongPressed=false; 
	private ImageBelt imageBelt;
	
	public MyGestureListener(ImageBelt imagebelt) {		
		imageBelt=imagebelt;
		bPanningEnabled=false;
		bLongPressed=false;
	}

	public void setPanning(boolean enabled)
	{
		bPanningEnabled=enabled;
	}
	
	public boolean getPanning()
	{
		return bPanningEnabled;
	}	
	
	public void setLongPressed(boolean enabled)
	{
		bLongPressed=enabled;
	}	
	
	public boolean getLongPressed()
	{
		return bLongPressed;
	}		
	
	@Override
	public boolean zoom (float originalDistance, float currentDistance)
	{
		Log.v("ILO","gestureListener - zoom: originalDistance="+originalDistance+"/currentDistance="+currentDistance);		
		
		return false;
	}	
	
	@Override
	public boolean pinch (Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer)
	{		
		return false;
	}
	
	@Override	
	public boolean fling(float velocityX, float velocityY, int button) 
	{
		Log.v("ILO","gestureListener - fling: velX="+velocityX+"/velY="+velocityY);		
		
		// Only the magnitude is checked and the signed speed is passed on: -250 completes the move
		// toward its side, while 5 is ignored here.
		if ((Math.abs(velocityX)>=10) && bPanningEnabled)
		{									
			imageBelt.goFlingComplete(velocityX);
		}
		
		bLongPressed=false;
		
		return false;
	}

	@Override	
	public boolean longPress (float x, float y) 
	{
		Log.v("ILO","gestureListener - longPress: x="+x+"/y="+y);		
		
		bLongPressed=true;
		return false;
	}

	@Override	
	public boolean pan(float x, float y, float deltaX, float deltaY) 
	{
		if (bPanningEnabled)
		{			
			imageBelt.goFling(deltaX);
		}	
		
		bLongPressed=false;
		
		return false;
	}


	@Override	
	public boolean panStop(float x, float y, int pointer, int button) 
	{
		// A drag that ends without a fast enough fling still lets the belt finish its move.
		if (bPanningEnabled)
			imageBelt.goFlingComplete(0);
		return false;
	}	
	
	@Override	
	public boolean tap (float x, float y, int count, int button) 
	{			
		bLongPressed=false;
				
		return false;
	}

	@Override	
	public boolean touchDown(float x, float y, int pointer, int button) 
	{
		return false;
	}


}
