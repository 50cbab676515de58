package ixroza;

public final class Entity {
    float x;
    float y;
    float speed;
    int frame;
    int timer = 0;
    boolean active = false;
}
