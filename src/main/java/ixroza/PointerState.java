/*
 * Holds position, velocity, life and a star counter; construction starts the position at -100,
 * -100 with zero velocity.
 */
package ixroza;

public final class PointerState {
    float x;
    float y;
    float vx;
    float vy;
    float life;
    int star = 0;

    public PointerState() {
        this.x = -100.0f;
        this.y = -100.0f;
        this.vx = 0.0f;
        this.vy = 0.0f;
    }
}
