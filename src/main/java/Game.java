/*
 * Runs the whole game on one canvas and a thread it starts itself; each pass of the loop samples
 * keys, runs the current state's update and then repaints synchronously. The world, actors,
 * events, quests and save slots are all statics that the state handlers share. A new game or a
 * load goes through loadResources and then loadScene. The terrain is built into Collision, and
 * each ACTOR_ROWS entry becomes an actor stored at its id in actors[]. On each play frame
 * updatePlay first marks occupied cells, then updates actors in the y-sorted actorOrder, and then
 * refreshScene rebuilds that order and the camera for the next frame and for paint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game's one canvas: its thread ticks every 70 ms (KeyState, the current state's update, a
 * repaint), and its statics hold the world, the actors and the events that the other classes read.
 */
public class Game extends Canvas implements Runnable {

	/** 一帧的毫秒数 */
	public static final int TICK = 70;

	/** 等待开场画面结束 */
	public static final int STATE_SPLASH = 0;
	/** 标题的关于与帮助 */
	public static final int STATE_ABOUT = 1;
	public static final int STATE_TITLE = 2;
	public static final int STATE_HELP = 3;
	public static final int STATE_PLAY = 4;
	/** 玩家死了: 游戏结束的画面, 然后回到标题 */
	public static final int STATE_GAME_OVER = 5;
	/** 卸甲归田: 更多游戏的画面, 左软键打开链接, 右软键退出 */
	public static final int STATE_MORE_GAMES = 6;
	/** 游戏中的菜单 (Notifier 的菜单 14) */
	public static final int STATE_MENU = 7;
	/** 事件结束 (商店与铁匠回到这里) */
	public static final int STATE_EVENT_END = 8;
	/** 标题进入的读取记录页 (菜单 13) */
	public static final int STATE_LOAD = 12;
	/** Npc 或脚本开始的事件 */
	public static final int STATE_EVENT = 13;
	/** 回到铁匠的合成页 (菜单 10) */
	public static final int STATE_SYNTH = 24;
	/** 快捷键设置 (菜单 22) */
	public static final int STATE_QUICK_KEYS = 34;

	/***************************************************************************
	 * 生命周期
	 **************************************************************************/
	private static Thread thread;
	/**
	 * Written by shutdown, which can run on another thread, and read at the top of every loop
	 * pass, so it must be volatile for the loop to see the change.
	 */
	private static volatile boolean running;
	/**
	 * When set, the loop keeps sleeping about one TICK per pass but skips tick(), so no keys are
	 * sampled and nothing is repainted.
	 */
	private static volatile boolean paused;

	/**
	 * tick leaves the splash state only once splashStarted is true and splashActive is false.
	 */
	public static boolean splashStarted;
	public static boolean splashActive;
	public static boolean soundAsked;
	/**
	 * Gates startMusic; when it is false the bgm player is never created.
	 */
	public static boolean soundEnabled;
	public static String moreGameUrl;

	/***************************************************************************
	 * 状态
	 **************************************************************************/
	public static int currentState = STATE_SPLASH;
	/**
	 * updateEvent sets this to STATE_EVENT_END before it opens a shop or the synth page.
	 */
	public static int returnState;
	/**
	 * Filled from the third int of a save record by loadGame; saveGame always writes STATE_PLAY
	 * there.
	 */
	public static int loadedState = STATE_PLAY;
	/** 标题菜单的光标 */
	public static int titleCursor;
	/** 进入当前状态后的帧数 */
	private static int stateTicks;

	/***************************************************************************
	 * 世界
	 **************************************************************************/
	public static int cameraX;
	public static int cameraY;
	/**
	 * Rebuilt by refreshScene as {left, top, right, bottom} of the 240x320 view, in world pixels.
	 */
	public static short[] viewRect = new short[4];
	/**
	 * Set by loadScene to the whole map, from (0, 0) to the map's pixel width and height.
	 */
	public static short[] activeArea = new short[4];
	/**
	 * Copied from primaryOverlay on every play frame, and showHealthBars from secondaryOverlay.
	 */
	public static boolean mapVisible;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int overlayMode;
	public static boolean primaryOverlay;
	public static boolean secondaryOverlay;
	public static boolean showHealthBars;
	public static int shakeAmount;
	/**
	 * Counted in frames, not ms: shake divides by TICK, and updatePlay lowers it by one per frame.
	 */
	public static int shakeTime;

	/***************************************************************************
	 * 角色
	 **************************************************************************/
	public static Player2 player;
	/**
	 * Holds only the player; loadScene rebuilds it after the actors are created.
	 */
	public static Actor[] party = new Actor[0];
	/**
	 * Indexed by each actor's id (state[1]), which registerActor uses as the slot. Slots are set
	 * to null when an actor's death animation ends.
	 */
	public static Actor[] actors = new Actor[0];
	/**
	 * Always points to the same array as actors; loadScene and loadGame reassign both together.
	 */
	public static Actor[] entities = actors;
	/**
	 * Parallel to actors: refreshScene keeps only the InventoryItem slots and leaves every other
	 * entry null.
	 */
	public static Actor[] pickups = new Actor[0];
	/**
	 * Its first actorCount entries are actor slots sorted by y. They give the order for updates
	 * and for drawing, so actors lower on screen are drawn over higher ones.
	 */
	public static short[] actorOrder = new short[0];
	public static int actorCount;

	/**
	 * 按类别编号 (state[0]) 的表: 0 玩家, 1 掉落, 2/3 Fighter, 4 Soldier, 5 Sentinel, 6-8 Walker,
	 * 9/10 Npc, 11/12 Trigger, 13 Decoy. classFlags: 2/4 战斗, 有血条, 32 玩家; classTypes: 建立的类;
	 * actorTypes: 小地图的颜色; actorTypeFlags: 1 玩家的攻击可以打到.
	 */
	public static byte[] classFlags = { 32, 0, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * createActor switches on these codes. Any code without a case, such as 'I' or 'D', yields a
	 * Decoy.
	 */
	public static byte[] classTypes = { 'P', 'I', 'F', 'G', 'S', 'T', 'W', 'X', 'Y', 'N', 'B', 'R', 'Q', 'D' };
	public static byte[] actorTypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 1, 0, 0, 0 };
	public static byte[] actorTypeFlags = { 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0 };
	public static int[] nameColors = { 0xFFFFFF, 0xFFD040, 0xFF6060 };
	/** 每个类别的动画编号; 掉落物品取 [currentScene] */
	public static short[] sceneValues;

	/***************************************************************************
	 * 场景数据 (本游戏唯一的一个场景)
	 **************************************************************************/
	/** 地形: '.' 空地 (0), '#' 墙 (1), '~' 水 (16, 骑乘时可过) */
	public static final String[] MAP = {
		"########################",
		"#......................#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#...##.................#",
		"#...##.........##......#",
		"#..............##......#",
		"#......................#",
		"#......................#",
		"#..........#...........#",
		"#..........#...........#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#.....###..............#",
		"#......................#",
		"#......................#",
		"#..................##..#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#~~~~~~~~~~~~~~~~~~~~~~#",
		"#......................#",
		"#......................#",
		"#......................#",
		"#......................#",
		"########################" };
	/**
	 * Used both as the Collision tile size and to turn MAP rows and columns into pixels.
	 */
	public static final int TILE = 16;

