/*
 * Holds a position and frame number; set clamps the vertical coordinate to at most 0.8.
 */
package ixroza;

public final class Flake {
    float x;
    float y;
    int frame;

    final void set(float x, float y, int frame) {
        this.x = x;
        this.y = y;
        this.frame = frame;
        if (this.y > 0.8) {
            this.y = 0.8f;
        }
    }
}
