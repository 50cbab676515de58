/*
 * Runs a side-scrolling platform game on a MIDP canvas. The constructor loads and slices every
 * image and sound, builds fixed pools of sprites and particles, and lays out the first run. `run`
 * requests a repaint every 25 ms, and each `paint` both draws the screen and advances the
 * simulation for the current `GameState.state`, so game speed follows the repaint rate. Key events
 * from `keyPressed` and pointer events forwarded to `InputHandler` change `GameState.state`,
 * `GameState.prevState` and `selection`, which the next `paint` reads. Positions are floats that
 * the code treats as on screen roughly between -1 and 1, converted to pixels by `InputHandler`.
 */
package ixroza;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Holds every game asset, sprite pool and score. The static `instance` points at the most recently
 * constructed canvas, and `keyPressed` uses it interchangeably with `this`.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private MIDlet midlet;
    /**
     * Indexed by the `GameState.SOUND_*` constants: music, gift, jump and game over.
     */
    private Player[] players;
    /**
     * Draws in normalized coordinates, converts sizes between pixels and world units, forwards
     * pointer events and owns the frame counters `timer` and `animFrame`.
     */
    private InputHandler renderer = null;
    private ScoreStore records;
    private static GameCanvas instance;
    /**
     * One-based index of the highlighted entry; what each value means depends on
     * `GameState.state`.
     */
    int selection = 0;
    /**
     * Row 0 holds cloud, back layer, ground tile and the left and right snow joints; column 2, the
     * ground tile, sizes all platform and gift geometry.
     */
    Image[][] scenery;
    Image[] runFrames;
    Image[] flyFrames;
    Image[] handFrames;
    /**
     * Twelve gift pictures picked by a gift sprite's `frame`; a frame of 12 or more means the gift
     * is not drawn or collectable.
     */
    Image[] giftImages;
    /**
     * Only row 0 is filled here, with the effect image in four rotations that `paint` cycles by
     * `timer % 4`.
     */
    Image[][] effectImages;
    Image[] chaImages;
    Image[] smokeFrames;
    /**
     * Digits 0 to 9 cut from one strip.
     */
    Image[] fontDigits;
    /**
     * Index 0 is the sound-off picture and index 1 the sound-on picture.
     */
    Image[] soundIcons;
    Image logo;
    Image[] roundImages;
    Image aboutImage;
    Image continueImage;
    Image controlBackground;
    Image gameOverImage;
    Image retryImage;
    Image scoreImage;
    Image highScoreTitleImage;
    Image selectImage;
    Image helpImage;
    Image highScoreImage;
    Image homeImage;
    Image settingImage;
    Image playImage;
    Image selectionSmallImage;
    Image splashImage;
    Image splashTitleImage;
    Image[] starImages;
    Image infoImage;
    Image helpTextImage;
    Image exitImage;
    Image pauseImage;
    /**
     * Three cloud positions; both `x` and `y` scroll left, `y` at twice the rate of `x`.
     */
    Point2[] backgroundSprites;
    /**
     * Twenty ground tiles reused in a loop; `frame` 2 marks the first tile of a platform, 1 the
     * last and 0 the others.
     */
    Particle[] groundSprites;
    /**
     * Three gifts reused in a loop; each leaves on the left and is placed 1.5 units after the gift
     * before it.
     */
    Flake[] giftSprites;
    Entity hero;
    /**
     * Drawn and updated only on the game-over and pause screens.
     */
    Npc[] npcSprites;
    Drop[] smokeSprites;
    /**
     * Pool of 200 star particles; a particle counts as free when it lies outside -1.1 to 1.1 on
     * either axis.
     */
    PointerState[] particles;
    /**
     * Once a burst has been spawned this stays true, and `paint` then walks the whole particle
     * pool every frame.
     */
    boolean particlesActive;
    /**
     * Tiles still to place in the current platform; when it equals `spawnInterval`, the next tile
     * placed starts a new platform.
     */
    int spawnCountdown;
    int spawnInterval;
    int tickCount;
    /**
     * Counts gift recycles across runs; `resetGame` does not clear it.
     */
    int respawnCount;
    int score = 0;
    int bestScore = 0;
    int frameCount = 0;
    /**
     * Height of the platform now being laid; each recycled tile takes it. It carries over between
     * runs, because `resetGame` changes it only after placing the first tile.
     */
    float groundHeight = -0.4F;
    /**
     * Vertical offset of the sliding settings panel, clamped to -2..0 while paused;
     * `panelVelocity` is added to it once per pause frame.
     */
    float panelOffset;
    float panelVelocity;
    /**
     * Off-screen image at the canvas size, created on the first `paint`; all drawing goes here
     * first and is copied to the screen in one call.
     */
    private Image buffer;

    /**
     * Called by the platform when the canvas leaves the screen. A pause here keeps music from
     * resuming on the next frame, because `resumeSound` runs only in state 5.
     */
    protected final void hideNotify() {
        // leaving the running game opens the pause menu
        if (GameState.state == 5) {
            GameState.state = 11;
            this.stopSounds();
        }

    }

    /**
     * Nothing resumes on return, so the player stays in the pause menu until choosing continue.
     */
    protected final void showNotify() {
    }

    /**
     * The order of steps matters: the screen size is read after switching to full screen, and
     * `renderer` and `records` are created before `loadImages`, which calls `resetGame` (using
     * `renderer`) and reads the best score. Any exception is swallowed, and the state becomes 0
     * (splash) only if every step returns without throwing.
     */
    public GameCanvas(MIDlet m) {
        this.midlet = m;
        instance = this;
        this.setFullScreenMode(true);
        GameState.canvasWidth = this.getWidth();
        GameState.canvasHeight = this.getHeight();
        // Screen size is simply the canvas size here; both pairs live in `GameState` for other
        // classes to read.
        GameState.screenWidth = GameState.canvasWidth;
        GameState.screenHeight = GameState.canvasHeight;

        try {
            this.renderer = new InputHandler(this);
            this.records = new ScoreStore();
            loadImages();
            this.loadSounds();
            GameState.state = 0;

        } catch (Exception e) {
        }

    }

    /**
     * Everything runs in one try block, so the first exception skips all later loading and leaves
     * those fields null. `loadImage` returns null instead of throwing, so a missing file surfaces
     * as a failure at the first use of that image, for example `getWidth`.
     */
    private void loadImages() {
        try {
            // Ten stars share the alpha mask of `star.png`, each filled with one random colour:
            // red 0 to 254, green 0 to 199, blue 0 to 254.
            this.starImages = new Image[10];
            this.starImages[0] = loadImage("star.png");

            for(int i = 0; i < this.starImages.length; ++i) {
                int red = GameState.random.nextInt(255);
                int green = GameState.random.nextInt(200);
                int blue = GameState.random.nextInt(255);
                // From the second pass on, slot 0 already holds the tinted copy, but only its
                // alpha is used, and the tint keeps alpha, so every star gets the original mask.
                Image originalImage = this.starImages[0];
                int[] pixels = new int[originalImage.getWidth() * originalImage.getHeight()];
                originalImage.getRGB(pixels, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(), originalImage.getHeight());

                for(int j = 0; j < pixels.length; ++j) {
                    // The arithmetic shift keeps the alpha byte and clears the colour bytes; for
                    // example, 0x80FF0000 becomes 0x80000000. Because the colour part is below
                    // 2^24, adding it has the same effect as OR-ing it in.
                    int alfa = pixels[j] >> 24 << 24;
                    pixels[j] = alfa + (red << 16) + (green << 8) + blue;
                }

                this.starImages[i] = Image.createRGBImage(pixels, originalImage.getWidth(), originalImage.getHeight(), true);
            }

            this.splashImage = loadImage("splash.jpg");
            this.splashTitleImage = loadImage("splashtitle.png");
            this.aboutImage = loadImage("about2.png");
            this.continueImage = loadImage("continue.png");
            this.controlBackground = loadImage("controlbg.png");

            // nearest-neighbour shrink of the control panel to 64% of its width and 80% of its height
            Image source = this.controlBackground;
            // The nearest-neighbour shrink walks the source with integer steps plus error terms,
            // so the arithmetic uses integers only.
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            int dstWidth = (int) ((double) 0.64F * srcWidth);
            int dstHeight = (int) ((double) 0.8F * srcHeight);
            int[] srcPixels = new int[srcHeight * srcWidth];
            source.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
            int[] dstPixels = new int[dstWidth * dstHeight];
            // After one output row, `src` already sits at the start of the next source row, so
            // only the extra whole rows are skipped. Example: height 50 to 40 gives 50 / 40 = 1
            // and a skip of 0, with remainder 10 adding one more row every fourth output row, 50
            // rows in all.
            int rowSkip = srcHeight / dstHeight * srcWidth - srcWidth;
            int rowRemainder = srcHeight % dstHeight;
            // Example: width 100 to 64 gives step 1 and remainder 36. The error wraps 36 times
            // over 64 pixels, so each row consumes exactly 64 + 36 = 100 source pixels.
            int colStep = srcWidth / dstWidth;
            int colRemainder = srcWidth % dstWidth;
            int dst = 0;
            int src = 0;
            int rowError = 0;
            for (int y = dstHeight; y > 0; y--) {
                int colError = 0;
                for (int x = dstWidth; x > 0; x--) {
                    dstPixels[dst++] = srcPixels[src];
                    src += colStep;
                    if ((colError += colRemainder) >= dstWidth) {
                        colError -= dstWidth;
                        src++;
                    }
                }
                src += rowSkip;
                if ((rowError += rowRemainder) >= dstHeight) {
                    rowError -= dstHeight;
                    src += srcWidth;
                }
            }
            // The scaled copy replaces the loaded panel, keeping alpha; the pause-menu clip
            // rectangle uses these scaled dimensions.
            this.controlBackground = Image.createRGBImage(dstPixels, dstWidth, dstHeight, true);

            this.gameOverImage = loadImage("game_over.png");
            this.helpImage = loadImage("help.png");
            this.highScoreImage = loadImage("highscore.png");
            this.homeImage = loadImage("home.png");
            this.infoImage = loadImage("info.png");
            this.helpTextImage = loadImage("helptxt.jpg");
            this.playImage = loadImage("play.png");
            this.retryImage = loadImage("retry.png");
            this.scoreImage = loadImage("score.png");
            this.highScoreTitleImage = loadImage("high_score.png");
            this.selectImage = loadImage("select.png");
            this.selectionSmallImage = loadImage("selection_small.png");
            this.settingImage = loadImage("setting.png");
            this.exitImage = loadImage("exit.png");
            this.pauseImage = loadImage("pause.png");
            this.soundIcons = new Image[2];
            this.soundIcons[0] = loadImage("sound_off.png");
            this.soundIcons[1] = loadImage("sound_on.png");
            this.logo = loadImage("logo.png");
            this.scenery = new Image[1][5];
            this.scenery[0][0] = loadImage("cloud.png");
            this.scenery[0][1] = loadImage("back_bg.png");
            this.scenery[0][2] = loadImage("ground_tyle.png");
            this.scenery[0][3] = loadImage("jointsnow_L.png");
            this.scenery[0][4] = loadImage("jointsnow_R.png");
            // The four rotations 0, 90, 180 and 270 degrees, reused for the round and effect
            // images.
            int[] transforms = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
            this.roundImages = new Image[4];
            this.roundImages[0] = loadImage("raound.png");

            for(int i = 0; i < 4; ++i) {
                // Slot 0 is read before it is overwritten in the first pass, and TRANS_NONE yields
                // an unrotated copy, so the source is intact for the other rotations.
                this.roundImages[i] = loadTransformedImage(this.roundImages[0], transforms[i]);
            }

            Image imgRun = loadImage("run.png");
            this.runFrames = new Image[7];

            // The strips are cut into equal frames by integer division; for example, a 352-pixel
            // strip gives seven frames of 50 pixels, and the last 2 pixels are never used.
            for(int i = 0; i < this.runFrames.length; ++i) {
                this.runFrames[i] = Image.createImage(imgRun, i * (imgRun.getWidth() / this.runFrames.length), 0, imgRun.getWidth() / this.runFrames.length, imgRun.getHeight(), 0);
            }

            Image imgFly = loadImage("fly.png");
            this.flyFrames = new Image[2];

            for(int i = 0; i < this.flyFrames.length; ++i) {
                this.flyFrames[i] = Image.createImage(imgFly, i * (imgFly.getWidth() / this.flyFrames.length), 0, imgFly.getWidth() / this.flyFrames.length, imgFly.getHeight(), 0);
            }

            Image imgHand = loadImage("hand_free.png");
            this.handFrames = new Image[2];

            for(int i = 0; i < this.handFrames.length; ++i) {
                this.handFrames[i] = Image.createImage(imgHand, i * (imgHand.getWidth() / this.handFrames.length), 0, imgHand.getWidth() / this.handFrames.length, imgHand.getHeight(), 0);
            }

            Image imgSmoke = loadImage("smoke.png");
            this.smokeFrames = new Image[10];
            // `i` walks the source slices left to right while `frame` walks the array from 9 down
            // to 0.
            int i = 0;

            // smoke frames are stored in reverse order
            for(int frame = this.smokeFrames.length - 1; i < this.smokeFrames.length; --frame) {
                // Example: slice 0 of the strip lands in `smokeFrames[9]` and slice 9 in
                // `smokeFrames[0]`.
                this.smokeFrames[frame] = Image.createImage(imgSmoke, i * (imgSmoke.getWidth() / this.smokeFrames.length), 0, imgSmoke.getWidth() / this.smokeFrames.length, imgSmoke.getHeight(), 0);
                ++i;
            }

            this.fontDigits = new Image[10];
            Image imgNum = loadImage("fontstrip.png");

            for(i = 0; i < this.fontDigits.length; ++i) {
                // The left edge is `i * width / 10`, multiplied before dividing, so for a
                // 105-pixel strip the offsets are 0, 10, 21, 31... while each cut stays 10 wide.
                this.fontDigits[i] = Image.createImage(imgNum, i * imgNum.getWidth() / this.fontDigits.length, 0, imgNum.getWidth() / this.fontDigits.length, imgNum.getHeight(), 0);
            }

            this.giftImages = new Image[12];

            for(i = 0; i < this.giftImages.length; ++i) {
                // Files `gift0.png` to `gift11.png`, matching the `nextInt(12)` frame choices used
                // for gift sprites.
                this.giftImages[i] = loadImage("gift" + i + ".png");
            }

            this.effectImages = new Image[2][4];
            this.effectImages[0][0] = loadImage("object_effect0.png");

            for(i = 0; i < 4; ++i) {
                this.effectImages[0][i] = loadTransformedImage(this.effectImages[0][0], transforms[i]);
            }

            this.chaImages = new Image[5];

            for(i = 0; i < this.chaImages.length; ++i) {
                this.chaImages[i] = loadImage("cha" + i + ".png");
            }

            // The sprite pools are allocated once here; later code only moves and resets these
            // objects.
            this.backgroundSprites = new Point2[3];

            for(i = 0; i < this.backgroundSprites.length; ++i) {
                this.backgroundSprites[i] = new Point2();
            }

            this.groundSprites = new Particle[20];

            for(i = 0; i < this.groundSprites.length; ++i) {
                this.groundSprites[i] = new Particle();
            }

            this.giftSprites = new Flake[3];

            for(i = 0; i < this.giftSprites.length; ++i) {
                this.giftSprites[i] = new Flake();
            }

            this.npcSprites = new Npc[5];

            for(i = 0; i < this.npcSprites.length; ++i) {
                this.npcSprites[i] = new Npc();
            }

            this.smokeSprites = new Drop[15];

            for(i = 0; i < this.smokeSprites.length; ++i) {
                this.smokeSprites[i] = new Drop();
            }

            this.hero = new Entity();
            this.particles = new PointerState[200];

            for(i = 0; i < this.particles.length; ++i) {
                this.particles[i] = new PointerState();
            }

            // Runs after all images and pools exist, because `resetGame` reads tile and cloud
            // sizes and every pool.
            this.resetGame();
            // A stored best score of zero is treated as no record, and the store is asked to add
            // one; `saveScore` later overwrites record id 1.
            this.bestScore = this.records.loadScore(0);
            if (this.bestScore == 0) {
                this.records.addRecord(1);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Puts the world into its starting layout: it lays the clouds, builds platforms from the 20
     * ground tiles, places the hero and gifts, parks NPCs and smoke far off screen, and restores
     * the starting scroll speed and score. `bestScore` is left as it is.
     */
    final void resetGame() {
        this.tickCount = 0;

        int i;
        for(i = 0; i < this.backgroundSprites.length; ++i) {
            // Clouds start at x = -1 and are spaced by the cloud width minus 5 pixels, so
            // neighbours overlap slightly.
            this.backgroundSprites[i].x = -1.0F + (float)i * this.renderer.pixelsToWidth(this.scenery[0][0].getWidth() - 5);
            this.backgroundSprites[i].y = this.renderer.pixelsToWidth(-1 + i * this.scenery[0][0].getWidth());
        }

        this.frameCount = 0;
        this.spawnCountdown = 10;
        this.spawnInterval = this.spawnCountdown;
        // Horizontal shift that grows by 0.5 after each finished platform, opening a gap before
        // the next one.
        float x = 0.0F;

        for(i = 0; i < this.groundSprites.length; ++i) {
            // Tiles are spaced by the tile width minus 5 pixels. Each tile is first set at the
            // current `groundHeight`; a platform's first tile then gets the new height just below.
            this.groundSprites[i].set(x - 1.0F + (float)i * this.renderer.pixelsToWidth(this.scenery[0][2].getWidth() - 5), this.groundHeight, 0);
            // Trace with the starting countdown of 10: tile 0 starts a platform at a new height,
            // tiles 1 to 9 follow, tile 9 ends it, the next length of 4 to 10 is drawn, and the
            // shift becomes 0.5.
            if (this.spawnCountdown == this.spawnInterval) {
                this.groundSprites[i].frame = 2;
                // `nextFloat() % 0.4F` lies in 0..0.4, so the platform height lies between -1.0
                // and -0.6.
                this.groundHeight = this.groundSprites[i].y = -(GameState.random.nextFloat() % 0.4F) - 0.6F;
            }

            --this.spawnCountdown;
            if (this.spawnCountdown == 0) {
                this.groundSprites[i].frame = 1;
                this.spawnCountdown = GameState.random.nextInt(7) + 4;
                this.spawnInterval = this.spawnCountdown;
                x += 0.5F;
            }
        }

        this.hero.x = -0.8F;
        this.hero.y = 0.2F;

        for(i = 0; i < this.giftSprites.length; ++i) {
            // Gifts start at x = 0, 1 and 2, each 0.8 tile heights above the ground found at that
            // x, with a random picture from 0 to 11.
            this.giftSprites[i].set(i, this.groundHeightAt(i) + this.renderer.pixelsToHeight(this.scenery[0][2].getHeight()) * 0.8F, GameState.random.nextInt(12));
        }

        for(i = 0; i < this.npcSprites.length; ++i) {
            this.npcSprites[i].reset(-100.0F, -100.0F, 0.0F, 0.0F);
        }

        for(i = 0; i < this.smokeSprites.length; ++i) {
            // The frame passed is one past the last smoke frame index.
            this.smokeSprites[i].set(-110.0F, -100.0F, this.smokeFrames.length);
        }

        // Starting speed in units per frame; `paint` makes it steadily more negative down to -0.06
        // during play.
        GameState.scrollSpeed = -0.03F;
        this.score = 0;
    }

    /**
     * Returns the height of the first tile whose hit box covers `x`, or 0 when none does, for
     * example over a gap. The probe uses the tile's own y, so the vertical distance in the test is
     * zero and only horizontal overlap decides. The box is half the tile width by 0.6 of its
     * height, with a 0.1 radius.
     */
    final float groundHeightAt(float x) {
        for(int i = 0; i < this.groundSprites.length; ++i) {
            if (this.renderer.isHit(this.groundSprites[i].x, this.groundSprites[i].y, this.renderer.pixelsToWidth(this.scenery[0][2].getWidth()) * 0.5F, this.renderer.pixelsToHeight(this.scenery[0][2].getHeight()) * 0.6F, x, this.groundSprites[i].y, 0.1F)) {
                return this.groundSprites[i].y;
            }
        }

        return 0.0F;
    }

    /**
     * Creates the four MP3 players from jar resources and prefetches them. An exception stops the
     * loop and is swallowed, leaving the remaining entries null.
     */
    private void loadSounds() {
        try {
            this.players = new Player[4];
            this.players[GameState.SOUND_MUSIC] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mp3"), "audio/mpeg");
            this.players[GameState.SOUND_GIFT] = Manager.createPlayer(this.getClass().getResourceAsStream("/gift.mp3"), "audio/mpeg");
            this.players[GameState.SOUND_JUMP] = Manager.createPlayer(this.getClass().getResourceAsStream("/jump.mp3"), "audio/mpeg");
            this.players[GameState.SOUND_OVER] = Manager.createPlayer(this.getClass().getResourceAsStream("/over.mp3"), "audio/mpeg");

            for(int i = 0; i < this.players.length; ++i) {
                this.players[i].prefetch();
                this.players[i].realize();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Does nothing while sound is off. Under MMAPI, `start` on a player that is already STARTED
     * returns at once, so a sound still playing is not restarted from the beginning.
     */
    public final void playSound(int index) {
        System.gc();

        try {
            if (GameState.soundEnabled) {
                this.players[index].start();
            }
        } catch (MediaException e) {
        }

    }

    /**
     * Called every play frame for the music. It restarts a player only when it is not playing, and
     * after `stop` MMAPI keeps the media time, so music resumes where the pause left it.
     */
    public final void resumeSound(int i) {
        System.gc();

        try {
            if (GameState.soundEnabled && this.players[i].getState() != Player.STARTED) {
                this.players[i].start();
            }
        } catch (MediaException e) {
        }

    }

    /**
     * Stops every player in index order; a MediaException from one player ends the loop, so
     * players after it are not stopped.
     */
    public final void stopSounds() {
        try {
            for(int i = 0; i < this.players.length; ++i) {
                this.players[i].stop();
            }

        } catch (MediaException e) {
        }
    }

    public final void pointerPressed(int x, int y) {
        // Pointer phases go to `renderer` as 0 for press, 1 for drag and 2 for release.
        this.renderer.handlePointer(0, x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.renderer.handlePointer(1, x, y);
    }

    public final void pointerReleased(int x, int y) {
        this.renderer.handlePointer(2, x, y);
    }

    /**
     * First handles raw key code -7 as a back or pause key for each state, then handles the game
     * action in whatever state results; the second switch therefore sees the state the first one
     * set.
     */
    public final void keyPressed(int key) {
        int action = this.getGameAction(key);

        switch(key) {
        case -7:
            switch(GameState.state) {
            // From the main menu, key -7 opens the pause menu with the first entry highlighted.
            case 3:
                this.selection = 1;
                this.stopSounds();
                GameState.state = 11;
                break;
            case 4:
                // Returns to the screen that opened the high-score view: the pause menu (5 is its
                // high-score entry... highlighted as 4, continue) or the main menu with play
                // highlighted.
                if (GameState.prevState == 11) {
                    GameState.state = 11;
                    this.selection = 4;
                } else {
                    GameState.state = 3;
                    this.selection = 3;
                }
                break;
            case 5:
                instance.stopSounds();
                GameState.state = 11;
                this.selection = 4;
                break;
            case 7:
                GameState.state = 11;
                this.selection = 4;
                break;
            case 9:
                GameState.state = 3;
                this.selection = 3;
                break;
            }
            break;
        }

        switch(GameState.state) {
        // main menu
        case 3:
            // Debug output of the current selection on every key press in the main menu.
            System.out.println("hello this.mSel = " + this.selection);
            switch(action) {
            case Canvas.UP:
                --this.selection;
                // Selection wraps within 1..5 in both directions, for example UP from 1 gives 5.
                // The `return` and `break` paths end the same way.
                if (this.selection <= 0) {
                    this.selection = 5;
                    return;
                }
                break;
            case Canvas.DOWN:
                ++this.selection;
                if (this.selection > 5) {
                    this.selection = 1;
                    return;
                }
                break;
            case Canvas.FIRE:
                // Main menu entries: 2 opens state 9, 3 starts a run through state 12, and 4 and 5
                // both reach the assignment to state 4 below. 5 also asks the platform to destroy
                // the MIDlet first.
                switch(this.selection) {
                case 2:
                    GameState.state = 9;
                    this.selection = 1;
                    return;
                case 3:
                    // Resetting `timer` and the jump count before state 12 lets `paint` rebuild
                    // the world on its next frame.
                    this.renderer.timer = 0;
                    instance.hero.jumps = 0;
                    GameState.state = 12;
                    return;
                case 4:
                    break;
                case 5:
                    instance.midlet.notifyDestroyed();
                    break;
                default:
                    return;
                }
                GameState.state = 4;
                break;
            }
            return;
        // running game
        case 5:
            if (action == Canvas.FIRE) {
                // Allows two jumps per landing. The first needs the hero on a tile and sets upward
                // speed 0.05. The second needs one jump already made and the hero still rising
                // faster than 0.01, which with gravity 0.003 per frame lasts about 13 frames, and
                // it sets speed 0.07.
                if (instance.hero.jumps < 2) {
                    if (instance.hero.jumps == 1) {
                        if (instance.hero.speed > 0.01F) {
                            instance.hero.speed = 0.07F;
                            // Random pose 0 to 5 chooses which artwork `paint` shows for the
                            // second jump; the pose returns to 0 on landing.
                            instance.hero.pose = GameState.random.nextInt(6);
                            this.renderer.timer = 0;
                            ++instance.hero.jumps;
                            instance.playSound(GameState.SOUND_JUMP);
                            return;
                        }
                    } else if (!instance.hero.airborne) {
                        instance.hero.speed = 0.05F;
                        ++instance.hero.jumps;
                        instance.playSound(GameState.SOUND_JUMP);
                    }
                }
            }
            break;
        // game over
        case 8:
            switch(action) {
            case Canvas.LEFT:
                --this.selection;
                // The game-over screen has two entries, home (1) and retry (2), wrapping left and
                // right.
                if (this.selection <= 0) {
                    this.selection = 2;
                    return;
                }
                break;
            case Canvas.RIGHT:
                ++this.selection;
                if (this.selection > 2) {
                    this.selection = 1;
                    return;
                }
                break;
            case Canvas.FIRE:
                switch(instance.selection) {
                case 1:
                    // Home returns to the main menu with play (3) highlighted.
                    GameState.state = 3;
                    instance.selection = 3;
                    return;
                case 2:
                    // Retry stops all sounds and rebuilds the run through state 12, just like play
                    // in the main menu.
                    instance.stopSounds();
                    this.renderer.timer = 0;
                    instance.hero.jumps = 0;
                    GameState.state = 12;
                    return;
                default:
                    return;
                }
            }
            return;
        // about screen
        case 9:
            switch(action) {
            case Canvas.UP:
                --this.selection;
                // Selection wraps within 1..4 in state 9.
                if (this.selection <= 0) {
                    this.selection = 4;
                    return;
                }
                break;
            case Canvas.DOWN:
                ++this.selection;
                if (this.selection > 4) {
                    this.selection = 1;
                    return;
                }
                break;
            case Canvas.FIRE:
                switch(instance.selection) {
                case 1:
                    // Toggling only changes the flag; players already started keep playing until
                    // the next `stopSounds` call.
                    GameState.soundEnabled = !GameState.soundEnabled;
                    break;
                case 2:
                    break;
                case 3:
                    GameState.state = 7;
                    break;
                case 4:
                    GameState.state = 9;
                    return;
                default:
                    return;
                }
                return;
            }
            return;
        // pause menu
        case 11:
            switch(action) {
            case Canvas.UP:
                --this.selection;
                // Pause entries wrap within 1..5: 1 to 3 are the sound, help and home items of the
                // side panel, 4 is continue and 5 is the high-score view.
                if (this.selection <= 0) {
                    this.selection = 5;
                    return;
                }
                break;
            case Canvas.DOWN:
                ++this.selection;
                if (this.selection > 5) {
                    this.selection = 1;
                    return;
                }
                break;
            case Canvas.FIRE:
                switch(instance.selection) {
                case 1:
                    GameState.soundEnabled = !GameState.soundEnabled;
                    break;
                case 2:
                    // Records the pause state so key -7 in help can return here.
                    GameState.prevState = GameState.state;
                    GameState.state = 7;
                    break;
                case 3:
                    // Clearing this flag makes the main menu lay its flat ground row again on its
                    // next frame.
                    this.renderer.menuGroundLaid = 0;
                    GameState.state = 3;
                    GameState.prevState = 3;
                    break;
                case 4:
                    GameState.state = 5;
                    break;
                case 5:
                    // Remembering state 11 lets key -7 in the high-score view return to the pause
                    // menu instead of the main menu.
                    GameState.prevState = GameState.state;
                    GameState.state = 4;
                    return;
                default:
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Clears the buffer, draws and updates the current state, advances `timer` every frame and
     * `animFrame` every second frame, then copies the buffer to the screen. Because the simulation
     * steps inside `paint`, a state change made here takes effect in the next frame.
     */
    public final void paint(Graphics g) {
        if (buffer == null) {
            buffer = Image.createImage(GameState.canvasWidth, GameState.canvasHeight);
        }
        Graphics g2 = buffer.getGraphics();
        g2.setColor(0, 0, 0);
        g2.fillRect(0, 0, getWidth(), getHeight());
        InputHandler renderer = this.renderer;

        switch(GameState.state) {
        // splash screen
        case 0:
            // The splash image is drawn over the logo after 20 frames, and the menu follows after
            // 40, about one second at the 25 ms repaint interval.
            renderer.drawNormalized(g2, renderer.game.logo, 0.0F, 0.0F);
            if (renderer.timer > 20) {
                renderer.drawNormalized(g2, renderer.game.splashImage, 0.0F, 0.0F);
            }

            if (renderer.timer > 40) {
                GameState.state = 3;
                renderer.game.selection = 3;
                renderer.timer = 0;
                renderer.animFrame = 0;
                renderer.menuGroundLaid = 0;
            }
            break;
        // main menu with the hero running in the background
        case 3:
            // The menu scrolls more slowly than the starting game speed of -0.03.
            GameState.scrollSpeed = -0.02F;

            // The flag makes this loop run only on the first menu frame, laying all tiles in a
            // flat row at -1.1.
            for(int i = 0; i < renderer.game.groundSprites.length && renderer.menuGroundLaid == 0; ++i) {
                renderer.game.groundSprites[i].set(-1.0F + (float)i * renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth() - 5), -1.1F, 0);
            }

            renderer.menuGroundLaid = 1;
            renderer.drawScene(g2);
            // The hero is pinned in place with no jumps while the menu is shown; only its run
            // animation plays.
            renderer.game.hero.x = -0.05F;
            renderer.game.hero.y = -0.4F;
            renderer.game.hero.jumps = 0;
            renderer.drawParticles(g2);
            renderer.drawNormalized(g2, renderer.game.runFrames[renderer.animFrame % renderer.game.runFrames.length], 0.0F, -0.4F);
            renderer.drawNormalized(g2, renderer.game.exitImage, 0.9F, 0.84F);
            renderer.drawNormalized(g2, renderer.game.infoImage, 0.9F, 0.54F);
            renderer.drawNormalized(g2, renderer.game.playImage, -0.75F, -0.4F);
            renderer.drawNormalized(g2, renderer.game.highScoreImage, -0.75F, -0.7F);
            switch(renderer.game.selection) {
            // The main menu has no entry 1, so it is moved to entry 2 before anything is
            // highlighted.
            case 1:
                renderer.game.selection = 2;
                break;
            case 2:
                renderer.drawNormalized(g2, renderer.game.selectImage, 0.9F, 0.54F);
                break;
            case 3:
                renderer.drawNormalized(g2, renderer.game.selectionSmallImage, -0.75F, -0.4F);
                break;
            case 4:
                renderer.drawNormalized(g2, renderer.game.selectionSmallImage, -0.75F, -0.7F);
                break;
            case 5:
                renderer.drawNormalized(g2, renderer.game.selectImage, 0.9F, 0.84F);
                break;
            }

            for(int i = 0; i < renderer.game.backgroundSprites.length; ++i) {
                renderer.game.backgroundSprites[i].x += GameState.scrollSpeed / 4.0F;
                renderer.game.backgroundSprites[i].y += GameState.scrollSpeed / 2.0F;
            }

            for(int i = 0; i < renderer.game.backgroundSprites.length; ++i) {
                // A cloud that passes -2 is moved one cloud width behind its neighbour; cloud 0
                // follows the last one, so the three keep cycling.
                if (renderer.game.backgroundSprites[i].x < -2.0F) {
                    if (i == 0) {
                        renderer.game.backgroundSprites[i].x = renderer.game.backgroundSprites[renderer.game.backgroundSprites.length - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                    } else {
                        renderer.game.backgroundSprites[i].x = renderer.game.backgroundSprites[i - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                    }
                }

                if (renderer.game.backgroundSprites[i].y < -2.0F) {
                    if (i == 0) {
                        renderer.game.backgroundSprites[i].y = renderer.game.backgroundSprites[renderer.game.backgroundSprites.length - 1].y + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                    } else {
                        renderer.game.backgroundSprites[i].y = renderer.game.backgroundSprites[i - 1].y + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                    }
                }
            }

            for(int i = 0; i < renderer.game.groundSprites.length; ++i) {
                renderer.game.groundSprites[i].x += GameState.scrollSpeed;
            }

            for(int i = 0; i < renderer.game.groundSprites.length; ++i) {
                // Tiles passing -2 go back to the flat menu height of -1.1 with frame 0.
                if (renderer.game.groundSprites[i].x < -2.0F) {
                    if (i == 0) {
                        renderer.game.groundSprites[i].set(renderer.game.groundSprites[i].x + renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth()), -1.1F, 0);
                    } else {
                        renderer.game.groundSprites[i].set(renderer.game.groundSprites[i - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth()), -1.1F, 0);
                    }
                }
            }
            break;
        // high score, help and about screens
        case 4:
        case 7:
        case 9:
            // Three overlay screens share the scrolling scene and the home button, highlighted
            // when selection is 1.
            renderer.drawScene(g2);
            if (GameState.state == 9) {
                renderer.drawNormalized(g2, renderer.game.aboutImage, 0.0F, 0.0F);
            }

            if (GameState.state == 7) {
                renderer.drawNormalized(g2, renderer.game.helpTextImage, 0.0F, 0.0F);
            }

            if (GameState.state == 4) {
                renderer.drawNormalized(g2, renderer.game.highScoreImage, 0.0F, 0.3F);
                renderer.drawNumber(g2, renderer.game.bestScore, -0.08F, 0.0F);
            }

            renderer.drawNormalized(g2, renderer.game.homeImage, 0.9F, -0.85F);
            if (renderer.game.selection == 1) {
                renderer.drawNormalized(g2, renderer.game.selectImage, 0.9F, -0.85F);
            }
            break;
        // game over
        case 8:
            // The final and best scores are drawn as digit images, and the NPC sprites animate
            // over the result.
            renderer.drawScene(g2);
            renderer.drawNormalized(g2, renderer.game.gameOverImage, 0.0F, 0.8F);
            renderer.drawNormalized(g2, renderer.game.scoreImage, 0.0F, 0.3F);
            renderer.drawNumber(g2, renderer.game.score, -0.07F, 0.3F);
            renderer.drawNormalized(g2, renderer.game.highScoreTitleImage, 0.0F, 0.0F);
            renderer.drawNumber(g2, renderer.game.bestScore, 0.025F, 0.0F);
            renderer.drawNormalized(g2, renderer.game.homeImage, -0.6F, -0.5F);
            renderer.drawNormalized(g2, renderer.game.retryImage, 0.6F, -0.5F);
            switch(renderer.game.selection) {
            case 1:
                renderer.drawNormalized(g2, renderer.game.selectImage, -0.6F, -0.5F);
                break;
            case 2:
                renderer.drawNormalized(g2, renderer.game.selectImage, 0.6F, -0.5F);
                break;
            }

            for(int i = 0; i < renderer.game.npcSprites.length; ++i) {
                renderer.drawNormalized(g2, renderer.game.chaImages[i % renderer.game.chaImages.length], renderer.game.npcSprites[i].x, renderer.game.npcSprites[i].y);
                renderer.game.npcSprites[i].update();
            }
            break;
        // start a new run
        case 12:
            // Rebuilding here, then switching to play, means this frame shows only the black
            // clear.
            renderer.game.resetGame();
            GameState.state = 5;
            break;
        case 100:
            // The round image turns every 4 frames, for example timer 13 gives rotation index 13 /
            // 4 % 4 = 3.
            renderer.drawNormalized(g2, renderer.game.roundImages[renderer.timer / 4 % 4], renderer.game.hero.x, 0.0F);
            break;
        default:
            // Reached in play (5) and pause (11); the world is simulated only in play, while pause
            // draws the frozen scene with NPCs and the menu.
            renderer.drawScene(g2);
            for(int i = 0; i < renderer.game.giftSprites.length; ++i) {
                // Only gifts near the screen that are not collected are drawn, with a spinning
                // effect behind each.
                if (renderer.game.giftSprites[i].x > -1.1F && renderer.game.giftSprites[i].x < 1.1F && renderer.game.giftSprites[i].frame < 12) {
                    renderer.drawNormalized(g2, renderer.game.effectImages[0][renderer.timer % 4], renderer.game.giftSprites[i].x, renderer.game.giftSprites[i].y);
                    renderer.drawNormalized(g2, renderer.game.giftImages[renderer.game.giftSprites[i].frame], renderer.game.giftSprites[i].x, renderer.game.giftSprites[i].y);
                }
            }

            if (GameState.state != 8 && GameState.state != 11) {
                // The drawing height is capped at 0.8 so a high jump keeps the hero visible;
                // physics still uses the true y.
                float heroY = renderer.game.hero.y < 0.8 ? renderer.game.hero.y : 0.8F;

                // Poses 2 and 3 use the fly animation and 4 and 5 the hand animation; 1 is a fixed
                // run frame. Pose 0 animates the run only on the ground and shows frame 6 while a
                // jump is active.
                switch(renderer.game.hero.pose) {
                case 1:
                    renderer.drawNormalized(g2, renderer.game.runFrames[5], renderer.game.hero.x, heroY);
                    break;
                case 2:
                    renderer.drawNormalized(g2, renderer.game.flyFrames[renderer.animFrame % renderer.game.flyFrames.length], renderer.game.hero.x, heroY);
                    break;
                case 3:
                    renderer.drawNormalized(g2, renderer.game.flyFrames[renderer.animFrame % renderer.game.flyFrames.length], renderer.game.hero.x, heroY);
                    break;
                case 4:
                    renderer.drawNormalized(g2, renderer.game.handFrames[renderer.animFrame % renderer.game.handFrames.length], renderer.game.hero.x, heroY);
                    break;
                case 5:
                    renderer.drawNormalized(g2, renderer.game.handFrames[renderer.animFrame % renderer.game.handFrames.length], renderer.game.hero.x, heroY);
                    break;
                default:
                    if (renderer.game.hero.jumps == 0) {
                        renderer.drawNormalized(g2, renderer.game.runFrames[renderer.animFrame % renderer.game.runFrames.length], renderer.game.hero.x, heroY - 0.05F);
                    } else {
                        renderer.drawNormalized(g2, renderer.game.runFrames[6], renderer.game.hero.x, heroY - 0.05F);
                    }
                    break;
                }

                // Speed grows by 0.00001 per frame, so going from -0.03 to -0.06 takes 3000
                // frames, about 75 seconds at 25 ms.
                if (GameState.scrollSpeed > -0.06F) {
                    GameState.scrollSpeed -= 1.0E-5F;
                }

                renderer.game.frameCount++;
                // Gravity of 0.003 per frame; a 0.05 jump rises for about 16 frames and climbs
                // about 0.39 units.
                renderer.game.hero.speed -= 0.003F;
                renderer.game.hero.y += renderer.game.hero.speed;

                for(int i = 0; i < renderer.game.backgroundSprites.length; ++i) {
                    renderer.game.backgroundSprites[i].x += GameState.scrollSpeed / 4.0F;
                    renderer.game.backgroundSprites[i].y += GameState.scrollSpeed / 2.0F;
                }

                for(int i = 0; i < renderer.game.backgroundSprites.length; ++i) {
                    if (renderer.game.backgroundSprites[i].x < -2.0F) {
                        if (i == 0) {
                            renderer.game.backgroundSprites[i].x = renderer.game.backgroundSprites[renderer.game.backgroundSprites.length - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                        } else {
                            renderer.game.backgroundSprites[i].x = renderer.game.backgroundSprites[i - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                        }
                    }

                    if (renderer.game.backgroundSprites[i].y < -2.0F) {
                        if (i == 0) {
                            renderer.game.backgroundSprites[i].y = renderer.game.backgroundSprites[renderer.game.backgroundSprites.length - 1].y + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                        } else {
                            renderer.game.backgroundSprites[i].y = renderer.game.backgroundSprites[i - 1].y + renderer.pixelsToWidth(renderer.game.scenery[0][0].getWidth());
                        }
                    }
                }

                for(int i = 0; i < renderer.game.groundSprites.length; ++i) {
                    renderer.game.groundSprites[i].x += GameState.scrollSpeed;
                }

                // Assumed airborne each frame until a tile below catches the hero in the landing
                // check.
                renderer.game.hero.airborne = true;

                for(int i = 0; i < renderer.game.groundSprites.length; ++i) {
                    // A tile leaving on the left is moved behind the tile before it in the ring
                    // (tile 0 behind tile 19) at the current platform height, so new ground
                    // appears on the right.
                    if (renderer.game.groundSprites[i].x < -2.0F) {
                        if (i == 0) {
                            renderer.game.groundSprites[i].set(renderer.game.groundSprites[renderer.game.groundSprites.length - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth() - 5), renderer.game.groundHeight, 0);
                        } else {
                            renderer.game.groundSprites[i].set(renderer.game.groundSprites[i - 1].x + renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth() - 5), renderer.game.groundHeight, 0);
                        }

                        // first tile of a new platform: new height and a gap before it
                        if (renderer.game.spawnCountdown == renderer.game.spawnInterval) {
                            renderer.game.groundSprites[i].frame = 2;
                            // The new platform height lies between -0.6 and -1.4 in steps of 0.1,
                            // and a gap of 0.5 to 1.1 is opened before it; later tiles follow its
                            // shifted x, so the gap stays.
                            renderer.game.groundHeight = renderer.game.groundSprites[i].y = -((float)GameState.random.nextInt(9) / 10.0F) - 0.6F;
                            renderer.game.groundSprites[i].x += 0.5F + (float)GameState.random.nextInt(7) / 10.0F;
                        }

                        --renderer.game.spawnCountdown;
                        if (renderer.game.spawnCountdown == 0) {
                            int minLength = 4;
                            renderer.game.groundSprites[i].frame = 1;
                            // Platforms lengthen as the game speeds up: 4 to 10 tiles normally, 6
                            // to 12 below speed -0.04 and 8 to 14 below -0.05.
                            if (GameState.scrollSpeed < -0.05F) {
                                minLength = 8;
                            } else if (GameState.scrollSpeed < -0.04F) {
                                minLength = 6;
                            }

                            renderer.game.spawnInterval = renderer.game.spawnCountdown = GameState.random.nextInt(7) + minLength;
                        }
                    }

                    // Landing is tested only for tiles near the hero's x (between -1 and -0.5) and
                    // only while falling, so a rising jump passes through platforms from below.
                    if (renderer.game.groundSprites[i].x > -1.0F && renderer.game.groundSprites[i].x < -0.5F && renderer.game.hero.speed < 0.0F && renderer.isHit(renderer.game.groundSprites[i].x, renderer.game.groundSprites[i].y, renderer.pixelsToWidth(renderer.game.scenery[0][2].getWidth()) * 0.5F, renderer.pixelsToHeight(renderer.game.scenery[0][2].getHeight()) * 0.7F, renderer.game.hero.x, renderer.game.hero.y, 0.08F)) {
                        // hitting the side of a platform ends the run
                        if (renderer.game.groundSprites[i].y + renderer.pixelsToHeight(renderer.game.scenery[0][2].getHeight()) * 0.5F > renderer.game.hero.y) {
                            // A hero centre below the tile's upper half at contact means striking
                            // the platform side, which ends the run.
                            renderer.gameOver();
                        }

                        // Snaps the hero onto the tile top at 0.7 tile heights and clears jumps,
                        // speed and pose, enabling a fresh double jump.
                        renderer.game.hero.y = renderer.game.groundSprites[i].y + renderer.pixelsToHeight(renderer.game.scenery[0][2].getHeight()) * 0.7F;
                        Entity landed = renderer.game.hero;
                        landed.jumps = 0;
                        landed.speed = 0.0F;
                        landed.pose = 0;
                        landed.airborne = false;
                    }
                }

                for(int i = 0; i < renderer.game.giftSprites.length; ++i) {
                    if (renderer.game.giftSprites[i].x < -1.1F) {
                        // The first gift takes its spacing from the last gift, the others from the
                        // one before them.
                        float nextX = renderer.game.giftSprites[(i == 0 ? renderer.game.giftSprites.length : i) - 1].x + 1.5F;
                        // Over a gap `groundHeightAt` gives 0, so the height is based on zero
                        // there; the factor lifts the gift 1.0 to 1.5 times 0.8 tile heights.
                        renderer.game.giftSprites[i].set(nextX, renderer.game.groundHeightAt(nextX) + renderer.pixelsToHeight(renderer.game.scenery[0][2].getHeight()) * 0.8F * ((float)GameState.random.nextInt(6) * 0.1F + 1.0F), GameState.random.nextInt(12));
                        ++renderer.game.respawnCount;
                    }

                    if (renderer.game.giftSprites[i].frame < 12 && renderer.isHit(renderer.game.giftSprites[i].x, renderer.game.giftSprites[i].y, renderer.pixelsToWidth(renderer.game.giftImages[0].getWidth()) * 0.5F, renderer.pixelsToHeight(renderer.game.giftImages[0].getHeight()) * 0.6F, renderer.game.hero.x, renderer.game.hero.y, 0.08F)) {
                        // Points are 100 plus three times the picture index, for example 133 for
                        // gift 11; the best score is raised at once during play.
                        renderer.game.score += 100 + renderer.game.giftSprites[i].frame * 3;
                        if (renderer.game.score > renderer.game.bestScore) {
                            renderer.game.bestScore = renderer.game.score;
                        }

                        // Frame 13 hides the gift and blocks a second pickup until it is recycled
                        // with a new picture.
                        renderer.game.giftSprites[i].frame = 13;
                        float giftX = renderer.game.giftSprites[i].x;
                        float giftY = renderer.game.giftSprites[i].y;
                        int count = 0;

                        // burst of up to 50 stars from free (off-screen) particles
                        for(int k = 0; k < renderer.game.particles.length && count < 50; ++k) {
                            // Only particles outside the screen band are reused, so stars still
                            // flying are never cut short; at most 50 per pickup.
                            if (renderer.game.particles[k].x < -1.1 || renderer.game.particles[k].x > 1.1 || renderer.game.particles[k].y < -1.1 || renderer.game.particles[k].y > 1.1) {
                                PointerState particle = renderer.game.particles[k];
                                particle.x = giftX;
                                particle.y = giftY;
                                // Horizontal speed 0.003 to 0.033 in a random direction, vertical
                                // 0.006 to 0.066 upward, and life 1 to 2.
                                particle.vx = (GameState.random.nextFloat() + 0.1F) * (GameState.randomBoolean() ? -0.03F : 0.03F);
                                particle.vy = (GameState.random.nextFloat() + 0.1F) * 0.06F;
                                GameState.random.nextFloat();
                                GameState.random.nextFloat();
                                GameState.random.nextFloat();
                                GameState.random.nextFloat();
                                particle.life = GameState.random.nextFloat() + 1.0F;
                                renderer.game.particles[k].star = GameState.random.nextInt(renderer.game.starImages.length);
                                ++count;
                            }
                        }

                        renderer.game.particlesActive = true;
                        renderer.game.playSound(GameState.SOUND_GIFT);
                    }

                    // Gifts move with the ground so they stay over the same platform.
                    renderer.game.giftSprites[i].x += GameState.scrollSpeed;
                }

                // Falling below -0.9 ends the run.
                if (renderer.game.hero.y < -0.9F) {
                    renderer.gameOver();
                }

                // The check prevents restarting music after `gameOver` has changed the state this
                // frame.
                if (GameState.state == 5) {
                    renderer.game.resumeSound(GameState.SOUND_MUSIC);
                }

                renderer.drawParticles(g2);
            } else {
                for(int i = 0; i < renderer.game.npcSprites.length; ++i) {
                    renderer.drawNormalized(g2, renderer.game.chaImages[i % renderer.game.chaImages.length], renderer.game.npcSprites[i].x, renderer.game.npcSprites[i].y);
                    renderer.game.npcSprites[i].update();
                }
            }

            if (GameState.state == 5) {
                // The pause button is shown during play and highlighted when selection is 1.
                renderer.drawNormalized(g2, renderer.game.pauseImage, 0.85F, 0.85F);
                if (renderer.game.selection == 1) {
                    renderer.drawNormalized(g2, renderer.game.selectImage, 0.85F, 0.85F);
                }
            }

            if (renderer.game.particlesActive) {
                for(int i = 0; i < renderer.game.particles.length; ++i) {
                    // Particles outside -1.2 to 1.2 are neither drawn nor moved, so a star that
                    // leaves the screen stays there and counts as free.
                    if (renderer.game.particles[i].x > -1.2 && renderer.game.particles[i].x < 1.2 && renderer.game.particles[i].y > -1.2 && renderer.game.particles[i].y < 1.2) {
                        renderer.drawNormalized(g2, renderer.game.starImages[renderer.game.particles[i].star], renderer.game.particles[i].x, renderer.game.particles[i].y);
                        PointerState particle = renderer.game.particles[i];
                        particle.x += particle.vx;
                        particle.y += particle.vy;
                        // Each star falls with gravity 0.002 per frame.
                        particle.vy -= 0.002F;
                        if (particle.life > 0.1F) {
                            // Life drops by twice the horizontal speed each frame; for example vx
                            // 0.02 and life 1.5 last about 35 frames before the star is parked at
                            // -100 and becomes free.
                            particle.life -= Math.abs(particle.vx * 2.0F);
                        } else {
                            particle.y = -100.0F;
                            particle.x = -100.0F;
                        }
                    }
                }
            }

            // pause menu with its sliding settings panel
            if (GameState.state == 11) {
                renderer.drawNormalized(g2, renderer.game.continueImage, 0.0F, -0.3F);
                renderer.drawNormalized(g2, renderer.game.highScoreImage, 0.0F, -0.6F);
                // The clip confines the sliding panel to a window the size of the scaled panel,
                // starting at x = 0.6 and centred on y = 0, so the panel is cut off as
                // `panelOffset` moves it.
                g2.setClip(renderer.toPixelX(0.6F), renderer.toPixelY(0.0F) - renderer.game.controlBackground.getHeight() / 2, renderer.game.controlBackground.getWidth(), renderer.game.controlBackground.getHeight());
                renderer.drawNormalized(g2, renderer.game.controlBackground, 0.8F, -0.1F + renderer.game.panelOffset);
                if (GameState.soundEnabled) {
                    renderer.drawNormalized(g2, renderer.game.soundIcons[0], 0.8F, 0.2F + renderer.game.panelOffset);
                } else {
                    renderer.drawNormalized(g2, renderer.game.soundIcons[1], 0.8F, 0.2F + renderer.game.panelOffset);
                }

                renderer.drawNormalized(g2, renderer.game.helpImage, 0.8F, -0.12F + renderer.game.panelOffset);
                renderer.drawNormalized(g2, renderer.game.homeImage, 0.8F, -0.44F + renderer.game.panelOffset);
                // The full clip is restored before the settings button so that button is never cut
                // off.
                g2.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
                renderer.drawNormalized(g2, renderer.game.settingImage, 0.8F, -0.81F);

                // Highlights panel item `selection - 1` for selections 1 to 3, at heights 0.2,
                // -0.12 and -0.44 matching the sound, help and home icons.
                for(int i = 0; i < 3; ++i) {
                    if (i == renderer.game.selection - 1) {
                        renderer.drawNormalized(g2, renderer.game.selectImage, 0.8F, 0.2F - (float)i * 0.32F + renderer.game.panelOffset);
                    }
                }

                switch(renderer.game.selection) {
                case 4:
                    renderer.drawNormalized(g2, renderer.game.selectionSmallImage, 0.0F, -0.3F);
                    break;
                case 5:
                    renderer.drawNormalized(g2, renderer.game.selectionSmallImage, 0.0F, -0.6F);
                    break;
                case 6:
                    renderer.drawNormalized(g2, renderer.game.selectImage, 0.8F, -0.81F);
                    break;
                }

                // Clamping to 0..-2 also zeroes the velocity, so the panel stops at either end
                // until something sets a new velocity.
                if (renderer.game.panelOffset > 0.0F) {
                    renderer.game.panelVelocity = 0.0F;
                    renderer.game.panelOffset = 0.0F;
                }

                if (renderer.game.panelOffset < -2.0F) {
                    renderer.game.panelVelocity = 0.0F;
                    renderer.game.panelOffset = -2.0F;
                }

                renderer.game.panelOffset += renderer.game.panelVelocity;
            }
            break;
        }

        renderer.timer++;
        if (renderer.timer % 2 == 0) {
            // Animation frames advance every second repaint, half the tick rate.
            renderer.animFrame++;
        }

        g.drawImage(buffer, 0, 0, 0);
        // Memory is collected after every frame, on top of the call in `run`.
        Runtime.getRuntime().gc();
    }

    /**
     * Loops until interrupted, so it must run on its own thread. `repaint` only queues a paint, so
     * frames arrive at most about every 25 ms plus drawing time.
     */
    public final void run() {
        try {
            while(true) {
                Thread.sleep(25L);
                this.repaint();
                System.gc();
            }
        } catch (InterruptedException e) {
        }

    }

    private static Image loadImage(String name) {
        try {
            // The leading slash loads from the root of the application's resources; any failure
            // returns null.
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return null;
        }
    }

    private static Image loadTransformedImage(Image image, int transform) {
        try {
            // Copies the whole image with a rotation; a 90 or 270 degree transform swaps width and
            // height.
            return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
        } catch (Exception e) {
            return null;
        }
    }

    public final void openFacebookPage() {
        try {
            // Asks the platform to open a fixed web address; any exception is ignored.
            this.midlet.platformRequest("https://www.facebook.com/examplestudio");
        } catch (Exception e) {
        }

    }

    final void exitApp() {
        // Under MIDP this tells the platform the MIDlet has finished, and `destroyApp` is not
        // called.
        this.midlet.notifyDestroyed();
    }

    /**
     * Writes the score as a 4-byte big-endian int, for example 1234 as 00 00 04 D2, over record id
     * 1, the same record `loadImages` reads through `loadScore(0)`. Any exception is swallowed,
     * leaving the stored value unchanged.
     */
    final void saveScore(int score, int slot) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeInt(score);
            // Flushing before `toByteArray` makes sure all four bytes are in the buffer.
            out.flush();
            byte[] bytes = stream.toByteArray();
            this.records.store.setRecord(1, bytes, 0, bytes.length);
            stream.reset();
            stream.close();
            out.close();
        } catch (Exception e) {
        }
    }
}
