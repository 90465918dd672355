import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one canvas: its thread ticks every 70 ms (KeyState, the current state's update, a
 * repaint), and its statics hold the world, the actors and the events that the other classes read.
 */
public class Game extends Canvas implements Runnable {

	/** 一帧的毫秒数 */
	public static final int TICK = 70;

	/** 等待开场画面结束 */
	public static final int STATE_SPLASH = 0;
	public static final int STATE_TITLE = 2;
	public static final int STATE_PLAY = 4;

	/***************************************************************************
	 * 生命周期
	 **************************************************************************/
	private static Thread thread;
	private static volatile boolean running;
	private static volatile boolean paused;

	public static boolean splashStarted;
	public static boolean splashActive;
	public static boolean soundAsked;
	public static boolean soundEnabled;
	public static String moreGameUrl;

	/***************************************************************************
	 * 状态
	 **************************************************************************/
	public static int currentState = STATE_SPLASH;
	public static int returnState;
	public static int loadedState = STATE_PLAY;
	/** 标题菜单的光标 */
	public static int titleCursor;

	/***************************************************************************
	 * 世界
	 **************************************************************************/
	public static int cameraX;
	public static int cameraY;
	public static short[] viewRect = new short[4];
	public static short[] activeArea = new short[4];
	public static boolean mapVisible;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int overlayMode;
	public static boolean primaryOverlay;
	public static boolean secondaryOverlay;
	public static boolean showHealthBars;
	public static int shakeAmount;
	public static int shakeTime;

	/***************************************************************************
	 * 角色
	 **************************************************************************/
	public static Player2 player;
	public static Actor[] party = new Actor[0];
	public static Actor[] actors = new Actor[0];
	public static Actor[] entities = actors;
	public static Actor[] pickups = new Actor[0];
	public static short[] actorOrder = new short[0];
	public static int actorCount;

	/** 按类别编号 (state[0]) 的表 */
	public static byte[] classFlags = new byte[0];
	public static byte[] classTypes = new byte[0];
	public static byte[] actorTypes = new byte[0];
	public static byte[] actorTypeFlags = new byte[0];
	public static int[] nameColors = { 0xFFFFFF };
	public static short[] sceneValues;

	/***************************************************************************
	 * 动画
	 **************************************************************************/
	public static AnimatedSprite[] sprites = new AnimatedSprite[0];
	public static AnimatedSprite[] animations = sprites;
	public static AnimatedSprite[] effectSprites = sprites;
	public static short[] animFrames;
	public static int frameCounter;
	public static int frameCount;
	public static short currentScene;
	public static int pathFrame;
	public static byte[][][] pathData = new byte[0][][];
	public static int sceneIndex;
	public static Image smallNumberImage;
	public static Image largeNumberImage;

	/***************************************************************************
	 * 事件与任务
	 **************************************************************************/
	public static Trigger activeTrigger;
	public static Actor[] triggerTarget;
	public static int triggerTargetId;
	public static int triggerStep;
	public static int eventId;
	public static Actor eventSource;
	public static byte[] eventFlags = new byte[64];
	public static Vector quests = new Vector();
	public static String[] questTexts = new String[0];
	public static int[] questStates = new int[0];
	public static int randomBase = 100;

	/** 开锁 */
	public static int lockLevel;
	public static boolean lockPending;
	public static boolean unlockSuccess;
	public static boolean unlockFailed;
	public static boolean needKey;
	public static boolean usingKey;
	public static boolean transformUnlocked;

	/** 战斗: 暴击提示与击杀结算 */
	public static final Battle battleManager = new Battle();

	/** 存档 */
	public static boolean[] saveExists = new boolean[2];
	private static String[] saveSummaries = { "", "" };

	static {
		sceneValues = new short[2];
	}

	public Game() {
		setFullScreenMode(true);
		running = true;
		paused = false;
		thread = new Thread(this);
		thread.start();
	}

