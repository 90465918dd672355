/*
 * Runs the startup splash: a logo screen with a row of rating stars, an optional sound on/off
 * prompt, then a short logo animation, after which it hands the display to the next screen. The
 * constructor reads the star count and sound format from application properties, loads images and
 * audio, shows itself and starts a worker thread. The worker's run method drives the phases in
 * order through the static flags introActive, menuActive and animating, and paint chooses what to
 * draw from the same flags. hideNotify pauses everything until the select or 5 key is pressed.
 * Wide screens (height over 207) get a table-driven animation with music; narrow ones flip through
 * three logo frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas
  implements Runnable
{
  private static int widthCase;
  private static int heightCase;
  private MIDlet midlet;
  private Displayable nextDisplay;
  public static boolean soundOn = false;

  private static boolean animating = false;

  private static boolean introActive = true;

  public static boolean menuActive = false;

  public static boolean running = true;

  /**
   * True when screen height exceeds 207. It selects the image set and animation style, and music
   * needs it.
   */
  public static boolean wideScreen;

  /**
   * Number of filled stars; 0, or a missing property, hides the star row.
   */
  private int starCount;

  /**
   * Intro tune format: 0 MIDI, 1 WAV, 2 MP3.
   */
  private int soundType = 0;
  private static Player player;
  private Image backgroundImage;
  private Image logoImage;
  private Image[] logoFrames;
  private Image gameLogo;
  private Image soundAskImage;
  private Image starImage;
  private Image logo51Image;
  private Image logo52Image;
  private static Image moreGameImage;
  private int starsStartX;
  private int starsY;
  private int starSpacing;
  /**
   * Extra vertical shifts for animation images; loadImages sets them only for 320-pixel-high
   * screens.
   */
  private int logoOffsetA;
  private int logoOffsetB;
  public static boolean starsEnabled = true;

  /**
   * Set by hideNotify. While true, the worker stops advancing its counters and paint shows only a
   * resume prompt.
   */
  public static boolean paused = false;
  private static boolean played = false;
  public int counter = 0;
  private volatile Thread thread;
  public long lastFrameTime = 0L;
  /**
   * Minimum milliseconds between animation frames, and also the duration of most frameSpec rows.
   */
  private static int frameDelay = 40;
  /**
   * Playback position saved by pauseMusic so that startMusic can resume from it.
   */
  public static long mediaTime = 0L;
  private static int frameIndex = 0;
  /**
   * x centres of the three animation columns, adjusted in loadImages for some screen sizes.
   */
  public int[] logoXs = { 35, 88, 140 };
  public int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
  public int[] yOffsets = { 16, 12, 2, -8, -12 };
  /**
   * Marker values placed in frameSpec's offset fields for image code 5; drawIntroFrame uses them
   * to pick a logo variant, and the last one draws nothing.
   */
  public int[] typeCodes = { 18, 15, -2, 0 };
  public int logoBaseY = 72;
  // Each row: three (image, y-offset) pairs followed by the frame duration.
  public int[][] frameSpec = { { 2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500 }, { 2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], this.frameDelay }, { 2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], this.frameDelay }, { 2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], this.frameDelay, 2 }, { -1, this.typeCodes[0], -1, this.typeCodes[0], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[0], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[1], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[2], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[3], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[0], -1, this.typeCodes[0], this.frameDelay }, { -1, this.typeCodes[0], 5, this.typeCodes[1], 5, this.typeCodes[0], this.frameDelay, 1 }, { -1, this.typeCodes[0], 5, this.typeCodes[2], 5, this.typeCodes[1], this.frameDelay }, { 5, this.typeCodes[0], 5, this.typeCodes[3], 5, this.typeCodes[2], this.frameDelay }, { 5, this.typeCodes[1], 5, this.typeCodes[0], 5, this.typeCodes[3], this.frameDelay }, { 5, this.typeCodes[2], 5, this.typeCodes[1], 5, this.typeCodes[0], this.frameDelay }, { 5, this.typeCodes[3], 5, this.typeCodes[2], 5, this.typeCodes[1], this.frameDelay }, { 5, this.typeCodes[0], 5, this.typeCodes[3], 5, this.typeCodes[2], this.frameDelay }, { 5, this.typeCodes[1], 5, this.typeCodes[0], 5, this.typeCodes[3], this.frameDelay }, { 5, this.typeCodes[2], 2, this.offsets[0], 5, this.typeCodes[0], this.frameDelay }, { 5, this.typeCodes[3], 2, this.offsets[1], 5, this.typeCodes[1], this.frameDelay }, { 5, this.typeCodes[0], 2, this.offsets[2], 5, this.typeCodes[2], this.frameDelay }, { 5, this.typeCodes[1], 2, this.offsets[3], 5, this.typeCodes[3], this.frameDelay }, { 5, this.typeCodes[2], 2, this.offsets[4], 5, this.typeCodes[0], this.frameDelay }, { 5, this.typeCodes[3], 2, this.offsets[5], 5, this.typeCodes[1], this.frameDelay }, { 3, this.offsets[0], 2, this.offsets[6], 5, this.typeCodes[2], this.frameDelay }, { 3, this.offsets[1], 2, this.offsets[6], 5, this.typeCodes[3], this.frameDelay }, { 3, this.offsets[2], 2, this.offsets[6], 5, this.typeCodes[0], this.frameDelay }, { 3, this.offsets[3], 2, this.offsets[6], 5, this.typeCodes[1], this.frameDelay }, { 3, this.offsets[4], 2, this.offsets[6], 5, this.typeCodes[2], this.frameDelay }, { 3, this.offsets[5], 2, this.offsets[6], 5, this.typeCodes[3], this.frameDelay }, { 4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], this.frameDelay }, { 4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], this.frameDelay }, { 4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], this.frameDelay }, { 4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000 } };

  public SplashCanvas(MIDlet midlet, Displayable nextDisplay, int width, int height, boolean showMenu)
  {
    running = true;
    Game.splashStarted = true;
    super.setFullScreenMode(true);
    this.midlet = midlet;
    this.nextDisplay = nextDisplay;
    menuActive = showMenu;
    String str = this.midlet.getAppProperty("gplus-star");
    // A missing property gives 0, while a non-numeric value makes parseInt throw out of the
    // constructor.
    this.starCount = (str != null ? Integer.parseInt(str.trim()) : 0);
    if (this.starCount == 0) {
      starsEnabled = false;
    }
    str = this.midlet.getAppProperty("gplus-sound");
    this.soundType = (str != null ? Integer.parseInt(str.trim()) : this.soundType);
    this.widthCase = width;
    this.heightCase = height;
    // Must be set before loadImages and initPlayer, which both branch on it.
    wideScreen = this.heightCase > 207;
    loadImages();
    initPlayer();
    Display.getDisplay(this.midlet).setCurrent(this);
    this.thread = new Thread(this);
    this.thread.start();
  }

  public void pointerReleased(int x, int y)
  {
    // While the prompt is shown, taps in the bottom 33 pixels within 23 pixels of the left or
    // right edge act as the left (-6) or right (-7) soft key.
    if (menuActive)
      if ((x < 23) && (y > this.heightCase - 33))
        keyPressed(-6);
      else if ((x > this.widthCase - 23) && (y > this.heightCase - 33))
        keyPressed(-7);
  }

  public void keyPressed(int keyCode)
  {
    // While paused, every key is swallowed except the select and 5 codes, which restart music and
    // the sequence.
    if (paused)
    {
      if ((keyCode == -5) || (keyCode == -20) || (keyCode == 20) || (keyCode == 53))
      {
        startMusic();
        paused = false;
      }
      return;
    }
    if (menuActive) {
      if ((keyCode == -6) || (keyCode == -5) || (keyCode == -21) || (keyCode == 53) || (keyCode == 21))
      {
        // Sound-on choice: soundOn, and with it music, is true only on wide screens.
        soundOn = wideScreen;
        animating = true;
        menuActive = false;
        Game.soundEnabled = true;
        KeyState.reset();
      }
      else if ((keyCode == -7) || (keyCode == -22) || (keyCode == 22))
      {
        // Sound-off choice: soundOn becomes the reverse of wideScreen. startMusic also needs
        // wideScreen, so no music starts on any screen.
        soundOn = (!wideScreen);
        animating = true;
        menuActive = false;
        Game.soundEnabled = false;
        KeyState.reset();
      }

    }
  }

  public void hideNotify()
  {
    // Returns early when already paused, so pauseMusic runs once per pause.
    if (paused)
    {
      return;
    }
    pauseMusic();
    paused = true;
  }

  public void showNotify()
  {
  }

  public void paint(Graphics g)
  {
    if (paused)
    {
      g.setColor(0);
      g.fillRect(0, 0, this.widthCase, this.heightCase);
      g.setColor(16711680);
      g.setFont(Font.getFont(32, 1, 0));
      g.drawString("按5键或中间键继续", this.widthCase / 2, this.heightCase / 2, 0x10 | 0x1);
      return;
    }
    if ((introActive) || (menuActive))
    {
      g.setColor(0);
      g.fillRect(0, 0, this.widthCase, this.heightCase);
      // Anchor 20 is top-left. Shifts bind looser than minus, so x is (w - logoW) >> 1 and y is
      // (h/2 - logoH) >> 1; for example h = 320 and logoH = 100 gives y = 30, in the upper half.
      g.drawImage(this.gameLogo, this.widthCase - this.gameLogo.getWidth() >> 1, this.heightCase / 2 - this.gameLogo.getHeight() >> 1, 20);

      if (starsEnabled) {
        g.drawImage(wideScreen ? this.logoFrames[2] : this.logoImage, this.starsStartX, this.starsY, 20);
        // Stars are vertically centred against the logo drawn beside them.
        int i = this.starsY + ((wideScreen ? this.logoFrames[2].getHeight() : this.logoImage.getHeight()) - this.starImage.getHeight() >> 1);
        // Five star slots follow the logo. Slots at or past starCount show the right half of
        // star.png and the others the left half; with starCount 3, slots 0–2 use the left half and
        // 3–4 the right.
        for (int j = 0; j < 5; j++)
          drawStar((wideScreen ? this.logoFrames[2].getWidth() : this.logoImage.getWidth()) + this.starsStartX + this.starSpacing + j * (this.starSpacing + (this.starImage.getWidth() >> 1)), i, j >= this.starCount ? this.starImage.getWidth() >> 1 : 0, 0, g);
      }
      else
      {
        g.drawImage(wideScreen ? this.logoFrames[2] : this.logoImage, this.widthCase / 2, this.starsY, 0x1 | 0x10);
      }
      if (menuActive)
        g.drawImage(this.soundAskImage, 0, this.heightCase - this.soundAskImage.getHeight(), 20);

    }
    else if (animating) {
      g.setColor(0);
      g.fillRect(0, 0, this.widthCase, this.heightCase);
      // Narrow screens show one whole logo frame, centred, per step.
      if (wideScreen)
        drawIntroFrame(g);
      else
        g.drawImage(this.logoFrames[frameIndex], this.widthCase - this.logoFrames[frameIndex].getWidth() >> 1, this.heightCase - this.logoFrames[frameIndex].getHeight() >> 1, 20);
    }
    else
    {
      g.setColor(0);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }
  }
  
  /**
   * Drops the worker reference; run calls it from its finally block once the sequence has ended.
   */
  public synchronized void stopThread() {
    if (this.thread != null) {
      this.thread = null;
    }
  }

  public void run() {
    try {
      int i = 0;
      // The intro lasts three unpaused 500 ms ticks. The third one sets animating, so the
      // animation runs even when no prompt is shown.
      while (introActive) {
        refreshRegion(-1);
        Thread.sleep(500L);
        if (!paused)
          i++;
        if (!(introActive = i < 3))
        {
          animating = true;
        }
      }
      // This loop spins until keyPressed clears menuActive, so the sound menu waits for its answer.
      while (menuActive) {
        refreshRegion(-1);
        Thread.sleep(200L);
      }

      while (animating) {
        if (!played) {
          played = true;
        }
        if (wideScreen)
        {
          // Music starts only on the first row, and not while paused.
          if (frameIndex == 0 && !paused) {
            startMusic();
          }
          refreshRegion(-1);
          // Each row's index 6 sets how long it stays up: 500 ms for the first row, 1000 ms for
          // the last and frameDelay for the rest.
          Thread.sleep(this.frameSpec[frameIndex][6]);
          if (!paused)
            frameIndex += 1;
          // Keeps at least frameDelay ms between consecutive timestamps, sleeping the remainder if
          // a frame came too fast.
          if (this.lastFrameTime == 0L) {
            this.lastFrameTime = System.currentTimeMillis();
          } else {
            long l = System.currentTimeMillis() - this.lastFrameTime;
            if (l < frameDelay) {
              Thread.sleep(frameDelay - l);
            }
            this.lastFrameTime = System.currentTimeMillis();
          }
          
          // Running past the last row ends the animation loop, and the finally block then switches
          // screens.
          if (frameIndex >= this.frameSpec.length)
            animating = false;
        }
        else
        {
          refreshRegion(-1);
          Thread.sleep(1000L);
          if (!paused)
            frameIndex += 1;
          // Each of the three narrow frames shows for one second; while paused the same frame
          // repeats.
          if (frameIndex < this.logoFrames.length)
            continue;
          animating = false;
        }
      }
    }
    catch (Exception ex)
    {
    }
    finally
    {
      // Runs on normal exit or any exception: it marks the splash finished and, when a next screen
      // exists, shows it and frees images and audio.
      stopThread();
      Game.splashActive = false;
      running = false;
      if (this.nextDisplay != null) {
        running = false;
        Display.getDisplay(this.midlet).setCurrent(this.nextDisplay);
        releaseResources();
      }
    }
  }

  public void loadImages() {
    try {
      this.starImage = Image.createImage("/bin/gplus/star.png");
      this.gameLogo = Image.createImage("/bin/gplus/gameLogo.png");
      if (!Game.soundAsked) {
        this.soundAskImage = Image.createImage("/bin/gplus/soundAsk.png");
      }

      // Six frames on wide screens and three on narrow ones, loaded as logo0.png upward.
      this.logoFrames = new Image[wideScreen ? 6 : 3];
      for (int i = 0; i < this.logoFrames.length; i++) {
        this.logoFrames[i] = Image.createImage("/bin/gplus/logo" + i + ".png");
      }

      if (wideScreen) {
        this.backgroundImage = Image.createImage("/bin/gplus/bg.png");
        this.logo51Image = Image.createImage("/bin/gplus/logo51.png");
        this.logo52Image = Image.createImage("/bin/gplus/logo52.png");
        // Per-size tuning of column x positions and offsets; other sizes keep the defaults.
        switch (this.heightCase) {
        case 208:
          if (this.widthCase == 208) {
            this.logoXs[0] = 51;
            this.logoXs[1] = 102;
            this.logoXs[2] = 154;
          }
          break;
        case 320:
          this.logoXs[0] = 49;
          this.logoXs[1] = 120;
          this.logoXs[2] = 190;
          this.logoOffsetA = 58;
          this.logoOffsetB = 38;
        }
      } else {
        this.logoImage = Image.createImage("/bin/gplus/logoo.png");
      }
      // The logo beside the stars is the one paint draws: logoFrames[2] on wide screens, logoo.png on
      // narrow ones.
      this.starSpacing = 2;
      // Centres the logo, five half-width stars and their spacing. Example: width 240, star image
      // 20 wide, logo 100 wide: 240 - 5*(2+10) - 100 - 2 = 78, shifted gives 39.
      this.starsStartX = (this.widthCase - 5 * (this.starSpacing + this.starImage.getWidth() / 2) - (wideScreen ? this.logoFrames[2] : this.logoImage).getWidth() - this.starSpacing >> 1);
      this.starsY = (this.heightCase >> 1);
    } catch (Exception ex) {
    }
  }

  public void initPlayer() {
    // Audio is prepared only when the prompt is shown on a wide screen; otherwise player stays as
    // it was.
    if ((menuActive) && 
      (wideScreen)) {
      try {
        switch (this.soundType) {
        case 0:
          player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mid"), "audio/midi");
          break;
        case 1:
          player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.wav"), "audio/x-wav");
          break;
        case 2:
          player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mp3"), "audio/mpeg");
          break;
        }

        // realize and prefetch acquire resources up front, so start later begins with less delay.
        player.realize();
        player.prefetch();
      } catch (Exception ex) {
      }
    }
  }

  public static void startMusic() {
    if ((soundOn) && (wideScreen)) {
      try {
        if (player != null) {
          // Volume is set only when the device offers a VolumeControl.
          VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
          if (volumeControl != null) {
            volumeControl.setLevel(100);
          }
          if (mediaTime > 0L) {
            player.setMediaTime(mediaTime);
          }
          player.start();
          Thread.yield();
        }
      } catch (Exception ex) {
      }
    }
  }

  public static void pauseMusic() {
    if ((soundOn) && (wideScreen)) {
      try {
        if (player != null) {
          if (mediaTime > 0L) {
            mediaTime = 0L;
          }
          // Saves the current position before stopping, so the next startMusic continues from
          // there.
          mediaTime = player.getMediaTime();
          player.stop();
        }
      } catch (Exception ex) {
      }
    }
  }

  public void releaseResources() {
    this.gameLogo = null;
    this.soundAskImage = null;
    this.starImage = null;
    this.backgroundImage = null;
    // Clears every frame before dropping the array, then stops and closes the player; errors while
    // closing are ignored.
    for (int i = 0; i < this.logoFrames.length; i++) {
      this.logoFrames[i] = null;
    }

    this.logoFrames = null;
    this.logo51Image = null;
    this.logo52Image = null;
    this.logoImage = null;
    if (player != null)
      try {
        player.stop();
        player.close();
        player = null;
      } catch (Exception ex) {
      } 
  }

  /**
   * For each of three columns, the image code is at index 2i and its y offset or marker at 2i+1;
   * for example, a row starting {2, 16, …} draws logoFrames[2] centred at logoXs[0], y = 116 +
   * logoOffsetA.
   */
  private void drawIntroFrame(Graphics g) {
    if (wideScreen) {
      g.drawImage(this.backgroundImage, 0, 0, 0);
      for (int i = 0; i < 3; i++)
        if (this.frameSpec[frameIndex][(i * 2)] != -1) {
          int j = this.logoXs[i];
          // Code 3 is drawn at column 0's x and code 4 at column 2's x, whatever column holds it.
          if (this.frameSpec[frameIndex][(i * 2)] == 3)
            j = this.logoXs[0];
          else if (this.frameSpec[frameIndex][(i * 2)] == 4)
            j = this.logoXs[2];
          // Code 5 reads its offset field as a marker: typeCodes[0] draws logo51, [1] draws
          // logoFrames[5], [2] draws logo52, [3] draws nothing. Columns 1 and 2 shift one pixel
          // left.
          if (this.frameSpec[frameIndex][(i * 2)] == 5) {
            int[] xShift = { 0, -1, -1 };
            if (this.frameSpec[frameIndex][(i * 2 + 1)] == this.typeCodes[0])
              g.drawImage(this.logo51Image, j + xShift[i], 73 + this.logoOffsetB, 0x10 | 0x1);
            else if (this.frameSpec[frameIndex][(i * 2 + 1)] == this.typeCodes[1])
              g.drawImage(this.logoFrames[this.frameSpec[frameIndex][(i * 2)]], j, 100 + this.logoOffsetA, 3);
            else if (this.frameSpec[frameIndex][(i * 2 + 1)] == this.typeCodes[2])
              g.drawImage(this.logo52Image, j + xShift[i], 72 + this.logoOffsetB, 0x10 | 0x1);
          } else {
            // Anchor 3 centres the frame on both axes at the column x and row offset.
            g.drawImage(this.logoFrames[this.frameSpec[frameIndex][(i * 2)]], j, this.frameSpec[frameIndex][(i * 2 + 1)] + 100 + this.logoOffsetA, 3);
          }
        }
    }
  }

  public void refreshRegion(int region) {
    int i = 0; int j = 0; int k = 0; int m = 0;
    // Region 0 repaints from the top of the prompt image downward for half the screen height; any
    // other value repaints the whole canvas.
    switch (region) {
    case 0:
      m = this.heightCase >> 1;
      i = 0;
      j = this.heightCase - this.soundAskImage.getHeight();
      k = this.widthCase;

      break;
    default:
      m = this.heightCase;
      i = 0;
      j = 0;
      k = this.widthCase;
    }

    repaint(i, j, k, m);
    // Blocks until the paint is done, so the worker's next sleep follows a finished frame.
    serviceRepaints();
  }

  private void drawStar(int x, int y, int offsetX, int offsetY, Graphics g)
  {
    // Clipping to half the image width shows one half of star.png, chosen by offsetX; the
    // full-screen clip is restored afterward.
    g.setClip(x, y, this.starImage.getWidth() >> 1, this.starImage.getHeight());
    g.drawImage(this.starImage, x - offsetX, y - offsetY, 20);

    g.setClip(0, 0, this.widthCase, this.heightCase);
  }
  public static void drawMoreGame(Graphics g, int width, int height, boolean leftKey, boolean rightKey) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    // Loads the image on first use and caches it statically; a failed load leaves it null, so the
    // next call tries again.
    if (moreGameImage == null)
    {
      try {
        moreGameImage = Image.createImage("/bin/gplus/moreGame.png");
      } catch (Exception ex) {
      }
    }
    g.drawImage(moreGameImage, width / 2, height / 2, 3);
  }

  public static void openMoreGame(final boolean resume) {
    // platformRequest runs on its own thread, not the caller's.
    new Thread() {
      private final boolean resumeGame = resume;

      public void run() {
        try {
          String str = Game.moreGameUrl;
          // Falls back to a fixed address when Game.moreGameUrl is null.
          if (str == null) str = "http://moregames.example/gamecms/go/jpgd";
          CMIDlet.instance.platformRequest(str);
          System.out.println(">>..URL:" + str);
        } catch (Exception ex) {
        }
        // Resumes the game after the request even if it threw.
        if (this.resumeGame) {
          Game.resume();
          KeyState.reset();
        }
      }
    }
    .start();
  }
}
