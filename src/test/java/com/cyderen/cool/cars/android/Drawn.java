/*
 * Swaps the game's static fonts for subclasses that log every string passed to draw(batch, str, x,
 * y) into one shared list. Tests then draw a frame and read what was written. install must follow
 * font loading, and frame empties the list before drawing.
 */
package com.cyderen.cool.cars.android;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import device.Device;

import java.util.ArrayList;
import java.util.List;

/** Test helper: records the text that the screens draw with the game's fonts. */
class Drawn {
    private static final List<String> text = new ArrayList<>();

    private static BitmapFont recording(BitmapFont font) {
        // The copy shares the original's glyph data and texture region, so the text looks the
        // same.
        return new BitmapFont(font.getData(), font.getRegion(), font.usesIntegerPositions()) {
            @Override
            public TextBounds draw(SpriteBatch batch, CharSequence str, float x, float y) {
                text.add(str.toString());
                return super.draw(batch, str, x, y);
            }
        };
    }

    /** Once the game has loaded its fonts. */
    static void install() {
        Assets.fontWonkers16 = recording(Assets.fontWonkers16);
        Assets.fontWonkers21 = recording(Assets.fontWonkers21);
        Assets.fontWonkers28 = recording(Assets.fontWonkers28);
        Assets.fontPurisaBlack18 = recording(Assets.fontPurisaBlack18);
        Assets.fontPurisaBlack22 = recording(Assets.fontPurisaBlack22);
    }

    /** The text of the next frame. */
    static List<String> frame(Device device) {
        text.clear();
        device.frame(Device.FRAME);
        // A copy, so later frames do not change the returned list.
        return new ArrayList<>(text);
    }
}
