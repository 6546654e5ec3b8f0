package com.cyderen.cool.cars.android;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;
import java.util.Random;

/**
 * Class description
 * This class is used to display and manage a belt of images and scroll between them.
 * There are 3 loaded images that are scrolled so user actually only sees 1 image.
 * Most important operation here is the update() box which runs the image scrolling part.
 */
public class ImageBelt {

	public static final float IMAGE_MIN_CHANGE_SPEED = 		256f;				// the minimum pix/second change speed of the default gameplay
	public static final float IMAGE_MAX_CHANGE_SPEED = 		1538f;				// the maximum pix/second change speed of the default gameplay
	public static final float IMAGE_DEFAULT_CHANGE_SPEED = 	1024f;				// the default pix/second change speed of the default gameplay
	
	// ---- image belt direction change related constants ----
	public static final int	STATE_READY = 0;								// ready state...
	public static final int	STATE_GO_NEXT = 1;								// moving to the next image
	public static final int	STATE_GO_PREV = -1;								// moving to the previous image
	public static final int	STATE_GO_FLING = 11;							// this state means that while we are receiving the fling command
	public static final int	STATE_GO_FLING_COMPLETE = 22;					// this state implements the default motion to direction fast motion.
	public float fDrawingAreaHeight = Features.SCREEN_CAMERA_HEIGHT;		// Height of the drawing area
	public float fDrawingAreaWidth =  Features.SCREEN_CAMERA_WIDTH;			// Width of the drawing area
	public float fDrawingAreaPaddingX = 0f;									// A padding to config the visible area of the image here
		
	private Image imagePrev;	// the previous image obj that is dealt
	private Image imageCurrent;	// the current image obj that is dealt
	private Image imageNext;	// the next image obj that is dealt
	private int iCurrentImageIdx = 0; 	// this defines the image going to be rendered...
	private List<Car> carData; // list of the car objects that are the data model of this belt
		
	/**
	 * The belt wraps at this index. It is fixed when the belt is built, so later changes to the
	 * list size are not seen.
	 */
	private final int iLastImageIdx;
	Random rand = new Random();
	float fStateTime = 0f;
	public int iState = STATE_READY;  			//init state of the belt
	public float fOffset = 0f;   				// x offset where the image belt is
	public float fDirection = 0f;   			// where the motion is drawn
	private float fImageChangeSpeed = IMAGE_DEFAULT_CHANGE_SPEED;   	// current pix/second change speed of the belt
	

	public ImageBelt()
	{
		super();
		carData = Game.myCarDatabase.cars;
		iLastImageIdx = carData.size() - 1;
		iCurrentImageIdx = 0;
		imageCurrent = new Image(carData.get(iCurrentImageIdx).szImgFilename);
		// Neighbours wrap around: at index 0 the previous image is the last car. With one car all
		// three images load the same file, and an empty list throws here.
		imagePrev = new Image(carData.get(((iCurrentImageIdx - 1) < 0 ? iLastImageIdx : (iCurrentImageIdx - 1) )).szImgFilename);
		imageNext = new Image(carData.get(((iCurrentImageIdx + 1) > iLastImageIdx ? 0 : (iCurrentImageIdx + 1) )).szImgFilename);
	}

	public ImageBelt(List<Car> pCars)
	{
		super();
		carData = pCars;
		iLastImageIdx = carData.size() - 1;
		iCurrentImageIdx = 0;
		imageCurrent = new Image(carData.get(iCurrentImageIdx).szImgFilename);
		imagePrev = new Image(carData.get(((iCurrentImageIdx - 1) < 0 ? iLastImageIdx : (iCurrentImageIdx - 1) )).szImgFilename);
		imageNext = new Image(carData.get(((iCurrentImageIdx + 1) > iLastImageIdx ? 0 : (iCurrentImageIdx + 1) )).szImgFilename);
	}
	