	/***************************************************************************
	 * 生命周期
	 **************************************************************************/

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				tick();
			}
			long wait = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 一帧: 按键取样, 当前状态的更新, 重绘 */
	private void tick() {
		if (currentState == STATE_SPLASH) {
			if (!splashStarted && isShown()) {
				splashActive = true;
				new SplashCanvas(CMIDlet.instance, this, 240, 320, true);
				soundAsked = true;
			} else if (splashStarted && !splashActive) {
				setState(STATE_TITLE);
			}
			return;
		}
		KeyState.update();
		frameCount++;
		switch (currentState) {
			case STATE_TITLE :
				updateTitle();
				break;
			default :
				break;
		}
		repaint();
		serviceRepaints();
	}

	/** 暂停游戏循环 (pauseApp 与画布被遮住时) */
	public void hideNotify() {
		paused = true;
	}

	public void showNotify() {
		paused = false;
	}

	/** destroyApp: 结束游戏线程 */
	public static void shutdown() {
		running = false;
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
	}

	/** 更多游戏的链接打开之后回到游戏 */
	public static void resume() {
		paused = false;
		if (CMIDlet.canvas != null) {
			javax.microedition.lcdui.Display.getDisplay(CMIDlet.instance).setCurrent(CMIDlet.canvas);
		}
	}

	/***************************************************************************
	 * 按键
	 **************************************************************************/

	/** 原始键码转为 KeyState 的键码: -1..-7 为 1..7, -8 为 -1, 数字与 * # 不变 */
	public static int translateKey(int keyCode) {
		if (keyCode <= -1 && keyCode >= -7) {
			return -keyCode;
		}
		if (keyCode == -8) {
			return -1;
		}
		return keyCode;
	}

	protected void keyPressed(int keyCode) {
		KeyState.keyEvent(translateKey(keyCode), true);
	}

	protected void keyReleased(int keyCode) {
		KeyState.keyEvent(translateKey(keyCode), false);
	}

	/***************************************************************************
	 * 状态
	 **************************************************************************/

	public static void setState(int state) {
		currentState = state;
		KeyState.reset();
	}

	/** Npc 对话开始事件 eventId */
	public static void changeMode(byte state) {
		setState(state);
	}

	private static void updateTitle() {
		int count = Ui.menuLabels.length;
		if (KeyState.wasPressed(1)) {
			titleCursor = (titleCursor + count - 1) % count;
		} else if (KeyState.wasPressed(2)) {
			titleCursor = (titleCursor + 1) % count;
		} else if (KeyState.wasPressed(16384 | 4096)) {
			chooseTitleItem(titleCursor);
		}
	}

	/** 标题菜单: 初入江湖, 再征沙场, 关于, 帮助, 卸甲归田 */
	public static void chooseTitleItem(int item) {
		switch (item) {
			case 4 :
				shutdown();
				CMIDlet.instance.notifyDestroyed();
				break;
			default :
				break;
		}
	}

	/***************************************************************************
	 * 绘制
	 **************************************************************************/

	protected void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		switch (currentState) {
			case STATE_TITLE :
				drawTitle(g);
				break;
			default :
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				break;
		}
	}

	private static void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int y = 160 - Ui.menuLabels.length * 14;
		for (int i = 0; i < Ui.menuLabels.length; i++) {
			boolean selected = i == titleCursor;
			g.setFont(selected ? Ui.boldFont : Ui.smallFont);
			GameUtils.drawOutlinedString(g, Ui.menuLabels[i], 120, y + i * 28, Graphics.HCENTER | Graphics.TOP,
					selected ? 0xFFFF00 : 0xFFFFFF, 0);
		}
	}

	/** 画出地图, 角色与掉落; 没有场景时什么也不画 */
	public static void drawWorld(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}

	/** 画出图片的一块, transform 为引擎的 0..7 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor,
			int transform) {
		if (img == null) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, SpriteSheet.toSpriteTransform(transform), x, y, anchor);
	}

	public static void drawEffect(Graphics g, int id, int x, int y) {
		effectSprites[1].drawCells(g, id, 0, x, y, false);
	}

	public static void shake(int amount, int time) {
		shakeAmount = amount;
		shakeTime = time / TICK;
	}

	/***************************************************************************
	 * 角色
	 **************************************************************************/

	public static void registerActor(Actor a) {
	}

	/** 角色的场景脚本: 玩家进入它的区域时开始事件 state[5] */
	public static void updateActor(Actor a) {
	}

	public static int findFreeEntitySlot() {
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public static Actor[] resolveTarget(int actorId) {
		return null;
	}

	public static String getText(int id) {
		return "";
	}

	public static String describeLevel(int n) {
		return "";
	}

	public static short toShort(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	/***************************************************************************
	 * 存档
	 **************************************************************************/

	public static boolean saveGame(String store, int slot) {
		return false;
	}

	public static boolean loadGame(String store, int slot) {
		return false;
	}

	public static void loadSaveInfo() {
	}

	public static String[] getSaveSummaries() {
		return saveSummaries;
	}

	/** 打开随游戏打包的数据文件 */
	public static DataInputStream openResource(String name) {
		return new DataInputStream(Game.class.getResourceAsStream(name));
	}

	/** 暴击提示与击杀结算 */
	public static final class Battle {
		public void showTip(int kind, String text) {
		}

		public void onActorKilled(Actor a) {
		}
	}
}
