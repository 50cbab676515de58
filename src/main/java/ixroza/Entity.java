/*
 * Plain mutable state for a moving figure: position, speed, jump count, pose and an airborne flag.
 */
package ixroza;

public final class Entity {
    float x;
    float y;
    float speed;
    int jumps;
    int pose = 0;
    boolean airborne = false;
}
