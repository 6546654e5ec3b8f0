/*
 * Tests whether a point lies inside an axis-aligned libGDX Rectangle, with the border counted as
 * inside.
 */
package com.cyderen.cool.cars.android;

import com.badlogic.gdx.math.Rectangle;

public class OverlapTester 
{
	/**
	 * True when the point lies inside the rectangle or on its edge.
	 */
	public static boolean pointInRectangle(Rectangle r, float x, float y)
	{
		return r.x <= x && r.x + r.width >= x && r.y <= y && r.y + r.height >= y;
	}
}
