/*
 * Static state shared across the game: the current and previous screen state codes, screen sizes,
 * a shared random generator, scroll and hit-tolerance tuning, and sound identifiers.
 */
package ixroza;

import java.util.Random;

public final class GameState {
    public static boolean soundEnabled = true;
    static int canvasWidth = 0;
    static int canvasHeight = 0;
    static float screenWidth;
    static float screenHeight;
    public static Random random = new Random();
    public static int state;
    public static int prevState;
    public static float scrollSpeed = -0.03f;
    public static float hitTolerance = 10.0f;
    public static int SOUND_MUSIC = 0;
    public static int SOUND_OVER = 1;
    public static int SOUND_JUMP = 2;
    public static int SOUND_GIFT = 3;

    public static boolean randomBoolean() {
        // Uses a fresh generator on each call rather than the shared one; the absolute remainder
        // is 1 exactly when nextInt is odd, giving true.
        Random secondary = new Random();
        int r = Math.abs(secondary.nextInt() % 2);
        return r > 0;
    }
}
