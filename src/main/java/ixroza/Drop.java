/*
 * Holds a position and a frame number, all three written together by set.
 */
package ixroza;

public final class Drop {
    float x;
    float y;
    int frame;

    final void set(float x, float y, int frame) {
        this.x = x;
        this.y = y;
        this.frame = frame;
    }
}