	public void update(float deltaTime)
	{
		float fImageChangeIncr = 0f;
		
		fStateTime += deltaTime;
		if (iState == STATE_READY || iState == STATE_GO_FLING){
			//no belt movement needed in these states
		}
		else{
				// Peaks at 1 halfway across and drops back to 0 at both ends. With a width of 720
				// and no padding, offsets of 180 and 540 both give 0.5.
				fImageChangeIncr = Math.abs(fOffset) / ((fDrawingAreaWidth - fDrawingAreaPaddingX) / 2); 	//get increment value as percentage of columns width 
				if (fImageChangeIncr > 1)
					fImageChangeIncr = 2 - fImageChangeIncr;
				// At default speed this runs from about 341 px/s at the ends to about 1365 px/s in
				// the middle. The speed/3 term keeps the belt moving from offset 0.
				fOffset += (fDirection * deltaTime * (fImageChangeSpeed / 3 + fImageChangeSpeed * fImageChangeIncr));  //faster in the middle of the move, slower near its ends

			// A full width of travel switches image. Only a fling that has swung back within 10 px
			// of centre stops without switching. The 10 px check must skip next/prev, which start
			// at 0 and would stop at once.
			if (Math.abs(fOffset) >= (fDrawingAreaWidth - fDrawingAreaPaddingX) || (Math.abs(fOffset) <= 10 && (iState != STATE_GO_NEXT && iState != STATE_GO_PREV))) {
				if (Math.abs(fOffset) >= (fDrawingAreaWidth - fDrawingAreaPaddingX)) {
					// A positive direction moves to the previous car. Images shift by one so that
					// only one new texture is loaded per switch.
					if (fDirection > 0) {
						imageNext.OnDestroy();
						imageNext = imageCurrent;
						imageCurrent = imagePrev;
						if (iCurrentImageIdx > 0)
							iCurrentImageIdx--;
						else
							iCurrentImageIdx = iLastImageIdx;
						imagePrev = new Image(carData.get(((iCurrentImageIdx - 1) < 0 ? iLastImageIdx : (iCurrentImageIdx - 1))).szImgFilename);
					} else {
						// A negative direction moves to the next car, mirroring the branch above.
						imagePrev.OnDestroy();
						imagePrev = imageCurrent;
						imageCurrent = imageNext;
						if (iCurrentImageIdx < iLastImageIdx)
							iCurrentImageIdx++;
						else
							iCurrentImageIdx = 0;
						imageNext = new Image(carData.get(((iCurrentImageIdx + 1) > iLastImageIdx ? 0 : (iCurrentImageIdx + 1))).szImgFilename);
					}
				}
				//set image belt to init state
				iState = STATE_READY;
				fStateTime 	= 0f;
				fOffset 	= 0f;      			// back to no offset
				fDirection 	= 0f;               // no direction.. don't scroll...
				fImageChangeSpeed = IMAGE_DEFAULT_CHANGE_SPEED;   	// back to the default change speed
			}
		}
	}

	public TextureRegion getCurrentImage() {
		return imageCurrent.getImage();
	}
	public TextureRegion getPrevImage() {
		return imagePrev.getImage();
	}
	public TextureRegion getNextImage() {
		return imageNext.getImage();
	}
	
	public int getCurrentImageIdx() {
		return iCurrentImageIdx;
	}

	public int getLastImageIdx() {
		return iLastImageIdx;
	}
	
	/////////////////////////////////////   IMAGE BELT CONTROL PART
	// this is the starter part of controlling the image belt movement FLAT directions, from the running engine...
	
	/**
	 * Go next command changes the belt direction to move to next image with the default speed
	 */
	public void goNext()
	{
		// A new move only starts from rest. While moving, a repeat only counts in the same state.
		if(fDirection == 0){
			iState = STATE_GO_NEXT;  
			fStateTime 	= 0f;
			fOffset 	= 0;      			// start from no offset
			fDirection 	= -1;               // scroll towards the next image
			fImageChangeSpeed = IMAGE_DEFAULT_CHANGE_SPEED;   	// default change speed
		}else{
			//a repeated command pushes the belt further, up to one full image width
			if(iState == STATE_GO_NEXT) {
				// Each repeat adds a quarter of the speed, 256 px at default. It is capped at a
				// full width, so the next update completes the switch.
				fOffset += fDirection * fImageChangeSpeed / 4;
				if (Math.abs(fOffset) > fDrawingAreaWidth)
					fOffset = fDirection * fDrawingAreaWidth;
			}
		}
	}

