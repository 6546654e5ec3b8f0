package com.cyderen.cool.cars.android;

/**
 * Base class for all "scenes" of the game
 *   				
 */
public abstract class Screen {

	/**
	 * Set once by the constructor; subclasses call update and present each frame with the elapsed
	 * time.
	 */
	Game game;
	
	public Screen(Game game)
	{
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);
	
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void dispose();
}
