/*
 * Holds the game's shared fonts and sounds as static fields and offers a texture loader and a
 * sound player that checks Settings.soundEnabled. loadGeneric fills the font and sound fields from
 * the app's internal files and must run before they are used.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class Assets {
	/**
	 * Builds a new Texture from an internal asset path on every call, so each call loads the image
	 * again and the caller owns the result and must dispose it.
	 */
	public static Texture loadTexture (String file) {
		return new Texture(Gdx.files.internal(file));
	}
	
	// fonts
	
	public static BitmapFont fontWonkers16;
	public static BitmapFont fontWonkers21;
	public static BitmapFont fontWonkers28;
	public static BitmapFont fontPurisaBlack18;
	public static BitmapFont fontPurisaBlack22;
	
	// sound	
	public static Sound sndClick;
	public static Sound sndClickBelt;
	public static Sound sndVoting;
	public static Sound sndStartCarShow;
	
	/**
	 * All loads share one try block, so the first failure skips every later load and leaves those
	 * fields null. Catching Throwable also covers Errors such as running out of memory, and the
	 * message is logged under the ILO tag.
	 */
	public static void loadGeneric()
	{
        // fonts
		try {
			// Each font pairs a .fnt glyph file with its page image; the false argument keeps
			// glyphs unflipped for libGDX's y-up coordinates.
			fontWonkers16 = new BitmapFont(Gdx.files.internal("fonts/wonkers_twl_size16.fnt"), Gdx.files.internal("fonts/wonkers_twl_size16_00.png"), false);
			fontWonkers21 = new BitmapFont(Gdx.files.internal("fonts/wonkers_twl_size21.fnt"), Gdx.files.internal("fonts/wonkers_twl_size21_00.png"), false);							
			fontWonkers28 = new BitmapFont(Gdx.files.internal("fonts/wonkers_twl_size28.fnt"), Gdx.files.internal("fonts/wonkers_twl_size28_00.png"), false);							
			
			fontPurisaBlack18 = new BitmapFont(Gdx.files.internal("fonts/purisa_twl_size18.fnt"), Gdx.files.internal("fonts/purisa_twl_size18_00.png"), false);
			fontPurisaBlack22 = new BitmapFont(Gdx.files.internal("fonts/purisa_twl_size22.fnt"), Gdx.files.internal("fonts/purisa_twl_size22_00.png"), false);
						
			// sounds
			sndClick = Gdx.audio.newSound(Gdx.files.internal("sound/click.ogg"));
			sndClickBelt = Gdx.audio.newSound(Gdx.files.internal("sound/seatbelt_click.ogg"));
			sndVoting = Gdx.audio.newSound(Gdx.files.internal("sound/car_driving_past.ogg"));				
			sndStartCarShow = Gdx.audio.newSound(Gdx.files.internal("sound/car_driving_by_long.ogg"));
		} catch (Throwable t) {
			 Log.e("ILO", "Assets.loadGeneric()/throwable error: " + t.getMessage());
		}
		
	}
	
	public static void loadGeneric2()
	{
		
	}
	
	/**
	 * Plays at full volume (1), expecting a sound already created by loadGeneric.
	 */
	public static void playSound (Sound sound) {
		if (Settings.soundEnabled) sound.play(1);
	}
	

}