	/**
	 * Go prev command changes the belt direction to move to prev image with the default speed
	 */
	public void goPrev()
	{
		if(fDirection == 0){
			iState = STATE_GO_PREV;  
			fStateTime 	= 0f;
			fOffset 	= 0;      			// start from no offset
			fDirection 	= 1;               // scroll towards the previous image
			fImageChangeSpeed = IMAGE_DEFAULT_CHANGE_SPEED;   	// default change speed
		}else{
			//a repeated command pushes the belt further, up to one full image width
			if(iState == STATE_GO_PREV) {
				fOffset += fDirection * fImageChangeSpeed / 4;
				if (Math.abs(fOffset) > fDrawingAreaWidth)
					fOffset = fDirection * fDrawingAreaWidth;
			}
		}
	}
	
	/**
	 * Go fling command moves the belt by the given offset while the user is still flinging;
	 * the first call also sets the direction from the sign of the offset.
	 */
	public void goFling(float offsetIncrement)
	{
		// The first call picks the direction from the sign, and zero counts as negative. While in
		// this state update() leaves the offset where the fling puts it.
		if(fDirection == 0){
			iState = STATE_GO_FLING;  
			fStateTime 	= 0f;
			if(offsetIncrement > 0)
				fDirection 	= 1;               // positive direction
			else
				fDirection 	= -1;               // negative direction
			
			fOffset 	+= offsetIncrement;
		}else{
			fOffset += offsetIncrement;
		}
	}

	/**
	 * Go fling complete command finishes a fling and lets the belt scroll on in the fling direction,
	 * with the speed clamped between the min and max change speed
	 */
	public void goFlingComplete(float vel)
	{
		// Zero velocity ends a drag in the direction it set, at the minimum speed, and otherwise
		// leaves the state as it was. The speed is clamped, so 3000 becomes 1538 and 100 becomes
		// 256.
		if (vel != 0 || iState == STATE_GO_FLING){
			iState = STATE_GO_FLING_COMPLETE; 
			if (vel > 0)
				fDirection 	= 1;               
			else if (vel < 0)
				fDirection 	= -1;               
			
			if(Math.abs(vel) > IMAGE_MAX_CHANGE_SPEED){
				fImageChangeSpeed = IMAGE_MAX_CHANGE_SPEED;
			}else if (Math.abs(vel) < IMAGE_MIN_CHANGE_SPEED){
				fImageChangeSpeed = IMAGE_MIN_CHANGE_SPEED;
			}else{
				fImageChangeSpeed = Math.abs(vel);
			}
		}	
	}
	
	/**
	 * Jumps to the given car index (ignored when 0 or not below the last index)
	 * and puts the belt back to its ready state.
	 */
	public void reset(int seedCarIdx)	
	{
		if(seedCarIdx != 0 && seedCarIdx < iLastImageIdx){
			OnDestroy();
			iCurrentImageIdx = seedCarIdx;
			imageCurrent = new Image(carData.get(iCurrentImageIdx).szImgFilename);
			imagePrev = new Image(carData.get(((iCurrentImageIdx - 1) < 0 ? iLastImageIdx : (iCurrentImageIdx - 1) )).szImgFilename);
			imageNext = new Image(carData.get(((iCurrentImageIdx + 1) > iLastImageIdx ? 0 : (iCurrentImageIdx + 1) )).szImgFilename);
		}
		goFlingComplete(IMAGE_MAX_CHANGE_SPEED);
		//set image belt to init state
		iState = STATE_READY;
		//clear all other vars..
		fStateTime 	= 0f;
		fOffset 	= 0f;      			// back to no offset
		fDirection 	= 0f;               // no direction.. don't scroll...
		fImageChangeSpeed = IMAGE_DEFAULT_CHANGE_SPEED;   	// back to the default change speed
	}
	
	void OnDestroy()
	{
		// ---- dispose all images ----
		imagePrev.OnDestroy();
		// All three textures are freed, so the belt must not be updated or drawn after this.
		imageCurrent.OnDestroy();
		imageNext.OnDestroy();
	}


}
