/*
 * Turns pointer events into state changes and draws the scene, particles and digit strings for the
 * GameCanvas it holds. Positions use a normalized space where x runs from -1 to 1 left to right
 * and y runs from -1 to 1 bottom to top. toPixelX, toPixelY and the pixelsTo helpers convert
 * between that space and pixels using the screen size in GameState. handlePointer branches on
 * GameState.state, hit-tests buttons with isHit, keeps the result in the canvas's selection and,
 * on kind 2, acts on it by changing state or making the hero jump. gameOver moves to state 8,
 * which handlePointer then serves.
 */
package ixroza;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputHandler {
    GameCanvas game;
    /**
     * Tick counter read by drawParticles to pace frame advances and respawns; set back to 0 on a
     * second jump and when play starts from states 3 or 8.
     */
    int timer = 0;
    int animFrame = 0;
    /**
     * Cleared whenever the screen changes to state 3 or returns from states 4, 7 or 9.
     */
    int menuGroundLaid = 0;

    InputHandler(GameCanvas owner) {
        this.game = owner;
    }

    /**
     * Converts a pixel length to a normalized length; the full screen height spans 2 units, so 80
     * pixels on a 320-pixel screen gives 0.5.
     */
    static float pixelsToHeight(int pixels) {
        return pixels / GameState.screenHeight * 2.0f;
    }

    /**
     * Same conversion across the width: 60 pixels on a 240-pixel screen gives 0.5.
     */
    static float pixelsToWidth(int pixels) {
        return pixels / GameState.screenWidth * 2.0f;
    }

    /**
     * Draws the image centred on the normalized point, so callers pass the sprite's middle, not
     * its corner.
     */
    final void drawNormalized(Graphics g, Image image, float nx, float nyUp) {
        int imgX = toPixelX(nx);
        int imgY = toPixelY(nyUp);
        g.drawImage(image, imgX, imgY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Each handled branch first recomputes selection from the point, so the highlight follows the
     * pointer; only kind 2 acts on it and then clears it back to 0. State 0 is ignored, and the
     * method returns true in every case.
     */
    public final boolean handlePointer(int kind, int x, int y) {
        switch (GameState.state) {
            case 0: {
                break;
            }
            // Any state not listed below, such as 12 which starting play moves to, is handled as
            // gameplay: a home button near the top-right corner, otherwise a jump.
            default: {
                this.game.selection = 0;
                // Hit boxes use half the image size plus the tolerance in pixels; with a
                // 40-pixel-wide image and tolerance 10, a touch up to 30 pixels either side of the
                // centre counts.
                if (InputHandler.isHit(this.toPixelX(0.85f), this.toPixelY(0.85f), this.game.homeImage.getWidth() * 0.5f, this.game.homeImage.getHeight() * 0.5f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 1;
                }
                if (kind == 2) {
                    if (this.game.selection == 1) {
                        this.game.stopSounds();
                        // Sounds stop before leaving play for screen state 11.
                        GameState.state = 11;
                    }
                    this.game.selection = 0;
                }
                // At most two jumps are counted before jumps must be reset elsewhere.
                if (this.game.selection == 0 && kind == 2 && this.game.hero.jumps < 2) {
                    // Second jump: refused once speed has fallen to 0.01 or below; otherwise it
                    // sets a stronger 0.07 speed and picks a random pose from 0 to 5.
                    if (this.game.hero.jumps == 1) {
                        if (this.game.hero.speed <= 0.01f) break;
                        this.game.hero.speed = 0.07f;
                        this.game.hero.pose = GameState.random.nextInt(6);
                        this.timer = 0;
                        ++this.game.hero.jumps;
                        this.game.playSound(GameState.SOUND_JUMP);
                        break;
                    }
                    // First jump: ignored while airborne, otherwise speed becomes 0.05.
                    if (this.game.hero.airborne) break;
                    this.game.hero.speed = 0.05f;
                    ++this.game.hero.jumps;
                    this.game.playSound(GameState.SOUND_JUMP);
                }
                break;
            }
            // Three buttons stand in a column at x 0.8, their y at 0.2, -0.12 and -0.44 shifted by
            // panelOffset; they are tested only while the offset is exactly 0, so they can't be
            // pressed while the panel slides.
            case 11: {
                this.game.selection = 0;
                for (int i = 0; i < 3 && this.game.panelOffset == 0.0f; ++i) {
                    if (InputHandler.isHit(this.toPixelX(0.8f), this.toPixelY(0.2f - i * 0.32f + this.game.panelOffset), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                        this.game.selection = i + 1;
                    }
                }
                // Later tests overwrite earlier ones, so where boxes overlap the last matching
                // button wins.
                if (InputHandler.isHit(this.toPixelX(0.0f), this.toPixelY(-0.3f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 4;
                }
                if (InputHandler.isHit(this.toPixelX(0.0f), this.toPixelY(-0.6f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 5;
                }
                if (InputHandler.isHit(this.toPixelX(0.8f), this.toPixelY(-0.81f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 6;
                }
                if (kind == 2) {
                    switch (this.game.selection) {
                            case 3: {
                                this.menuGroundLaid = 0;
                                GameState.state = 3;
                                break;
                            }
                            case 4: {
                                GameState.state = 5;
                                break;
                            }
                            case 5: {
                                // States 4, 7 and 9 return to prevState through their home button,
                                // so it is saved before entering them.
                                GameState.prevState = GameState.state;
                                GameState.state = 4;
                                break;
                            }
                            // Starts the panel sliding: toward negative offsets from rest at 0 or
                            // above, back up once it has reached -2 or below; in between, a tap
                            // changes nothing.
                            case 6: {
                                if (this.game.panelOffset >= 0.0) {
                                    this.game.panelVelocity = -0.1f;
                                }
                                if (this.game.panelOffset > -2.0) break;
                                this.game.panelVelocity = 0.1f;
                                break;
                            }
                            case 1: {
                                GameState.soundEnabled = !GameState.soundEnabled;
                                break;
                            }
                            case 2: {
                                GameState.prevState = GameState.state;
                                GameState.state = 7;
                                break;
                            }
                    }
                    this.game.selection = 0;
                }
                break;
            }
            // Screen entered by gameOver: the left button goes to state 3, the right one restarts
            // play in state 12.
            case 8: {
                this.game.selection = 0;
                if (InputHandler.isHit(this.toPixelX(-0.6f), this.toPixelY(-0.5f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 1;
                }
                if (InputHandler.isHit(this.toPixelX(0.6f), this.toPixelY(-0.5f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 2;
                }
                if (kind == 2) {
                    switch (this.game.selection) {
                        case 1: {
                            this.menuGroundLaid = 0;
                            GameState.state = 3;
                            break;
                        }
                        case 2: {
                            this.timer = 0;
                            GameState.state = 12;
                            break;
                        }
                    }
                    this.game.selection = 0;
                }
                break;
            }
            // Title screen, where drawScene also shows the splash image.
            case 3: {
                this.game.selection = 0;
                if (InputHandler.isHit(this.toPixelX(0.9f), this.toPixelY(0.54f), this.game.infoImage.getWidth() * 0.4f, this.game.infoImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 2;
                }
                if (InputHandler.isHit(this.toPixelX(-0.75f), this.toPixelY(-0.4f), this.game.playImage.getWidth() * 0.4f, this.game.playImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 3;
                }
                if (InputHandler.isHit(this.toPixelX(-0.75f), this.toPixelY(-0.7f), this.game.highScoreImage.getWidth() * 0.4f, this.game.highScoreImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 4;
                }
                if (InputHandler.isHit(this.toPixelX(0.9f), this.toPixelY(0.84f), this.game.infoImage.getWidth() * 0.4f, this.game.infoImage.getHeight() * 0.4f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 5;
                }
                if (kind == 2) {
                    switch (this.game.selection) {
                        // Starting play zeroes the jump count and timer so a new run begins with
                        // both jumps available.
                        case 3: {
                            this.timer = 0;
                            this.game.hero.jumps = 0;
                            GameState.state = 12;
                            break;
                        }
                        case 4: {
                            GameState.prevState = GameState.state;
                            GameState.state = 4;
                            break;
                        }
                        case 1: {
                            this.game.resetGame();
                            break;
                        }
                        case 2: {
                            GameState.prevState = GameState.state;
                            GameState.state = 9;
                            break;
                        }
                        case 5: {
                            this.game.exitApp();
                            break;
                        }
                    }
                    this.game.selection = 0;
                }
                break;
            }
            // Shared by the three screens entered with prevState saved; the home button at the
            // lower right restores it.
            case 4: 
            case 7: 
            case 9: {
                this.game.selection = 0;
                if (InputHandler.isHit(this.toPixelX(0.9f), this.toPixelY(-0.85f), this.game.homeImage.getWidth() * 0.5f, this.game.homeImage.getHeight() * 0.5f, x, y, GameState.hitTolerance)) {
                    this.game.selection = 1;
                }
                // Events other than kind 2 only refresh the highlight.
                if (kind != 2) break;
                if (this.game.selection == 1) {
                    GameState.state = GameState.prevState;
                    this.menuGroundLaid = 0;
                }
                this.game.selection = 0;
            }
        }
        return true;
    }

    /**
     * Draws two background layers, the title in state 3, then ground tiles, in that order so later
     * layers paint over earlier ones.
     */
    final void drawScene(Graphics g) {
        // Once the hero rises above 0.8 the scene shifts down by the excess: the far layer by a
        // quarter, the middle by half, the ground fully. hero.y 1.0 gives slide -0.2, moving them
        // by -0.05, -0.1 and -0.2.
        float slide = this.game.hero.y < 0.8 ? 0.0f : 0.8f - this.game.hero.y;
        for (int i = 0; i < this.game.backgroundSprites.length; ++i) {
            // Both background layers reuse the backgroundSprites x positions.
            this.drawNormalized(g, this.game.scenery[0][0], this.game.backgroundSprites[i].x, 0.61f + slide / 4.0f);
        }
        for (int i = 0; i < this.game.backgroundSprites.length; ++i) {
            this.drawNormalized(g, this.game.scenery[0][1], this.game.backgroundSprites[i].x, -0.4f + slide / 2.0f);
        }
        if (GameState.state == 3) {
            this.drawNormalized(g, this.game.splashTitleImage, 0.0f, 0.0f);
        }
        for (int i = 0; i < this.game.groundSprites.length; ++i) {
            // Tiles at x 1.5 or beyond are skipped.
            if (!(this.game.groundSprites[i].x < 1.5f)) continue;
            this.drawNormalized(g, this.game.scenery[0][2], this.game.groundSprites[i].x, this.game.groundSprites[i].y + slide);
            // Frame 2 adds a piece at the tile's left edge, frame 1 one at its right; half the
            // tile width for a 120-pixel tile on a 240-pixel screen is 0.5 units.
            if (this.game.groundSprites[i].frame == 2) {
                this.drawNormalized(g, this.game.scenery[0][3], this.game.groundSprites[i].x - 0.5f * this.pixelsToWidth(this.game.scenery[0][2].getWidth()), this.game.groundSprites[i].y + slide);
            }
            if (this.game.groundSprites[i].frame != 1) continue;
            this.drawNormalized(g, this.game.scenery[0][4], this.game.groundSprites[i].x + 0.5f * this.pixelsToWidth(this.game.scenery[0][2].getWidth()), this.game.groundSprites[i].y + slide);
        }
    }

    /**
     * Ends a run: switches to state 8, adds frameCount to the score, and saves the score to slot 0
     * only when it beats bestScore.
     */
    final void gameOver() {
        this.game.stopSounds();
        this.game.playSound(GameState.SOUND_OVER);
        GameState.state = 8;
        this.game.score += this.game.frameCount;
        if (this.game.score > this.game.bestScore) {
            this.game.bestScore = this.game.score;
            this.game.saveScore(this.game.bestScore, 0);
        }
        for (int i = 0; i < this.game.npcSprites.length; ++i) {
            // Each npc sprite is reset at the hero's position; the remainder by 0.1 of a nextFloat
            // in [0, 1) puts the third argument in (-0.1, 0.1) with a random sign and the fourth
            // in [0, 0.1), so 0.37 becomes about 0.07.
            float sprX = GameState.randomBoolean() ? GameState.random.nextFloat() : -GameState.random.nextFloat();
            float sizeY = GameState.random.nextFloat();
            this.game.npcSprites[i].set(this.game.hero.x, this.game.hero.y, sprX % 0.1f, sizeY % 0.1f);
        }
    }

    /**
     * Advances and draws the smoke sprites, then may recycle one; a sprite is finished once its
     * frame reaches the number of smoke frames.
     */
    final void drawParticles(Graphics g) {
        for (int i = 0; i < this.game.smokeSprites.length; ++i) {
            // Finished sprites are not drawn but still drift.
            if (this.game.smokeSprites[i].frame < this.game.smokeFrames.length) {
                // Drawn a little left of and below the stored point.
                this.drawNormalized(g, this.game.smokeFrames[this.game.smokeSprites[i].frame % this.game.smokeFrames.length], this.game.smokeSprites[i].x - 0.05f, this.game.smokeSprites[i].y - 0.21f);
                // Frames advance only when timer is even; timer itself is not changed here.
                if (this.timer % 2 == 0) {
                    ++this.game.smokeSprites[i].frame;
                }
            }
            // Every sprite drifts left 0.01 and up 0.005 per call, whether drawn or not.
            this.game.smokeSprites[i].x -= 0.01f;
            this.game.smokeSprites[i].y += 0.005f;
        }
        // Every fourth tick, respawn one finished particle at the hero while it is idle
        for (int i = 0; i < this.game.smokeSprites.length && this.timer % 4 == 0 && this.game.hero.jumps == 0; ++i) {
            if (this.game.smokeSprites[i].frame < this.game.smokeFrames.length) continue;
            // Restarting at frame 0 makes the sprite visible again at the hero.
            this.game.smokeSprites[i].set(this.game.hero.x, this.game.hero.y, 0);
            return;
        }
    }

    /**
     * Draws each decimal digit left to right, spaced at 70% of the zero glyph's width, so 305
     * draws 3, 0 and 5 at startX, startX+w and startX+2w. A minus sign maps outside the digit
     * table and is skipped.
     */
    final void drawNumber(Graphics g, int value, float startX, float baselineY) {
        float glyphWidth = 0.7f * this.pixelsToWidth(this.game.fontDigits[0].getWidth());
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); ++i) {
            int idx = s.charAt(i) - '0';
            if (idx < 0 || idx >= this.game.fontDigits.length) continue;
            this.drawNormalized(g, this.game.fontDigits[idx], startX + i * glyphWidth, baselineY);
        }
    }

    /**
     * Normalized y to pixel row, flipping the axis: on a 320-pixel screen y 1 gives row 0, y 0
     * gives 160 and y -1 gives 320.
     */
    static int toPixelY(float y) {
        return (int)((1.0f - y) * GameState.screenHeight / 2.0f);
    }

    /**
     * Normalized x to pixel column: on a 240-pixel screen x -1 gives 0 and x 0.85 gives 222.
     */
    static int toPixelX(float x) {
        return (int)((x + 1.0f) * GameState.screenWidth / 2.0f);
    }

    /**
     * Box test around a centre; both distances must be within the half-size plus tolerance, edges
     * included.
     */
    static boolean isHit(float cx, float cy, float halfW, float halfH, float tx, float ty, float tolerance) {
        return Math.abs(tx - cx) <= halfW + tolerance && Math.abs(ty - cy) <= halfH + tolerance;
    }
}
