package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//Wraps a loaded car image texture and the region of it that is drawn.
//ImageBelt keeps three of these to scroll between cars.
public class Image
{
	/**
	 * Stays unset when both the file and the placeholder fail to load; the image is then marked
	 * IMAGE_BROKEN.
	 */
	private Texture textureImage; 
	private TextureRegion gfxImage;
	
	// ---- image states ----
	public final int IMAGE_HIDDEN 			=	0;
	public final int IMAGE_VISIBLE			=	1;
	public final int IMAGE_BROKEN			=	9;

	// ---- image counters ----
	private float fPosOffSetX = 0f;				//the offset from the available drawing area
	private float fPosOffSetY = 0f;				//the offset from the available drawing area
	private float fStateTime = 0f;				//time passed since this image state entered
	private int iState = IMAGE_HIDDEN;  		//init state of new image
	
	public Image(String imgname)
	{
		try
		{
			Log.d("ILO", "Image: trying to load picture: "+imgname);
			// An empty filename goes straight to the placeholder. Any failure on the absolute path
			// also ends up on the placeholder below.
			if ("".equals(imgname))
				textureImage =	Assets.loadTexture("downloading_car.jpg");	//use the common placeholder image when no car image is given
			else
				textureImage =	new Texture(Gdx.files.absolute(imgname));	//try using filepath directly
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.w("ILO", "Image: error while trying to load image using absolute path.. showing common image!");
			try
			{
				textureImage =	Assets.loadTexture("downloading_car.jpg");		//fall back to the common placeholder image
			}
			catch (Exception e2) 
			{
				e2.printStackTrace();
				Log.e("ILO", "Image: error in loading image!");
				iState = IMAGE_BROKEN;
			}
				
		}
		// The region always starts at the texture's top-left corner and spans the camera size,
		// whatever size the loaded picture has.
		gfxImage =	new TextureRegion(textureImage, 0, 0, Features.SCREEN_CAMERA_WIDTH, Features.SCREEN_CAMERA_HEIGHT);
	}
	
	/**
	 * Frees the texture. ImageBelt calls this when an image drops off either end of the belt, so
	 * it must not be drawn afterwards.
	 */
	void OnDestroy()
	{
		textureImage.dispose();
	}

	public void update(float deltaTime, float velX, float velY)
	{
		fStateTime += deltaTime;
	}
		


	public TextureRegion getImage()
	{
	  return gfxImage;
	}
	

	public void hide()
	{
		iState = IMAGE_HIDDEN;
		fStateTime = 0f;		
	}
	
	public void show()
	{
		iState = IMAGE_VISIBLE;
		fStateTime = 0f;		
	}
}
