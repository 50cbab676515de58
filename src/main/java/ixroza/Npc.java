/*
 * Stores a 2D position and velocity; update advances the position by one velocity step per call.
 */
package ixroza;

public final class Npc {
    float x;
    float y;
    float vx;
    float vy;

    final void reset(float x, float y, float vx, float vy) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
    }

    final void set(float x, float y, float vx, float vy) {
        this.reset(x, y, vx, vy);
    }

    /**
     * There is no time scaling, so x=1 and vx=0.5 give x=1.5 after one call.
     */
    final void update() {
        this.x += this.vx;
        this.y += this.vy;
    }
}