	/**
	 * 每个角色的出生数据 (state 数组): [0] 类别, [1] 编号, [2] 标志 (8 可交互, 16 可见), [3] 状态,
	 * [4] 碰撞方式, [5] 脚本, [6] 动画, [7] 动作, [8]/[9] x,y, [10..13] 区域, [15] 朝向, [16] 速度,
	 * [17] 名字, [18] 名字颜色. 敌人: [19]/[20] 追击半径/角度, [21]/[22] 出招半径/角度, [27] 攻击,
	 * [28] 防御, [29] 冷却, [30] 转身间隔, [31] 第二招几率, [33] 反击后出招几率, [34] 格挡几率,
	 * [35] 掉落几率, [36] 药品, [37] 装备, [38] 金钱, [39] 生命, [40] 经验. Npc: [19] 掉落几率,
	 * [20] 药品, [21] 装备, [22] 金钱, [23] 事件. 玩家: [19] 跑动速度, [20] 备用.
	 */
	public static final short[][] ACTOR_ROWS = {
		// 0 玩家
		{ 0, 0, 24, 0, 0, -1, 2, 0, 200, 232, 0, 0, 0, 0, 0, 3, 3, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// 1 莽汉 (Fighter 0)
		{ 2, 1, 24, 0, 0, -1, 4, 0, 72, 200, 0, 0, 0, 0, 0, 1, 2, 0, 0, 90, 128, 28, 96, 0, 0, 0, 0, 30, 12, 20, 20, 0, 0, 20, 20, 60, 0, 0, 30, 60, 12 },
		// 2 刀客 (Fighter 1)
		{ 3, 2, 24, 0, 0, -1, 4, 0, 312, 264, 0, 0, 0, 0, 0, 0, 2, 1, 1, 90, 128, 28, 96, 0, 0, 0, 0, 36, 14, 25, 20, 30, 0, 20, 25, 60, 1, 3, 40, 80, 16 },
		// 3 兵卒 (Soldier)
		{ 4, 3, 24, 0, 0, -1, 5, 0, 88, 328, 0, 0, 0, 0, 0, 1, 2, 2, 0, 90, 128, 28, 96, 0, 0, 0, 0, 0, 15, 25, 20, 0, 0, 20, 15, 60, 4, 5, 50, 90, 20 },
		// 4 卫士 (Sentinel)
		{ 5, 4, 24, 0, 0, -1, 6, 0, 88, 440, 0, 0, 0, 0, 0, 0, 2, 3, 2, 90, 128, 28, 96, 0, 0, 0, 0, 40, 18, 30, 20, 30, 0, 20, 30, 60, 7, 1, 80, 120, 30 },
		// 5 飞鸟 (Walker 0: 玩家走近时飞走)
		{ 6, 5, 24, 0, 0, -1, 7, 0, 136, 152, 104, 120, 168, 184, 0, 0, 4, -1, 0 },
		// 6 草丛里的野兔 (Walker 1: 玩家走过时受惊)
		{ 7, 6, 24, 0, 0, -1, 7, 0, 232, 296, 216, 280, 248, 312, 0, 0, 2, -1, 0 },
		// 7 货车 (Walker 2: 一直朝一个方向走, 出了地图边就从另一边绕回)
		{ 8, 7, 24, 0, 0, -1, 7, 0, 40, 376, 0, 0, 0, 0, 0, 1, 2, -1, 0 },
		// 8 药铺老板, 9 铁匠铺老板, 10 铁匠, 11 村长, 12 上锁的箱子 (Npc 0)
		{ 9, 8, 24, 0, 0, -1, 8, 0, 56, 56, 0, 0, 0, 0, 0, 3, 0, 4, 0, 0, -1, -1, 0, 1 },
		{ 9, 9, 24, 0, 0, -1, 8, 0, 104, 56, 0, 0, 0, 0, 0, 3, 0, 5, 0, 0, -1, -1, 0, 2 },
		{ 9, 10, 24, 0, 0, -1, 8, 0, 152, 56, 0, 0, 0, 0, 0, 3, 0, 6, 0, 0, -1, -1, 0, 3 },
		{ 9, 11, 24, 0, 0, -1, 8, 0, 200, 56, 0, 0, 0, 0, 0, 3, 0, 7, 0, 0, -1, -1, 0, 4 },
		{ 9, 12, 24, 0, 0, -1, 9, 0, 248, 56, 0, 0, 0, 0, 0, 3, 0, 8, 0, 100, 3, 2, 200, 5 },
		// 13 木箱 (Npc 1: 打碎后掉落)
		{ 10, 13, 24, 0, 0, -1, 9, 0, 296, 104, 288, 88, 304, 104, 0, 0, 0, -1, 0, 100, 8, -1, 25, 0 },
		// 14 木人 (Decoy)
		{ 13, 14, 24, 0, 0, -1, 0, 0, 328, 168, 0, 0, 0, 0, 0, 0, 0, 9, 0 },
		// 15 石碑 (Trigger 0, 事件 6), 16/17 河两岸的渡口 (Trigger 1, 路径 0 过河, 1 回来)
		{ 11, 15, 8, 0, 0, 6, -1, 0, 184, 284, 160, 272, 208, 296, 0, 0 },
		{ 12, 16, 8, 0, 0, -1, -1, 0, 304, 368, 288, 360, 320, 376, 0, 0 },
		{ 12, 17, 8, 0, 0, -1, -1, 0, 272, 408, 256, 400, 288, 416, 0, 0 } };

	/**
	 * 路径: [片段] = 关键帧 {路径帧, 动作, 前进, x, y, 标记} (标记 8 结束), 载入时转为 9 字节的记录. 两个渡口的
	 * 路不经过对方的区域, 否则对方的触发器会接过路径.
	 */
	private static final short[][][] PATH_KEYS = {
		{ { 0, 5, 0, 304, 368, 0 }, { 12, 2, 0, 304, 424, 0 }, { 13, 2, 0, 304, 424, 8 } },
		{ { 0, 4, 0, 272, 408, 0 }, { 12, 1, 0, 272, 352, 0 }, { 13, 1, 0, 272, 352, 8 } } };

	/** 触发器 (编号) 播放的路径组: {角色编号, 片段, ...} */
	private static final short[][] PATH_SETS = { { 16, 0, 0 }, { 17, 0, 1 } };

	/**
	 * 事件 (编号为 Npc 的 state[23] 或脚本 state[5]): 说话的人, 他的话, 说完后的动作 (0 只说话, 1 药铺, 2 铁匠铺,
	 * 3 铁匠, 4 任务, 5 开锁). 任务的话按任务状态 (0, 1, 99, 100) 选.
	 */
	public static final String[] EVENT_NAMES = { "", "药铺老板", "铁匠铺老板", "铁匠", "村长", "箱子", "石碑" };
	/**
	 * The quest event (action 4) has four lines, and drawEventWords picks one by questStates[0].
	 * Every other event shows its first line.
	 */
	public static final String[][] EVENT_WORDS = { {}, { "客官要买些什么药?" }, { "上好的兵器铠甲, 客官看看?" },
			{ "拿装备和血晶石来, 我帮你炼得更好。" },
			{ "村外的莽汉和刀客欺压百姓, 少侠去把他们赶走吧!", "莽汉和刀客还在村外作恶。", "多谢少侠, 这是一点心意。", "少侠的大恩, 村里人不会忘记。" },
			{ "箱子上了锁, 要用钥匙打开。" }, { "石碑上写着: 南边的河只有骑马或走渡口才能过去。" } };
	/**
	 * Indexed by eventId, it chooses what updateEvent does once the words have been read.
	 */
	private static final byte[] EVENT_ACTIONS = { 0, 1, 2, 3, 4, 5, 0 };
	/** 箱子的锁: 钥匙的几率 (列 2) 不小于 randomInt(lockLevel) 时打开 */
	public static final int CHEST_LOCK_LEVEL = 90;
	/** 事件打开了商店或开锁的物品页 */
	private static boolean eventMenu;

	/** 场景中的角色槽位 (出生的角色之后是掉落物品) */
	public static final int ACTOR_SLOTS = 48;

	/** 名字 (stats[3]) */
	public static final String[] NAMES = { "莽汉", "刀客", "兵卒", "卫士", "药铺老板", "铁匠铺老板", "铁匠", "村长", "箱子",
			"木人" };
	/** 玩家的称号 */
	public static final String[] TITLES = { "初出茅庐", "小有名气", "名动一方", "一代宗师" };

	/** 图集 sheet<n>.png 的帧宽与帧高 */
	public static final short[][] SHEET_SIZES = { { 8, 8 }, { 16, 24 }, { 24, 24 }, { 12, 4 }, { 16, 24 }, { 16, 24 },
			{ 16, 24 }, { 12, 12 }, { 16, 24 }, { 16, 16 }, { 10, 24 }, { 8, 8 } };
	/** 动画文件 spr<n>.dat 的个数 */
	public static final int SPRITE_COUNT = 10;
	/**
	 * Set only after every step of loadResources has run, so the loading runs once per launch.
	 */
	private static boolean resourcesLoaded;

	/***************************************************************************
	 * 动画
	 **************************************************************************/
	public static AnimatedSprite[] sprites = new AnimatedSprite[0];
	/**
	 * Point to the same array as sprites once loadResources has run.
	 */
	public static AnimatedSprite[] animations = sprites;
	public static AnimatedSprite[] effectSprites = sprites;
	public static short[] animFrames;
	public static int frameCounter;
	public static int frameCount;
	/** 掉落物品的类别编号 */
	public static short currentScene = 1;
	/**
	 * frameCounter / 3: path keyframes advance once every three play frames.
	 */
	public static int pathFrame;
	/**
	 * pathData[0][clip] holds 9-byte keyframes: frame (2 bytes, high first), action, advance, x (2
	 * bytes), y (2 bytes), flag.
	 */
	public static byte[][][] pathData = new byte[1][][];
	public static int sceneIndex;
	public static Image smallNumberImage;
	public static Image largeNumberImage;

	/***************************************************************************
	 * 事件与任务
	 **************************************************************************/
	public static Trigger activeTrigger;
	/**
	 * Pairs {actor slot, clip}, as returned by resolveTarget.
	 */
	public static short[] triggerTarget;
	public static int triggerTargetId;
	/**
	 * Below zero means the path set has not started yet; playPath then hands out the clips and
	 * sets it to 0.
	 */
	public static int triggerStep;
	public static int eventId;
	public static Actor eventSource;
	public static byte[] eventFlags = new byte[64];
	public static Vector quests = new Vector();
	public static String[] questTexts = { "除暴安良", "村长托你赶走村外的莽汉和刀客。打败他们以后回去见村长, 报酬是300金和旋风斩秘籍。" };
	/**
	 * questStates[0] moves 0 (not taken), 1 (taken), 99 (both Fighters beaten), 100 (rewarded).
	 */
	public static int[] questStates = new int[1];
	public static int randomBase = 100;

	/** 开锁 */
	public static int lockLevel;
	/**
	 * Raised by the chest event and cleared on every return to STATE_PLAY.
	 */
	public static boolean lockPending;
	/**
	 * Read by finishLock, which then clears both this flag and unlockFailed.
	 */
	public static boolean unlockSuccess;
	public static boolean unlockFailed;
	public static boolean needKey;
	public static boolean usingKey;
	/**
	 * loadScene sets this to true for every scene.
	 */
	public static boolean transformUnlocked;

	/** 战斗: 暴击提示与击杀结算 */
	public static final Battle battleManager = new Battle();

	/** 存档 */
	public static boolean[] saveExists = new boolean[2];
	/**
	 * Filled by loadSaveInfo with text such as "存档1: 3级 青石村", or with "空" for an empty slot.
	 */
	private static String[] saveSummaries = { "", "" };
	/** 场景的名字 (存档说明里的地点) */
	public static final String SCENE_NAME = "青石村";

	/** 关于与帮助的文字 ('&' 换行) */
	public static final String ABOUT_TEXT = "江湖&&一款动作角色扮演游戏。少侠初入江湖, 行侠仗义, 除暴安良, 在刀光剑影中闯出自己的名号。";
	/**
	 * '&' is the line break that drawWrappedText expects.
	 */
	public static final String HELP_TEXT = "方向键或2,4,6,8键: 行走, 移动光标&5键或中间键: 攻击, 确定, 与人交谈&左软键: 打开菜单&"
			+ "右软键: 返回&0键: 切换小地图与血条&1,3,7,9键: 快捷药品&*,#键: 快捷技能&&菜单: 属性, 装备, 物品, 技能, 任务, 系统";

	/** 标题与游戏的音乐 (玩家在开场选了有声时) */
	private static Player music;

	static {
		// Indexed by class id. The two Trigger classes get -1, which matches their animation
		// column [6] of -1 in ACTOR_ROWS.
		sceneValues = new short[] { 2, 1, 4, 4, 5, 6, 7, 7, 7, 8, 9, -1, -1, 0 };
		// Packs PATH_KEYS into byte records once, when the class loads. Values are split high byte
		// first, so frame, x and y may use 16 bits, but action, advance and flag must fit in one
		// byte.
		pathData[0] = new byte[PATH_KEYS.length][];
		for (int clip = 0; clip < PATH_KEYS.length; clip++) {
			byte[] keys = pathData[0][clip] = new byte[PATH_KEYS[clip].length * 9];
			for (int k = 0; k < PATH_KEYS[clip].length; k++) {
				short[] key = PATH_KEYS[clip][k];
				// For key {12, 2, 0, 304, 424, 0} this yields 0,12, 2, 0, 1,48, 1,-88, 0: 304 is
				// 0x130 and 424 is 0x1A8, whose low byte is stored as signed -88.
				keys[k * 9] = (byte) (key[0] >> 8);
				keys[k * 9 + 1] = (byte) key[0];
				keys[k * 9 + 2] = (byte) key[1];
				keys[k * 9 + 3] = (byte) key[2];
				keys[k * 9 + 4] = (byte) (key[3] >> 8);
				keys[k * 9 + 5] = (byte) key[3];
				keys[k * 9 + 6] = (byte) (key[4] >> 8);
				keys[k * 9 + 7] = (byte) key[4];
				keys[k * 9 + 8] = (byte) key[5];
			}
		}
	}

	/**
	 * The loop thread starts as soon as the canvas is built, in the splash state.
	 */
	public Game() {
		setFullScreenMode(true);
		// Set before start() so the new thread's first check of running does not end the loop.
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
			// Fixed step: the time the tick and its paint took is subtracted from TICK. A 50 ms
			// tick sleeps 20 ms; a 90 ms tick still sleeps 1 ms, so the thread always yields.
			long start = System.currentTimeMillis();
			if (!paused) {
				tick();
			}
			long wait = TICK - (System.currentTimeMillis() - start);
			try {
				// shutdown interrupts this sleep. The exception is swallowed, and the loop then
				// ends because running is false.
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 一帧: 按键取样, 当前状态的更新, 重绘 */
	private void tick() {
		// The splash state returns before KeyState.update and repaint, so it neither samples keys
		// nor draws this canvas.
		if (currentState == STATE_SPLASH) {
			if (!splashStarted && isShown()) {
				splashActive = true;
				new SplashCanvas(CMIDlet.instance, this, 240, 320, true);
				soundAsked = true;
			} else if (splashStarted && !splashActive) {
				// Moves on only once splashStarted is set and splashActive has gone false.
				setState(STATE_TITLE);
			}
			return;
		}
		// Sampled once per tick, before any handler, so that every wasPressed test in this frame
		// sees the same keys.
		KeyState.update();
		// Counts ticks outside the splash; drawWorld uses its parity to alternate the shake
		// offset.
		frameCount++;
		// An open dialog takes the frame: the state's own update is skipped until it closes.
		if (Notifier.dialogOpen) {
			Notifier.updateDialog();
		} else switch (currentState) {
			case STATE_TITLE :
				updateTitle();
				break;
			case STATE_PLAY :
				updatePlay();
				break;
			case STATE_GAME_OVER :
				// ++stateTicks runs first on every frame. The screen leaves after 41 frames (about
				// 2.9 s), or on a key once more than 10 frames have passed.
				if (++stateTicks > 40 || stateTicks > 10 && KeyState.wasPressed(16384 | 4096)) {
					setState(STATE_TITLE);
				}
				break;
			case STATE_MENU :
			case STATE_LOAD :
			case STATE_SYNTH :
			case STATE_QUICK_KEYS :
				Notifier.updateMenu();
				break;
			case STATE_ABOUT :
			case STATE_HELP :
				if (KeyState.wasPressed(16384 | 4096 | 8192 | 32768)) {
					setState(STATE_TITLE);
				}
				break;
			case STATE_MORE_GAMES :
				// 4096 opens the more-games link and returns to the title; 8192 ends the thread
				// and the MIDlet.
				if (KeyState.wasPressed(4096)) {
					setState(STATE_TITLE);
					SplashCanvas.openMoreGame(true);
				} else if (KeyState.wasPressed(8192)) {
					shutdown();
					CMIDlet.instance.notifyDestroyed();
				}
				break;
			case STATE_EVENT :
				updateEvent();
				break;
			case STATE_EVENT_END :
				endEvent();
				break;
			default :
				break;
		}
		// serviceRepaints blocks until paint has run, so the paint time falls inside this tick and
		// is counted in run's wait.
		repaint();
		serviceRepaints();
	}

	/** 暂停游戏循环与音乐 (pauseApp 与画布被遮住时) */
	public void hideNotify() {
		paused = true;
		// Music stops together with the loop, so a hidden canvas is silent.
		GameUtils.stopPlayer(music);
	}

	public void showNotify() {
		paused = false;
		// The splash state gets no music; startMusic first runs when the title opens.
		if (currentState != STATE_SPLASH) {
			startMusic();
		}
	}

	/** 玩家在开场选了有声时, 循环播放音乐 */
	private static void startMusic() {
		if (!soundEnabled) {
			return;
		}
		// The player is created once and set to loop without end (-1); later calls only restart
		// it.
		if (music == null) {
			music = GameUtils.createPlayer("bgm");
			GameUtils.setPlayerLoops(music, -1);
		}
		GameUtils.startPlayer(music);
	}

	/** destroyApp: 结束游戏线程 */
	public static void shutdown() {
		running = false;
		// The thread field is cleared before the interrupt, so this only wakes the loop thread's
		// sleep. When the game thread itself calls this from tick, no interrupt is needed: the
		// loop ends after the current tick.
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
	}

	/** 更多游戏的链接打开之后回到游戏 (画布已显示时不再 setCurrent: 那会排一个 hideNotify) */
	public static void resume() {
		paused = false;
		// Calls setCurrent only when the canvas is hidden, per the comment above.
		if (CMIDlet.canvas != null && !CMIDlet.canvas.isShown()) {
			Display.getDisplay(CMIDlet.instance).setCurrent(CMIDlet.canvas);
		}
	}

	/***************************************************************************
	 * 按键
	 **************************************************************************/

	/** 原始键码转为 KeyState 的键码: -1..-7 为 1..7, -8 为 -1, 数字与 * # 不变 */
	public static int translateKey(int keyCode) {
		// Example: raw -5 becomes 5, -8 becomes -1, and the '5' key (53) passes through unchanged.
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

	/** 切换状态; 菜单状态打开它们的页 */
	public static void setState(int state) {
		currentState = state;
		// stateTicks and the key state are reset, so the press that caused the switch is not seen
		// again by the new state.
		stateTicks = 0;
		KeyState.reset();
		switch (state) {
			case STATE_MENU :
				// Menu states open their Notifier page here, so callers need only setState.
				Notifier.pushMenu(14);
				break;
			case STATE_LOAD :
				Notifier.pushMenu(13);
				break;
			case STATE_SYNTH :
				Notifier.pushMenu(10);
				break;
			case STATE_QUICK_KEYS :
				Notifier.pushMenu(22);
				break;
			case STATE_TITLE :
				startMusic();
				break;
			case STATE_PLAY :
				// Leaving to play closes any shop or lock page that an event had opened.
				eventMenu = false;
				lockPending = false;
				break;
			default :
				break;
		}
	}

	/** Npc 对话开始事件 eventId */
	public static void changeMode(byte state) {
		// A thin wrapper: the byte is widened and passed on to setState.
		setState(state);
	}

	/** 事件: 选择键听完话以后做它的动作; 商店与开锁的物品页打开时由它们处理按键 */
	private static void updateEvent() {
		if (eventMenu) {
			// During the chest event, finishLock runs once Notifier.tradeKeyFlag has gone false
			// while usingKey is still set. Otherwise the open page gets the keys.
			if (usingKey && !Notifier.tradeKeyFlag) {
				finishLock();
			} else {
				Notifier.updateMenu();
			}
			return;
		}
		// The words stay on screen until confirm is pressed. The reset keeps that press from
		// reaching the page opened next.
		if (!KeyState.wasPressed(16384 | 4096)) {
			return;
		}
		KeyState.reset();
		switch (EVENT_ACTIONS[eventId]) {
			case 1 :
			case 2 :
				// Action 1 opens shop kind 0 on page 11, and action 2 opens kind 1 on page 12.
				Notifier.setShopKind((byte) (EVENT_ACTIONS[eventId] - 1));
				returnState = STATE_EVENT_END;
				eventMenu = true;
				Notifier.pushMenu(EVENT_ACTIONS[eventId] == 1 ? 11 : 12);
				break;
			case 3 :
				// The synth page, and both shops, return through STATE_EVENT_END, which endEvent
				// turns back into play.
				returnState = STATE_EVENT_END;
				setState(STATE_SYNTH);
				break;
			case 4 :
				runQuest();
				setState(STATE_PLAY);
				break;
			case 5 :
				// Sets the lock level, then the flags that finishLock and the item page read, and
				// opens page 21 on item category 1.
				lockLevel = CHEST_LOCK_LEVEL;
				lockPending = true;
				usingKey = true;
				Notifier.tradeKeyFlag = true;
				Notifier.itemCategoryIndex = 1;
				eventMenu = true;
				Notifier.pushMenu(21);
				break;
			default :
				setState(STATE_PLAY);
				break;
		}
	}

	/** 村长的任务: 接下, 完成后交还得到报酬 */
	private static void runQuest() {
		// State 1 (taken, not done) and state 100 (rewarded) do nothing here; for those states
		// only the words shown by drawEventWords change.
		switch (questStates[0]) {
			case 0 :
				questStates[0] = 1;
				quests.addElement(new int[] { 0 });
				// Checked right away, so if both Fighters are already beaten the quest goes
				// straight to 99 and the next talk pays the reward.
				updateQuests();
				Notifier.showDialog("接受任务: " + questTexts[0], "确定", null, 0);
				break;
			case 99 :
				questStates[0] = 100;
				player.addMoney(300);
				player.addDrug(10);
				Notifier.showDialog("任务完成: 得到300金和旋风斩秘籍", "确定", null, 0);
				break;
			default :
				break;
		}
	}

	/** 任务 0 在村外的莽汉与刀客 (Fighter) 都被打败时完成 */
	private static void updateQuests() {
		if (questStates[0] != 1) {
			return;
		}
		// Fighter covers classes 2 and 3, so only those two enemies count. Once a slot is set to
		// null the loop skips it.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Fighter && actors[i].stats[4] > 0) {
				return;
			}
		}
		// Reached only when no Fighter still has stats[4] above zero.
		questStates[0] = 99;
	}

	/** 开锁的物品页关了: 成功时箱子打开, 东西掉出来; 钥匙已用掉 */
	private static void finishLock() {
		if (unlockSuccess) {
			// Setting state[23] to 0 means the chest no longer carries its lock event (5).
			eventSource.state[23] = 0;
			eventSource.setState((short) 8);
			Notifier.showDialog("箱子打开了!", "确定", null, 0);
		} else if (unlockFailed) {
			Notifier.showDialog("钥匙断了, 箱子没能打开。", "确定", null, 0);
		}
		// Both results and usingKey are cleared on either path, so the next chest event starts
		// fresh.
		unlockSuccess = false;
		unlockFailed = false;
		usingKey = false;
		setState(STATE_PLAY);
	}

	/** 商店或铁匠关了, 事件结束 */
	private static void endEvent() {
		setState(STATE_PLAY);
	}

	private static void updateTitle() {
		int count = Ui.menuLabels.length;
		// Up (1) and down (2) wrap around. count is added before subtracting, so moving up from 0
		// with 5 labels gives (0 + 5 - 1) % 5 = 4, not -1.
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
			case 0 :
				newGame();
				break;
			case 1 :
				// Resources are loaded before the load page opens; loadGame calls loadResources
				// again, which then returns at once.
				loadResources();
				setState(STATE_LOAD);
				break;
			case 2 :
				setState(STATE_ABOUT);
				break;
			case 3 :
				setState(STATE_HELP);
				break;
			default :
				// Any index from 4 up leads to the more-games screen.
				setState(STATE_MORE_GAMES);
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
			case STATE_PLAY :
				drawWorld(g);
				Notifier.drawStatusPanel(g, 0);
				// The tip counts down in paint, once per repaint, so showTip's 15 lasts about 15
				// ticks.
				if (tipTime > 0) {
					tipTime--;
					g.setFont(Ui.boldFont);
					GameUtils.drawOutlinedString(g, tipText, 120, 60, Graphics.HCENTER | Graphics.TOP, 0xFF4040, 0);
				}
				break;
			case STATE_GAME_OVER :
				drawWorld(g);
				g.setFont(Ui.titleFont);
				GameUtils.drawOutlinedString(g, "胜败乃兵家常事", 120, 140, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
				break;
			case STATE_MENU :
			case STATE_LOAD :
			case STATE_SYNTH :
			case STATE_QUICK_KEYS :
				g.setFont(Ui.smallFont);
				Notifier.drawMenuStack(g);
				break;
			case STATE_ABOUT :
			case STATE_HELP :
				g.setColor(0x181829);
				g.fillRect(0, 0, 240, 320);
				g.setFont(Ui.boldFont);
				// The About and Help headings reuse title labels 2 and 3.
				GameUtils.drawOutlinedString(g, Ui.menuLabels[currentState == STATE_ABOUT ? 2 : 3], 120, 12,
						Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0);
				g.setFont(Ui.smallFont);
				g.setColor(0xFFFFFF);
				GameUtils.drawWrappedText(g, currentState == STATE_ABOUT ? ABOUT_TEXT : HELP_TEXT, 0, 12, 44, 216, 240, 20);
				Notifier.drawFooter(g);
				break;
			case STATE_MORE_GAMES :
				SplashCanvas.drawMoreGame(g, 240, 320, true, true);
				g.setFont(Ui.smallFont);
				GameUtils.drawOutlinedString(g, "更多游戏", 4, 318, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 0);
				GameUtils.drawOutlinedString(g, "退出", 236, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 0);
				break;
			case STATE_EVENT :
				g.setFont(Ui.smallFont);
				// While a shop or lock page is open during an event, that page replaces the world
				// view.
				if (eventMenu) {
					Notifier.drawMenuStack(g);
				} else {
					drawWorld(g);
					drawEventWords(g);
				}
				break;
			default :
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				break;
		}
		// Drawn after every state, so a dialog always sits on top.
		if (Notifier.dialogOpen) {
			g.setFont(Ui.smallFont);
			Notifier.drawDialog(g);
		}
	}

	private static void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Rows are 28 px apart starting at 160 - n * 14, which centres them on y = 160; with 5
		// labels they start at 90.
		int y = 160 - Ui.menuLabels.length * 14;
		for (int i = 0; i < Ui.menuLabels.length; i++) {
			boolean selected = i == titleCursor;
			g.setFont(selected ? Ui.boldFont : Ui.smallFont);
			GameUtils.drawOutlinedString(g, Ui.menuLabels[i], 120, y + i * 28, Graphics.HCENTER | Graphics.TOP,
					selected ? 0xFFFF00 : 0xFFFFFF, 0);
		}
	}

	/** 事件中说话人的名字与他的话 (Notifier.drawPanelPair 的两个框) */
	private static void drawEventWords(Graphics g) {
		Notifier.drawPanelPair(g, 131584);
		short[] nameBox = SpriteRenderer.getBounds(15, 2);
		short[] wordsBox = SpriteRenderer.getBounds(15, 4);
		g.setColor(0xFFFF00);
		g.drawString(EVENT_NAMES[eventId], nameBox[0] + (nameBox[2] >> 1), nameBox[1] + (nameBox[3] - Ui.fontHeight) / 2,
				Graphics.HCENTER | Graphics.TOP);
		String[] words = EVENT_WORDS[eventId];
		int page = EVENT_ACTIONS[eventId] != 4 ? 0 : questStates[0] == 0 ? 0 : questStates[0] == 1 ? 1 : questStates[0] == 99 ? 2 : 3;
		g.setColor(0xFFFFFF);
		GameUtils.drawWrappedText(g, words[page], 0, wordsBox[0] + 6, wordsBox[1] + 6, wordsBox[2] - 12, wordsBox[3] - 12, 20);
	}

	/** 画出地图, 角色与掉落; 没有场景时只有黑底 */
	public static void drawWorld(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Before any scene is loaded the player is null, and only the black fill is drawn.
		if (player == null) {
			return;
		}
		int dx = 0;
		if (shakeTime > 0) {
			// The x offset flips sign every frame: with shakeAmount 3 the view jumps between +3
			// and -3.
			dx = (frameCount & 1) == 0 ? shakeAmount : -shakeAmount;
		}
		g.translate(dx, 0);
		int firstCol = cameraX / TILE;
		int firstRow = cameraY / TILE;
		// Draws one extra row and column beyond the screen, so a scrolled view has no gap. With
		// cameraX 40, columns 2 through 17 are drawn, the first at x -8.
		for (int row = firstRow; row <= firstRow + 320 / TILE && row < MAP.length; row++) {
			for (int col = firstCol; col <= firstCol + 240 / TILE && col < MAP[row].length(); col++) {
				int tile = Collision.getLayer((byte) 0, col * TILE, row * TILE);
				// Tile colours follow the terrain values: 0 free, 16 water, and anything else
				// blocked.
				g.setColor(tile == 0 ? 0x5A7A3A : tile == 16 ? 0x3050B0 : 0x4A3A2A);
				g.fillRect(col * TILE - cameraX, row * TILE - cameraY, TILE, TILE);
			}
		}
		for (int i = 0; i < actorCount; i++) {
			Actor a = actors[actorOrder[i]];
			if (a != null && (a.hasFlag(16) || a.hasFlag(256))) {
				a.paint(g, a.getX() - cameraX, a.getY() - cameraY);
			}
		}
		// Subtracting the current translation undoes the shake offset, whatever it was.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, 240, 320);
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
		// Effects are drawn with sprite 1; loadResources must have run first.
		effectSprites[1].drawCells(g, id, 0, x, y, false);
	}

	public static void shake(int amount, int time) {
		shakeAmount = amount;
		// Example: shake(3, 350) gives 5 frames; a time under 70 ms gives 0 frames and no shake.
		shakeTime = time / TICK;
	}

	/***************************************************************************
	 * 角色
	 **************************************************************************/

	/** 新游戏: 清空包裹, 快捷键, 时效, 事件与任务, 建立玩家并载入场景 */
	public static void newGame() {
		// Resources come first, because the scene's actors and UI bounds use the loaded data.
		// loadScene runs before setState, which puts the game in play with player already set.
		loadResources();
		Player2.clearBag();
		Player2.clearQuickSlots();
		Player2.clearEffectTimers();
		Player2.bagCapacity = 31;
		Player2.transformed = false;
		GameTables.resetSkills();
		for (int i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = 0;
		}
		quests.removeAllElements();
		for (int i = 0; i < questStates.length; i++) {
			questStates[i] = 0;
		}
		loadScene();
		setState(STATE_PLAY);
	}

	/** 动画, 图集, 数字与界面图片 (只载入一次) */
	public static void loadResources() {
		// Runs once. resourcesLoaded is set only at the end, so a throw in a later step lets the
		// next call try again.
		if (resourcesLoaded) {
			return;
		}
		sprites = new AnimatedSprite[SPRITE_COUNT];
		// Each sprite sets bit i for every sheet i it uses, so only those sheets are decoded. The
		// 12 sheets fit in one long.
		long[] used = new long[1];
		try {
			for (int i = 0; i < SPRITE_COUNT; i++) {
				DataInputStream in = openResource("/bin/spr" + i + ".dat");
				sprites[i] = AnimatedSprite.load(in);
				in.close();
				sprites[i].markUsed(used);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		animations = sprites;
		effectSprites = sprites;
		SpriteSheet[] sheets = new SpriteSheet[SHEET_SIZES.length];
		for (int i = 0; i < sheets.length; i++) {
			if ((used[0] & (1L << i)) != 0) {
				sheets[i] = new SpriteSheet(GameUtils.loadImage("sheet" + i), SHEET_SIZES[i][0], SHEET_SIZES[i][1]);
			}
		}
		AnimatedSprite.setSheets(sheets);
		smallNumberImage = GameUtils.loadImage("num_s");
		largeNumberImage = GameUtils.loadImage("num_l");
		Notifier.loadImages("/bin/ui.pic");
		Notifier.loadSpriteData("/bin/ui.dat");
		resourcesLoaded = true;
	}

	/** 载入场景: 地形, 每一行出生数据建立的角色, 玩家与队伍 */
	public static void loadScene() {
		// MAP is 30 rows of 24 characters, so with 16 px tiles the map is 384x480 px. Row lengths
		// are assumed equal.
		byte[] terrain = new byte[MAP.length * MAP[0].length()];
		for (int row = 0; row < MAP.length; row++) {
			for (int col = 0; col < MAP[row].length(); col++) {
				char c = MAP[row].charAt(col);
				terrain[row * MAP[row].length() + col] = (byte) (c == '.' ? 0 : c == '~' ? 16 : 1);
			}
		}
		// setMap also clears layer 1, so no stale occupancy survives a reload.
		Collision.setMap(terrain, MAP[0].length(), TILE, TILE);
		// A fresh 48-slot array. Actors reach it only through registerActor, which its comment
		// ties to resetAll.
		actors = new Actor[ACTOR_SLOTS];
		entities = actors;
		pickups = new Actor[ACTOR_SLOTS];
		actorOrder = new short[ACTOR_SLOTS];
		activeTrigger = null;
		for (int i = 0; i < ACTOR_ROWS.length; i++) {
			// The row is a copy, so anything that changes an actor's state leaves ACTOR_ROWS
			// intact for the next new game.
			short[] row = new short[ACTOR_ROWS[i].length];
			System.arraycopy(ACTOR_ROWS[i], 0, row, 0, row.length);
			Actor a = createActor(row[0]);
			a.resetAll(row);
			a.setState((short) 0);
			if (a instanceof Player2) {
				player = (Player2) a;
			}
		}
		// party and Notifier need player, which comes from row 0 of ACTOR_ROWS.
		party = new Actor[] { player };
		transformUnlocked = true;
		Notifier.setPlayer(player);
		activeArea = new short[] { 0, 0, (short) Collision.getMapWidth(), (short) Collision.getMapHeight() };
		primaryOverlay = false;
		secondaryOverlay = false;
		overlayMode = 0;
		// 小地图先收起 (滑到右上角外面), 0 键让它滑进来
		mapOffsetX = SpriteRenderer.getBounds(16, 3)[2];
		mapOffsetY = -mapOffsetX;
		// Builds actorOrder and the camera at once, so the first paint has something to draw.
		refreshScene();
	}

	/** 按类别代码建立角色 */
	private static Actor createActor(int classId) {
		switch (classTypes[classId]) {
			case 'P' :
				return new Player2();
			case 'F' :
				return new Fighter(0);
			case 'G' :
				return new Fighter(1);
			case 'S' :
				return new Soldier();
			case 'T' :
				return new Sentinel();
			case 'W' :
				return new Walker(0);
			case 'X' :
				return new Walker(1);
			case 'Y' :
				return new Walker(2);
			case 'N' :
				return new Npc(0);
			case 'B' :
				return new Npc(1);
			case 'R' :
				return new Trigger(0);
			case 'Q' :
				return new Trigger(1);
			default :
				return new Decoy();
		}
	}

	/** resetAll 时登记: 角色放在它编号的槽位 */
	public static void registerActor(Actor a) {
		// The slot is the actor's id, so a duplicate id replaces the earlier actor. The ids in
		// ACTOR_ROWS run from 0 to 17, all below 48.
		actors[a.state[1]] = a;
	}

	/** 游戏中的一帧: 每个角色的更新与动作推进, 时效, 镜头 */
	private static void updatePlay() {
		// Opening the menu ends the frame before any actor moves.
		if (KeyState.wasPressed(4096)) {
			setState(STATE_MENU);
			return;
		}
		frameCounter++;
		if (shakeTime > 0) {
			shakeTime--;
		}
		if (activeTrigger != null) {
			playPath();
		}
		// 坐骑: 骑上 (装备坐骑) 时换成骑乘的样子并可以涉水, 卸下时恢复
		if (Player2.transformed != (player.stats[36] == 1)) {
			if (Player2.transformed) {
				player.startTransform();
			} else {
				player.endTransform();
			}
		}
		// Occupancy is rebuilt before any actor moves, so each move tests the positions from the
		// start of the frame.
		markStandingCells();
		// Uses the order built by the previous frame's refreshScene; slots set to null during the
		// loop are skipped.
		for (int i = 0; i < actorCount; i++) {
			int slot = actorOrder[i];
			Actor a = actors[slot];
			if (a != null) {
				// An actor on a trigger path skips its own update, but its sound still plays.
				if (!followsPath(slot)) {
					a.update();
				}
				a.playSound();
				// 死亡动作播完, 角色离开场景
				if (a.state[3] == 8 && a.hasFlag(256) && a.isFrameZero() && a != player) {
					actors[slot] = null;
				}
			}
		}
		Player2.tickEffects();
		if (player.state[3] == 8 && player.hasFlag(256) && player.isFrameZero()) {
			setState(STATE_GAME_OVER);
		}
		mapVisible = primaryOverlay;
		showHealthBars = secondaryOverlay;
		// Re-sorts and moves the camera after everyone has moved, ready for paint and the next
		// frame.
		refreshScene();
	}

	/**
	 * 触发器的路径组: 开始时 (triggerStep -1) 给组里的角色它们的片段, frameCounter 从 0 数起; 每帧它们沿关键帧
	 * 移动 (pathFrame = frameCounter / 3), 都走完后继续游戏.
	 */
	private static void playPath() {
		// Starting needs triggerStep below zero before activeTrigger is set; this step hands each
		// listed actor its clip from key 0.
		if (triggerStep < 0) {
			triggerStep = 0;
			frameCounter = 0;
			for (int i = 0; i < triggerTarget.length; i += 2) {
				actors[triggerTarget[i]].clipIndex = triggerTarget[i + 1];
				actors[triggerTarget[i]].keyIndex = 0;
			}
		}
		// Example: a keyframe at path frame 12 is reached when frameCounter reaches 36, about 2.5
		// s in.
		pathFrame = frameCounter / 3;
		boolean playing = false;
		for (int i = 0; i < triggerTarget.length; i += 2) {
			Actor a = actors[triggerTarget[i]];
			if (a != null && a.clipIndex >= 0) {
				a.followPath();
				// An actor counts as playing while its clipIndex is still 0 or above after
				// followPath.
				playing |= a.clipIndex >= 0;
			}
		}
		if (!playing) {
			// Once no listed actor is still on its clip, normal updates resume on the next frame.
			activeTrigger = null;
		}
	}

	/** 槽位上的角色正在走触发器的路径 (它不做自己的更新) */
	private static boolean followsPath(int slot) {
		// Before the first playPath step, actors still run their own update.
		if (activeTrigger == null || triggerStep < 0) {
			return false;
		}
		for (int i = 0; i < triggerTarget.length; i += 2) {
			if (triggerTarget[i] == slot && actors[slot].clipIndex >= 0) {
				return true;
			}
		}
		return false;
	}

	/** 碰撞层 1: 每个占位的角色标记它所站的格子 */
	private static void markStandingCells() {
		for (int y = 0; y < Collision.getHeight(); y += TILE) {
			for (int x = 0; x < Collision.getWidth(); x += TILE) {
				// Layer 1 is reset to -1 across the map every frame, then refilled from current
				// positions.
				Collision.setLayer((byte) 1, x, y, (byte) -1);
			}
		}
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			// Only actors with flag 8 mark their cell, and never items, triggers or walkers.
			// Collision.getTile then reports 1 for that free cell.
			if (a != null && a.hasFlag(8) && !(a instanceof InventoryItem) && !(a instanceof Trigger) && !(a instanceof Walker)) {
				// The slot is stored as a byte; the 48 slots fit, and -1 stays free to mean empty.
				Collision.setLayer((byte) 1, a.getX(), a.getY(), (byte) i);
			}
		}
	}

	/** 绘制与更新的顺序 (按 y), 掉落物品表, 战斗角色的身体区域, 镜头 */
	private static void refreshScene() {
		actorCount = 0;
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			// Cleared and refilled for every slot, so a picked-up or removed item disappears from
			// pickups.
			pickups[i] = a instanceof InventoryItem ? a : null;
			if (a == null) {
				continue;
			}
			// Classes with flag 2, 4 or 32 (the player and the four enemy classes) copy their body
			// rect into state[10..13], if they have an animation.
			if ((classFlags[a.state[0]] & (2 | 4 | 32)) != 0 && a.state[6] >= 0) {
				short[] body = a.getBodyRect();
				System.arraycopy(body, 0, a.state, 10, 4);
			}
			int k = actorCount++;
			// Insertion sort by y. The comparison is strict, so actors with equal y keep slot
			// order.
			while (k > 0 && actors[actorOrder[k - 1]].getY() > a.getY()) {
				actorOrder[k] = actorOrder[k - 1];
				k--;
			}
			actorOrder[k] = (short) i;
		}
		// Centres the player and clamps to the map. Example: the player at (200, 232) on the
		// 384x480 map gives cameraX 80 (range 0 to 144) and cameraY 72 (range 0 to 160).
		cameraX = clamp(player.getX() - 120, 0, Collision.getMapWidth() - 240);
		cameraY = clamp(player.getY() - 160, 0, Collision.getMapHeight() - 320);
		viewRect[0] = (short) cameraX;
		viewRect[1] = (short) cameraY;
		viewRect[2] = (short) (cameraX + 240);
		viewRect[3] = (short) (cameraY + 320);
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : v > max ? max : v;
	}

	/** 角色的场景脚本: 玩家进入它的区域 (state[10..13]) 时开始事件 state[5], 只一次 */
	public static void updateActor(Actor a) {
		short[] box = a.getFrameRectNoShift();
		// Only the player's anchor point is tested against the actor's frame box.
		if (player != null && GameUtils.pointInRect(player.getX(), player.getY(), box[0], box[1], box[2], box[3])) {
			eventId = a.state[5];
			eventSource = a;
			a.animFinished = true;
			changeMode((byte) STATE_EVENT);
		}
	}

	public static int findFreeEntitySlot() {
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] == null) {
				return i;
			}
		}
		// -1 when all slots are taken.
		return -1;
	}

	/** 触发器播放的路径组 {角色编号, 片段, ...} */
	public static short[] resolveTarget(int actorId) {
		// The first element names the trigger, and the rest are {slot, clip} pairs. Trigger 16
		// yields {0, 0}: the player walks clip 0 across the river. Trigger 17 yields {0, 1}.
		for (int i = 0; i < PATH_SETS.length; i++) {
			if (PATH_SETS[i][0] == actorId) {
				short[] set = new short[PATH_SETS[i].length - 1];
				System.arraycopy(PATH_SETS[i], 1, set, 0, set.length);
				return set;
			}
		}
		// With no match the set is empty, and playPath ends the trigger on its first frame.
		return new short[0];
	}

	/** 角色的名字 (stats[3]) */
	public static String getText(int id) {
		return NAMES[id];
	}

	/** 玩家的称号 */
	public static String describeLevel(int n) {
		// Past the last title the highest one is kept: 7 gives "一代宗师".
		return TITLES[n < TITLES.length ? n : TITLES.length - 1];
	}

	public static short toShort(byte hi, byte lo) {
		// The low byte is masked so its sign does not fill the high bits: hi 1 and lo -88 give
		// 424.
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	/***************************************************************************
	 * 存档
	 **************************************************************************/

	/**
	 * 存到记录库的第 slot 条 (1 或 2): 说明 (等级, 地点), 读档后回到的状态, 玩家与快捷键, 场景的角色 (掉落的物品
	 * 除外), 事件标志, 任务与其状态, 技能与快捷技能. 空的记录是空档.
	 */
	public static boolean saveGame(String store, int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The level and the place come first, so loadSaveInfo can read a summary without
			// parsing the rest.
			out.writeInt(player.stats[0]);
			out.writeUTF(SCENE_NAME);
			out.writeInt(STATE_PLAY);
			player.save(out);
			Player2.saveQuickSlots(out);
			for (int i = 0; i < actors.length; i++) {
				Actor a = actors[i];
				// Each kept actor is written after a true flag, with state 2 kept and every other
				// state stored as 0; a false ends the list. Items, dying actors and the player are
				// left out.
				if (a != null && a != player && !(a instanceof InventoryItem) && !a.hasFlag(256)) {
					out.writeBoolean(true);
					out.writeByte(a.state[3] == 2 ? 2 : 0);
					a.save(out);
				}
			}
			out.writeBoolean(false);
			GameUtils.writeBytes(eventFlags, out);
			out.writeShort(quests.size());
			for (int i = 0; i < quests.size(); i++) {
				GameUtils.writeInts((int[]) quests.elementAt(i), out);
			}
			GameUtils.writeInts(questStates, out);
			for (int i = 0; i < GameTables.flags.length; i++) {
				GameUtils.writeInts(GameTables.flags[i], out);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			// Record ids start at 1, so empty records are added until the slot exists. For slot 2
			// in a new store, ids 1 and 2 are added before setRecord.
			while (rs.getNextRecordID() <= slot) {
				rs.addRecord(new byte[0], 0, 0);
			}
			rs.setRecord(slot, data, 0, data.length);
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取第 slot 条存档, 场景与玩家都换成存的样子 */
	public static boolean loadGame(String store, int slot) {
		try {
			// Empty padding records read as null, so loading an empty slot returns false and
			// leaves the game untouched.
			byte[] data = readRecord(store, slot);
			if (data == null) {
				return false;
			}
			loadResources();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			in.readInt();
			in.readUTF();
			loadedState = in.readInt();
			// The scene is rebuilt, and then actors[] is replaced. Only actors found in the save
			// come back, so beaten enemies stay gone.
			loadScene();
			Player2.clearBag();
			Player2.clearEffectTimers();
			actors = new Actor[ACTOR_SLOTS];
			entities = actors;
			// The player object made by loadScene is put back into the new array at slot 0 before
			// its saved data is read.
			actors[0] = player;
			player.load(in);
			player.setState((short) 0);
			Player2.loadQuickSlots(in);
			while (in.readBoolean()) {
				byte st = in.readByte();
				// The reads must mirror Actor.save: state shorts first, then stats ints.
				short[] row = GameUtils.readShorts(in);
				int[] stats = GameUtils.readInts(in);
				Actor a = createActor(row[0]);
				a.resetAll(row);
				a.stats = stats;
				a.setState(st);
			}
			byte[] flags = GameUtils.readBytes(in);
			// The saved flags are copied over the existing array, so a saved array longer than 64
			// would throw and fail the load.
			System.arraycopy(flags, 0, eventFlags, 0, flags.length);
			quests.removeAllElements();
			for (int n = in.readShort(); n > 0; n--) {
				quests.addElement(GameUtils.readInts(in));
			}
			questStates = GameUtils.readInts(in);
			for (int i = 0; i < GameTables.flags.length; i++) {
				GameTables.flags[i] = GameUtils.readInts(in);
			}
			refreshScene();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 记录库第 slot 条的内容; 没有或是空档时为 null */
	private static byte[] readRecord(String store, int slot) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			// Slots not yet in the store give null without throwing; any store error also gives
			// null.
			byte[] data = slot < rs.getNextRecordID() ? rs.getRecord(slot) : null;
			rs.closeRecordStore();
			return data == null || data.length == 0 ? null : data;
		} catch (Exception e) {
			return null;
		}
	}

	/** 两个存档位是否有档, 以及它们的说明 (等级与地点, 或空档) */
	public static void loadSaveInfo() {
		for (int slot = 1; slot <= 2; slot++) {
			byte[] data = readRecord("DS_RMS_GAME", slot);
			saveExists[slot - 1] = data != null;
			// The summary starts as empty and keeps that text if the header cannot be read, which
			// also marks the slot as having no save.
			saveSummaries[slot - 1] = "存档" + slot + ": 空";
			if (data != null) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					int level = in.readInt();
					saveSummaries[slot - 1] = "存档" + slot + ": " + level + "级 " + in.readUTF();
				} catch (Exception e) {
					saveExists[slot - 1] = false;
				}
			}
		}
	}

	public static String[] getSaveSummaries() {
		return saveSummaries;
	}

	/** 打开随游戏打包的数据文件 */
	public static DataInputStream openResource(String name) {
		// getResourceAsStream gives null for a missing file, and that surfaces as an exception on
		// the first read.
		return new DataInputStream(Game.class.getResourceAsStream(name));
	}

	/** 战斗提示 (如致命一击) 的文字与剩余帧数 */
	private static String tipText;
	/**
	 * Counted down in paint during play; showTip sets it to 15, about one second at one paint per
	 * tick.
	 */
	private static int tipTime;

	/** 暴击提示与击杀结算 */
	public static final class Battle {
		/**
		 * kind is ignored; only the text and the 15-frame time are kept.
		 */
		public void showTip(int kind, String text) {
			tipText = text;
			tipTime = 15;
		}

		/** 玩家得到被打死的角色的经验; 任务记下打败的敌人 */
		public void onActorKilled(Actor a) {
			player.gainExpFrom(a);
			// Every kill rechecks the quest, so beating the last Fighter moves it to 99 at once.
			updateQuests();
		}
	}
}
