/*
 * Mutable particle position plus a frame counter that set resets to zero.
 */
package ixroza;

public final class Particle {
    float x;
    float y;
    int frame;

    final void set(float x, float y, int delay) {
        this.x = x;
        this.y = y;
        this.frame = 0;
    }
}
