/*
 * Drives the in-game menu layer: a stack of numbered menu pages (status, equipment, items, skills,
 * tasks, system and save, synthesis, two shops, load, the main panel and quick-slot setup), a
 * modal dialog that grows to full size before it accepts keys, a popup size animator, drawing of
 * sprite-part animations, and the HUD bars and minimap. pushMenu and popMenu edit menuStack and
 * run a page's init through runInit. updateMenu sends input only to the top page through
 * runUpdate, while drawMenuStack draws every stacked page from the bottom up through runDraw. All
 * state is static and shared: lists use nine-byte pager arrays and three-byte tab arrays edited by
 * the helpers here, and pages draw stats from statTexts, which refreshStats fills. A page that
 * opens a dialog sets its own flag and ignores other input until dialogResult goes above zero.
 * loadSpriteData and loadImages must run before drawFrame, and a player must be set before any
 * page reads it.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Notifier {

	/**
	 * True from showDialog until updateDialog closes the dialog on a confirm, cancel or dismiss
	 * key; it stays true while the dialog is still growing.
	 */
	public static boolean dialogOpen;

	/**
	 * Current animated dialog width. showDialog sets it to 0, and updateDialog adds 50 per call up
	 * to dialogMinWidth; keys count only once both sizes have reached their minimums.
	 */
	private static int dialogWidth;

	/**
	 * Current animated dialog height, grown in the same calls as the width up to dialogMinHeight.
	 */
	private static int dialogHeight;

	/**
	 * Outcome of the last dialog. It is 0 while the dialog is open. Key mask 20480 gives 1. Key
	 * 8192 gives 2, but only while confirmReturn or confirmOverwrite is set. Keys 128 or 16384
	 * give 3 on dialogs other than type 3. Pages wait for a value above zero.
	 */
	public static int dialogResult;

	/**
	 * Target width chosen by dialog type in showDialog; types other than 0, 1 and 3 keep whatever
	 * value the previous dialog left.
	 */
	private static int dialogMinWidth;

	private static int dialogMinHeight;

	/**
	 * Body text of the dialog; when it is null, no body is drawn.
	 */
	private static String dialogTitle;

	private static String dialogOkText;

	private static String dialogCancelText;

	/**
	 * Vertical offset of the dialog body; it is never above 0, and a negative value scrolls the
	 * text up by that many pixels.
	 */
	private static int dialogScrollY;

	/**
	 * Body height reported by the last drawWrappedText call; updateDialog bounds scrolling with
	 * it, so scroll limits lag one draw behind.
	 */
	private static int dialogContentHeight;

	/**
	 * Type passed to showDialog. Type 3 is the large dialog of nearly the full 240 by 320 screen;
	 * it pushes the body 25 pixels down and cannot be dismissed with keys 128 or 16384.
	 */
	public static int dialogType = 0;

	/**
	 * Top-left corner of the popup, recentred in the 240 by 320 screen whenever growPopup changes
	 * its size.
	 */
	public static int popupX;

	public static int popupY;

	public static int popupWidth;

	public static int popupHeight;

	/**
	 * Size that growPopup grows the popup toward, set by setPopupTarget.
	 */
	public static int popupTargetWidth;

	public static int popupTargetHeight;

	/**
	 * Sprite part table filled by loadSpriteData. drawFrame reads entry [0] as an index into
	 * uiImages (a negative value means skip), [1] to [4] as the source region passed to
	 * Game.drawRegion, and an optional [5] as its transform.
	 */
	public static short sprites[][];

	/**
	 * Frame lists indexed [id][state][frame]; each frame is a flat run of (part index, dx, dy)
	 * triples that point into sprites.
	 */
	public static short spriteFrames[][][][];

	private static final short screenRect[] = { 0, 0, 240, 320 };

	/**
	 * Images decoded by loadImages, indexed like sprites[n][0]; entries that are absent from the
	 * picture file stay null.
	 */
	public static Image[] uiImages = new Image[19];

	/**
	 * Menu directly below currentMenu on the stack, or -1 when the stack holds a single entry.
	 */
	private static int nextMenu;

	/**
	 * Menu on top of the stack, the only one that runUpdate receives; it is -1 once the stack is
	 * empty.
	 */
	private static int currentMenu;

	/**
	 * Menu ids from bottom to top. pushMenu never stores one id twice, because pushing an id that
	 * is already present truncates the stack back to it.
	 */
	private static int menuStack[] = new int[15];

	/**
	 * Index of the top entry of menuStack; -1 means the stack is empty.
	 */
	private static int menuStackTop = -1;

	/**
	 * Player whose stats and bag the pages read; it is set through setPlayer, which several page
	 * inits call with Game.player.
	 */
	private static Player2 player;

	/**
	 * Scratch rectangle that the draw methods reuse for the latest SpriteRenderer.getRect or
	 * getBounds result.
	 */
	private static short rect[];

	/**
	 * Counter that runUpdate advances once per call and wraps back to 0 after 6.
	 */
	private static int frameCounter;

	/**
	 * Display strings that refreshStats builds from player.stats. The status, equipment, trade and
	 * item pages draw these strings rather than the stats, so they stay stale until refreshStats
	 * runs again.
	 */
	public static String statTexts[] = new String[12];

	private static int titleColor = 16777215;

	private static int titleColor2 = 16711680;

	/**
	 * Animation frame state for the player preview, advanced in place by drawSpriteRow on every
	 * draw.
	 */
	private static short previewFrame[] = new short[2];

	/**
	 * Pager over the six slot rows on the equipment page, rebuilt by initEquipPage.
	 */
	private static byte[] slotPager;

	/**
	 * One entry per slot: [0] is the slot label followed by a colon, [1] is the worn item's name
	 * in grade colour markup or the fixed empty marker.
	 */
	private static String[][] slotRows;

	/**
	 * Icon id per slot: 500 plus the worn item's attribute 20, or -1 when nothing is worn there.
	 */
	private static int[] slotValues;

	/**
	 * One pager per slot for that slot's candidate list. They start empty in the static block and
	 * buildEquipRows resizes them.
	 */
	private static byte[][] equipPagers;

	/**
	 * Bag index of the item worn in each slot, or -1.
	 */
	private static int[] slotItemIds;

	/**
	 * Candidate bag indexes per slot. Row 0 is the unequip row and holds the worn item's bag index
	 * or -1; later rows hold unworn items.
	 */
	private static int[][] listIds;

	private static String[][][] listRows;

	/**
	 * Icon ids matching listRows, with -1 on the unequip row so that drawPagerRows draws no icon
	 * for it.
	 */
	private static int[][] listValues;

	private static boolean listDone;

	/**
	 * When true, input goes to the candidate list of slot listIndex; when false, it goes to the
	 * slot list.
	 */
	private static boolean listMode;

	/**
	 * Slot whose candidate list is open, taken from the slot pager's position when the list opens.
	 */
	private static int listIndex;

	/**
	 * Attribute ids that statsUpdate compares; position i produces the delta shown at
	 * statDeltas[i].
	 */
	public static final short[] statIndexes;

	/**
	 * Six delta strings for the equipment page: "U" plus a gain, "D" plus a loss, or empty.
	 */
	public static String[] statDeltas;

	private static byte[] spareState;

	/**
	 * Description of the item under the cursor, rebuilt on every equipment page draw.
	 */
	private static String tipText;

	/**
	 * Bag item under the cursor, fetched and cleared again within a single drawEquipPage call.
	 */
	private static Object pendingObject;

	/**
	 * Quick-slot ids from the player. Entries 0 to 3 are bag indexes of items, 4 and 5 are skill
	 * indexes, and -1 marks an empty slot.
	 */
	private static int[] keyList;

	/**
	 * While true, handlePagerInput returns 0 for every pager. It is set when an equip attempt is
	 * refused and cleared once that dialog closes.
	 */
	private static boolean pagerLocked;

	/**
	 * Set when equipping is refused with result 2 and its dialog is shown.
	 */
	private static boolean mountTip;

	/**
	 * Set while the lottery result dialog is open; the next close of a dialog clears it along with
	 * the use panel.
	 */
	private static boolean lotteryTip;

	/**
	 * True while the item page is choosing an ingredient for the synthesis page; it locks the tab
	 * and makes the back key return to the synthesis state.
	 */
	private static boolean questMode;

	/**
	 * Set once the synthesis hint dialog closes; an ingredient choice takes effect only after
	 * that.
	 */
	private static boolean questDone;

	/**
	 * True while the hint dialog shown on opening the item page from synthesis is still open.
	 */
	private static boolean questReturnFlag;

	/**
	 * True while a wrong-ingredient or too-many dialog is open.
	 */
	private static boolean questFail;

	private static boolean questFlag;

	/**
	 * True while the item page is choosing an item for Game's lock check. Tab switching is
	 * disabled, and the back key returns to play.
	 */
	public static boolean tradeKeyFlag;

	private static byte[] spareState2;

	/**
	 * Synthesis button index (0 to 2 of equipChoice) that the item page fills; it is passed to
	 * player.handleEvent.
	 */
	private static int synthSlot;

	public static boolean flagA;

	public static boolean flagB;

	public static boolean flagC;

	public static boolean flagD;

	public static boolean flagE;

	private static final String[] menuLabels;

	/**
	 * Pager over the skill rows; initSkillPage gives it one row and a page size of 85 / 25 = 3.
	 */
	private static byte[] skillPager;

	/**
	 * One entry per skill: [0] is the name for its current level, [1] is one of two fixed status
	 * texts chosen by GameTables.isActivated.
	 */
	private static String[][] skillRows;

	/**
	 * Icon id per skill: 2500 plus the skill index.
	 */
	private static int[] skillIcons;

	/**
	 * Absolute skill row under the cursor, refreshed from the pager on every update.
	 */
	private static int skillIndex;

	/**
	 * Each of the three skill message flags marks an open dialog; while any of them is set,
	 * handleSkillInput only waits for dialogResult.
	 */
	private static boolean skillInfoMsg;

	private static boolean skillErrorMsg;

	private static boolean skillErrorFlag;

	/**
	 * Description per skill from GameTables.describeItem, drawn for the row under the cursor.
	 */
	public static String[] skillDescriptions;

	private static boolean skillCursor;

	/**
	 * Vertical offset of the skill description; drawSkillPage clamps it between the rect height
	 * minus skillContentHeight and 0.
	 */
	private static int skillScroll;

	private static int skillContentHeight;

	public static boolean flagF;

	public static boolean flagG;

	/**
	 * Pager over the quest rows, with a page size of 160 / Ui.fontHeight and a row height of
	 * Ui.fontHeight.
	 */
	public static byte taskPager[];

	/**
	 * One entry per quest: [0] is the title from Game.questTexts at twice the quest id, [1] is a
	 * status text.
	 */
	public static String taskRows[][];

	/**
	 * Quest ids in the order Game.quests enumerates them; a quest's detail text is at questTexts
	 * index 2 * id + 1.
	 */
	private static int taskIds[];

	/**
	 * True while a quest detail dialog is open; page input waits until it closes.
	 */
	private static boolean taskDialog;

	/**
	 * Vertical tab over the three system rows: 0 opens quick-key setup, 1 selects the save slots,
	 * 2 asks before leaving for the title state.
	 */
	private static byte systemTab[];

	private static String systemLabels[];

	/**
	 * True while the overwrite question is open; it also lets key 8192 answer that dialog with
	 * result 2.
	 */
	private static boolean confirmOverwrite;

	/**
	 * Each of the save page flags that follow marks one open dialog. handleSaveInput checks them
	 * in a fixed order and spends the whole update on the first one that is set.
	 */
	private static boolean saveError;

	private static boolean saveBlocked;

	private static boolean saveDone;

	private static boolean exitConfirm;

	private static boolean saveNotice;

	private static boolean exitToTitle;

	/**
	 * Save slot under the cursor, 0 or 1; the record number passed to Game.saveGame and
	 * Game.loadGame is this value plus 1.
	 */
	private static int savePageIndex;

	/**
	 * Summary text per save slot, reloaded from Game after each successful save.
	 */
	private static String saveSummaries[];

	/**
	 * Starts at 2 and drops by one on each successful save made from this page.
	 */
	public static int saveCount;

	public static boolean flagH;

	/**
	 * Labels of the four synthesis buttons, drawn in the order of synthRectIds.
	 */
	public static final String synthLabels[];

	/**
	 * Vertical tab over the four synthesis buttons; keys 1 and 2 move it.
	 */
	public static byte[] equipChoice;

	/**
	 * Panel-7 layout element of each synthesis button, indexed like synthLabels.
	 */
	public static short synthRectIds[];

	/**
	 * synthFail, synthOk, synthNoEquip and synthNoStone each mark an open result or warning dialog
	 * on the synthesis page.
	 */
	public static boolean synthFail;

	public static boolean synthOk;

	public static boolean synthNoEquip;

	public static boolean synthNoStone;

	/**
	 * True while the synthesis progress bar runs; handleSynthInput ignores every other input
	 * meanwhile.
	 */
	public static boolean synthRunning;

	/**
	 * Updates since synthesis started. The result is read once the counter passes 100, so the bar
	 * fills over 101 updates.
	 */
	private static int synthTimer;

	/**
	 * Outcome from player.getTargetType for the last synthesis: 0 shows the success dialog and 3
	 * the failure dialog. On leaving, it decides eventFlags[56].
	 */
	private static int synthResult;

	/**
	 * noPotionTip and noStoneTip are set when the synthesis page is pushed again to report a
	 * missing ingredient, and cleared when that dialog closes.
	 */
	public static boolean noPotionTip;

	public static boolean noStoneTip;

	/**
	 * Horizontal tab on the consumable shop: 0 buys from stock, 1 sells from the bag.
	 */
	private static byte tradeTab[];

	private static final String tradeLabels[];

	/**
	 * One pager per shop tab, with a page size of 108 divided by the larger of Ui.fontHeight and
	 * 23.
	 */
	private static byte tradePagers[][];

	/**
	 * Rows per tab: [0] is the name; [1] is the price with a currency suffix on tab 0, or "X" and
	 * the count on tab 1.
	 */
	private static String tradeRows[][][];

	/**
	 * Icon id per row: the item's stat 10.
	 */
	private static int tradeIcons[][];

	/**
	 * Stock id set by setShopKind and passed to GameTables.getGearSet and GameTables.getItemSet.
	 */
	private static byte shopKind;

	/**
	 * [0] is the stock the shop sells and [1] the player's unbound consumables; either may be
	 * null.
	 */
	private static Consumable shopItems[][];

	/**
	 * Quantity in the trade box, kept between 1 and tradeMax by the count keys.
	 */
	private static int tradeCount;

	/**
	 * Highest quantity allowed. For buying, it is free bag slots times 9 when the item's stat 12
	 * is 1, otherwise times 1. For selling, it is the stack's count.
	 */
	private static int tradeMax;

	/**
	 * True while the quantity box is open; all page input goes to the box meanwhile.
	 */
	private static boolean tradeMode;

	/**
	 * True while the not-enough-money dialog is open.
	 */
	private static boolean tradeError;

	/**
	 * True while a bag-full dialog is open.
	 */
	private static boolean tradeFull;

	public static boolean shopConfirm;

	public static boolean shopFlag;

	public static boolean shopFlag2;

	public static boolean pauseFlag;

	public static boolean noteFlag;

	public static boolean tradeDoneFlag;

	public static boolean tipFlag2;

	public static boolean tipFlag;

	public static boolean fullFlag;

	/**
	 * Divisor for sale prices on the consumable shop: selling 3 items priced 30 pays 3 * 30 / 2 =
	 * 45.
	 */
	private static int priceFactor;

	/**
	 * Frame state for the coin animation in the trade boxes, advanced in place on each draw.
	 */
	public static short dialogValues[];

	public static short dialogPrices[];

	/**
	 * Horizontal tab on the equipment shop: 0 buys from stock, 1 sells the player's equipment.
	 */
	public static byte buyTab[];

	public static final String buyLabels[];

	/**
	 * Divisor for equipment sale prices: an item whose attribute 3 is 250 sells for 125.
	 */
	public static int sellDivisor;

	public static byte[][] buyPagers;

	/**
	 * Rows per tab: [0] is the name with colour markup, [1] is the buy price or the sale price.
	 */
	public static String buyRows[][][];

	public static int[][] buyIcons;

	/**
	 * [0] is the equipment the shop stocks, [1] is the player's equipment from all six slots.
	 */
	private static Equipment buyItems[][];

	/**
	 * Item under the cursor, set by drawBuyPage each frame. handleBuyInput reads it, so it
	 * reflects the cursor as of the last draw.
	 */
	private static Equipment buySelected;

	/**
	 * True while the equipment trade box is open.
	 */
	private static boolean buyMode;

	/**
	 * When set, leaving the equipment shop pops one more menu and enters play or state 15, instead
	 * of STATE_EVENT_END.
	 */
	public static boolean craftReturn;

	public static boolean craftFlag2;

	public static boolean craftFlag3;

	public static boolean craftFlag;

	public static boolean craftDone;

	/**
	 * Description shown in the equipment trade box, built once when the box opens.
	 */
	private static String buyText;

	/**
	 * Height of buyText reported by the last draw, used to clamp buyScroll on the next draw.
	 */
	private static int buyContentHeight;

	/**
	 * Vertical offset of buyText. Held keys move it 4 pixels per update, and the draw clamps it
	 * between the box height minus the content height and 0.
	 */
	private static int buyScroll;

	/**
	 * Copy of player.appearance taken when the equipment page or equipment shop opens. Previews
	 * overwrite appearance, and this copy restores it.
	 */
	private static short[] savedEquipment;

	public static boolean noSaveTip;

	public static boolean loadError;

	/**
	 * Labels of the six main panel tabs; handleMainInput maps them in order to menus 3, 4, 21, 6,
	 * 8 and 9.
	 */
	public static final String mainLabels[];

	/**
	 * Horizontal tab over mainLabels.
	 */
	public static byte mainTab[];

	/**
	 * Set while the leave-for-title question is open. It hides the main panel, lets key 8192 give
	 * dialog result 2, and clearSkillFlag resets it.
	 */
	private static boolean confirmReturn;

	public static boolean flagI;

	private static byte keyTimer;

	public static boolean enableFlag;

	private static byte cursorPair[];

	public static boolean flagReset;

	public static int menuTimer;

	public static int shakeTimer;

	/**
	 * Rectangles that showDialog computes for the left and right dialog buttons; null until the
	 * first dialog is shown.
	 */
	public static short dialogOkRect[];

	public static short dialogCancelRect[];

	public static int selectedIndex;

	public static int selectedSubIndex;

	public static final short[] barRect1;

	public static final short[] barPalette;

	public static final short[] barRect2;

	public static final short[] barRect3;

	public static boolean flagSkip;

	public static int pendingCount;

	/**
	 * Offset of the scrolling footer text on the shop pages; it restarts at 0 once it passes the
	 * box size plus the text width.
	 */
	public static int scrollTick;

	/**
	 * One pager per item tab. initItemPage creates them fresh, and they are set to null when the
	 * item page is left.
	 */
	public static byte itemPagers[][];

	/**
	 * Bag consumables whose types are in drugTypes (filterDrugs with true).
	 */
	public static Consumable drugList[];

	/**
	 * The remaining bag consumables (filterDrugs with false).
	 */
	public static Consumable goodsList[];

	/**
	 * Player equipment in which same-named pieces are merged into one row by buildItemRowsAll,
	 * leaving null entries at the end.
	 */
	public static Equipment equipList[];

	/**
	 * Stock from GameTables.getGearSet(13), shown on item tab 3 and bought through
	 * handleShopInput.
	 */
	public static Consumable shopList[];

	public static String itemRows[][][];

	/**
	 * Icon id per row and tab; merged equipment rows get -1.
	 */
	public static int itemRowIds[][];

	/**
	 * Tab that initItemPage selects when the item page opens.
	 */
	public static byte itemCategoryIndex;

	public static final String[] itemTabLabels;

	/**
	 * Horizontal tab over the four item tabs.
	 */
	public static byte itemChoice[];

	/**
	 * True while the use panel for a consumable is open; confirm uses the item and closes the
	 * panel.
	 */
	public static boolean useMode;

	/**
	 * True while item tab 3 is selected; input then goes wholly to handleShopInput.
	 */
	public static boolean itemSubMode;

	/**
	 * potionTip and itemTip mark the dialog shown when the selected tab has nothing to pick.
	 */
	public static boolean potionTip;

	public static boolean itemTip;

	public static boolean itemTip2;

	/**
	 * Consumable types listed on item tab 0; every other type lands on tab 1.
	 */
	public static final short[] drugTypes;

	/**
	 * Cursor on the quick-slot page, from 0 to 5: 0 and 1 select the skill slots, 2 to 5 the item
	 * slots.
	 */
	public static byte keyIndex;

	/**
	 * True while the skill page or item page is picking an entry for a quick slot; confirm then
	 * binds it and returns to Game.STATE_QUICK_KEYS.
	 */
	public static boolean shortcutMode;

	/**
	 * Cursor on a 3 by 3 grid, from 0 to 8, moved by handleShortcutInput.
	 */
	public static int keyCursor;

	public static Image[] menuImages;

	static {
		// Row height is Ui.fontHeight + 1 but never below 20. The 55-pixel list then holds 55 /
		// rowHeight rows, each stretched to 55 / pageSize pixels. With fontHeight 15: rowHeight
		// 20, pageSize 2, height 27.
		int rowHeight = Ui.fontHeight + 1;
		if (Ui.fontHeight + 1 < 20)
			rowHeight = 20;
		int pageSize = 55 / rowHeight;
		int height = 55 / pageSize;
		// Six empty candidate pagers; buildEquipRows resizes them through updatePager once rows
		// exist.
		equipPagers = new byte[6][9];
		for (int i = 0; i < equipPagers.length; i++)
			initPager(equipPagers[i], 0, pageSize, (byte) -1, (byte) 1, (byte) height);
		listIds = new int[6][];
		listRows = new String[6][][];
		listValues = new int[6][];
		statIndexes = new short[] { 6, 7, 1, 2, 5, 8 };
		statDeltas = new String[6];
		spareState = new byte[3];
		spareState2 = new byte[3];
		flagA = false;
		flagB = false;
		flagC = false;
		flagD = false;
		flagE = false;
		menuLabels = new String[] { "\u5347\u7ea7", "\u5feb\u6377" };
		skillInfoMsg = false;
		skillErrorMsg = false;
		skillErrorFlag = false;
		skillDescriptions = new String[1];
		flagF = false;
		flagG = false;
		taskPager = new byte[9];
		int fontHeight = Ui.fontHeight;
		// With Ui.fontHeight 16, the task list shows 160 / 16 = 10 rows of 16 pixels.
		initPager(taskPager, 0, 160 / fontHeight, (byte) -1, (byte) 2, fontHeight);
		systemLabels = new String[] { "\u5feb\u6377\u952e\u8bbe\u7f6e", "\u5b58\u6863", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
		systemTab = new byte[3];
		// Vertical, so keys 1 and 2 move the system tab.
		initTab(systemTab, systemLabels.length, 1);
		saveCount = 2;
		flagH = false;
		synthLabels = new String[] { "\u88c5\u5907", "\u8840\u6676\u77f3", "\u7cbe\u70bc\u4e4b\u8840", "\u5408\u6210" };
		equipChoice = new byte[3];
		initTab(equipChoice, synthLabels.length, 1);
		synthRectIds = new short[] { 3, 5, 4, 15 };
		noPotionTip = false;
		noStoneTip = false;
		tradeLabels = new String[] { "\u4e70\u5165", "\u5356\u51fa" };
		tradeTab = new byte[3];
		initTab(tradeTab, tradeLabels.length, 0);
		tradePagers = new byte[2][9];
		for (int i = 0; i < tradePagers.length; i++)
			initPager(tradePagers[i], 0, 108 / (Ui.fontHeight > 23 ? Ui.fontHeight : 23), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 23 ? Ui.fontHeight : 23);
		shopFlag = false;
		shopFlag2 = false;
		pauseFlag = false;
		noteFlag = false;
		tradeDoneFlag = false;
		tipFlag2 = false;
		tipFlag = false;
		fullFlag = false;
		priceFactor = 2;
		dialogValues = new short[2];
		dialogPrices = new short[2];
		buyLabels = new String[] { "\u4e70\u5165", "\u5356\u51fa" };
		sellDivisor = 2;
		craftFlag2 = false;
		craftFlag3 = false;
		craftFlag = false;
		craftDone = false;
		buyTab = new byte[3];
		// Two horizontal tabs, switched by keys 4 and 8.
		initTab(buyTab, 2, 0);
		buyPagers = new byte[2][];
		for (int i = 0; i < buyPagers.length; i++) {
			buyPagers[i] = new byte[9];
			initPager(buyPagers[i], 0, 108 / (Ui.fontHeight > 23 ? Ui.fontHeight : 23), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 23 ? Ui.fontHeight : 23);
		}
		buyItems = new Equipment[2][];
		buyRows = new String[2][][];
		buyIcons = new int[2][];
		mainLabels = new String[] { "\u5c5e\u6027", "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf" };
		mainTab = new byte[3];
		// Six horizontal tabs, one per page reachable from the main panel.
		initTab(mainTab, mainLabels.length, 0);
		flagI = false;
		keyTimer = 50;
		enableFlag = true;
		cursorPair = new byte[] { 0, 0 };
		flagReset = false;
		dialogOkRect = null;
		dialogCancelRect = null;
		selectedIndex = -1;
		selectedSubIndex = -1;
		barRect1 = new short[] { 191, 133, 9, 9 };
		barPalette = new short[] { 191, 195, 9, 9 };
		barRect2 = new short[] { 34, 249, 26, 17 };
		barRect3 = new short[] { 182, 247, 26, 17 };
		flagSkip = false;
		pendingCount = -1;
		scrollTick = 0;
		itemCategoryIndex = 0;
		itemTabLabels = new String[] { "\u836f\u54c1", "\u7269\u54c1", "\u88c5\u5907", "\u5546\u5e97" };
		itemChoice = new byte[3];
		initTab(itemChoice, itemTabLabels.length, 0);
		useMode = false;
		itemSubMode = false;
		potionTip = false;
		itemTip = false;
		itemTip2 = false;
		drugTypes = new short[] { 0, 1, 8 };
		shortcutMode = false;
		menuImages = new Image[9];
	}

	/*
	 * Pager layout: [0] cursor row, [1] page, [2] page count, [3] page size,
	 * [4] rows on the last page, [5] mode, [6] columns, [7] row height,
	 * [8] scroll offset within the page.
	 */
	public static void initPager(byte pager[], int total, int pageSize, byte mode, byte columns, int rowHeight) {
		// The absolute row is page * pageSize + [8] + [0]. The page count rounds up, and the last
		// page holds the remainder, or a full page when the total divides evenly. Total 7 with
		// size 3 gives 3 pages and 1 row on the last; total 6 gives 2 pages and 3 rows; total 0
		// gives 0 pages and 0 rows.
		pager[0] = 0;
		pager[1] = 0;
		pager[7] = (byte) rowHeight;
		byte pages = (byte) (total / pageSize);
		if (total % pageSize != 0)
			pages++;
		pager[2] = pages;
		pager[3] = (byte) pageSize;
		byte lastCount = (byte) (total % pageSize);
		if (total != 0 && total % pageSize == 0)
			lastCount = pager[3];
		pager[4] = lastCount;
		pager[5] = mode;
		pager[6] = columns;
		pager[8] = 0;
	}

	/**
	 * Returns to row 0 of page 0 but keeps the scroll offset in [8]; resetPageIndexAll clears the
	 * offset as well.
	 */
	public static void resetPager(byte pager[]) {
		pager[0] = 0;
		pager[1] = 0;
	}

	public static void updatePager(byte pager[], int total) {
		// Refits a pager to a list that changed size while keeping the cursor near its old row;
		// the old position is saved first because the steps below change it.
		byte oldPosition = pagerPosition(pager);
		// An empty list gets zero pages, so pagerCount returns 0 and drawPagerRows shows the empty
		// marker.
		if (total == 0) {
			pager[0] = 0;
			pager[1] = 0;
			pager[2] = 0;
			pager[4] = 0;
			return;
		}
		byte oldPages = pager[2];
		byte pages = (byte) (total / pager[3]);
		if (total % pager[3] != 0)
			pages++;
		pager[2] = pages;
		// When the list shrank below its old row count, the cursor steps back one row. It lowers
		// the offset first, then goes to the previous page, or on a single page moves the cursor
		// itself, wrapping to the bottom row. Example: size 3 with 5 rows (2 pages, 2 on the last)
		// shrinking to 4 triggers this, since 4 < 3 + 2.
		if (total < (oldPages - 1) * pager[3] + pager[4]) {
			if (pager[0] == 0) {
				if (--pager[8] < 0) {
					pager[8] = 0;
					pager[1] = --pager[1] < 0 ? (byte) 0 : pager[1];
				}
			} else if (pager[2] == 1) {
				if (--pager[8] < 0)
					pager[8] = 0;
				pager[0] = --pager[0] < 0 ? (byte) (pager[3] - 1) : pager[0];
			} else if (--pager[8] < 0) {
				pager[1] = --pager[1] < 0 ? (byte) 0 : pager[1];
				pager[8] = 0;
			}
		}
		// Here a total that divides evenly always reports a full last page, since total 0 already
		// returned above.
		byte lastCount = (byte) (total % pager[3]);
		if (total % pager[3] == 0)
			lastCount = pager[3];
		pager[4] = lastCount;
		// If the cursor still points past the list, the pager is rebuilt from the top and forward
		// moves are replayed toward the old position, at most total of them.
		if (pagerPosition(pager) > (pager[2] - 1) * pager[3] + pager[4]) {
			initPager(pager, total, pager[3], pager[5], pager[6], pager[7]);
			if (oldPosition >= total) {
				for (int j = 0; j < total; j++)
					movePagerForward(pager);

			} else {
				for (int k = 0; k < oldPosition; k++)
					movePagerForward(pager);

			}
		}
	}

	/**
	 * Number of rows: 3 pages of size 3 with 1 row on the last gives 2 * 3 + 1 = 7.
	 */
	public static int pagerCount(byte pager[]) {
		if (pager[2] == 0)
			return 0;
		else
			return (pager[2] - 1) * pager[3] + pager[4];
	}

	public static byte pagerItemCount(byte pager[]) {
		// Rows on the current page: the remainder on the last page, a full page elsewhere.
		return pager[1] == pager[2] - 1 ? pager[4] : pager[3];
	}

	public static byte pagerPosition(byte pager[]) {
		// Absolute row under the cursor: page 1, size 3, offset 1 and cursor 2 give 3 + 1 + 2 = 6;
		// the result is cast to a byte.
		return (byte) (pager[1] * pager[3] + pager[8] + pager[0]);
	}

	public static final void drawBarSegment(Graphics g, int total, int position, short area[], int unused) {
		// Scroll thumb: outline the area, then fill a bar height / total tall, placed height *
		// position / total below the top. With height 90, total 6 and position 2, the bar is 15
		// pixels tall at y + 30. An empty list draws nothing.
		if (total <= 0)
			return;
		short x = area[0];
		short y = area[1];
		short height = area[3];
		drawRectOutline(g, area, 11645609);
		int barHeight = height / total;
		fillRectColor(g, x, y + height * position / total, area[2], barHeight, 8388736);
	}

	/* Tab layout: [0] selection, [1] count, [2] 0 = horizontal, 1 = vertical. */
	public static void initTab(byte tab[], int count, int vertical) {
		tab[0] = 0;
		tab[1] = (byte) count;
		tab[2] = (byte) vertical;
	}

	public static void resetTab(byte tab[]) {
		tab[0] = 0;
	}

	/**
	 * Returns -3 for no action, -7 or -6 when a horizontal tab moved back or forward (keys 4 and
	 * 8), and -4 or -5 when a vertical tab moved (keys 1 and 2). Key mask 20480 gives -1 and 40960
	 * gives -2, and these win over a move in the same update. Selection wraps: with 4 tabs, moving
	 * back from 0 gives 3.
	 */
	public static int handleTabKeys(byte tab[]) {
		int result = -3;
		if (tab[2] == 0 && KeyState.wasPressed(4) || tab[2] == 1 && KeyState.wasPressed(1)) {
			tab[0] = --tab[0] < 0 ? (byte) (tab[1] - 1) : tab[0];
			if (tab[2] == 0)
				result = -7;
			if (tab[2] == 1)
				result = -4;
		}
		if (tab[2] == 0 && KeyState.wasPressed(8) || tab[2] == 1 && KeyState.wasPressed(2)) {
			tab[0] = ++tab[0] > tab[1] - 1 ? (byte) 0 : tab[0];
			if (tab[2] == 0)
				result = -6;
			if (tab[2] == 1)
				result = -5;
		}
		if (KeyState.wasPressed(20480))
			result = -1;
		else if (KeyState.wasPressed(40960))
			result = -2;
		return result;
	}

	public static void showDialog(String text, String okText, String cancelText, int type) {
		// Opens the dialog at size zero, so updateDialog must grow it over the next calls before
		// it accepts keys. dialogResult is cleared so that waiting pages read 0 until the dialog
		// closes.
		dialogTitle = text;
		dialogOkText = okText;
		dialogCancelText = cancelText;
		dialogWidth = 0;
		dialogHeight = 0;
		dialogResult = 0;
		dialogOpen = true;
		dialogScrollY = 0;
		dialogType = type;
		// Types 0 and 1 are 210 wide and 70 or 145 tall; type 3 is 238 by 318. Any other type
		// keeps the previous dialog's sizes.
		switch (type) {
		case 0:
			dialogMinWidth = 210;
			dialogMinHeight = 70;
			break;
		case 1:
			dialogMinWidth = 210;
			dialogMinHeight = 145;
			break;
		case 3:
			dialogMinWidth = 238;
			dialogMinHeight = 318;
			break;
		default:
			break;
		}
		// Button rectangles four character widths wide sit at the bottom corners of the centred
		// dialog. For type 0, the left one starts at x = (240 - 210) >> 1 = 15 and y = (390 >> 1)
		// - Ui.fontHeight = 195 - Ui.fontHeight.
		dialogOkRect = new short[] { (short) (240 - dialogMinWidth >> 1), (short) ((320 + dialogMinHeight >> 1) - Ui.fontHeight),
				(short) (Ui.charWidth << 2), (short) Ui.fontHeight };
		dialogCancelRect = new short[] { (short) ((240 + dialogMinWidth >> 1) - (Ui.charWidth << 2)),
				(short) ((320 + dialogMinHeight >> 1) - Ui.fontHeight), (short) (Ui.charWidth << 2), (short) Ui.fontHeight };
	}

	public static void drawDialog(Graphics g) {
		// In Game state 71 no dialog is drawn, and updateDialog ignores input as well.
		if (71 == Game.currentState)
			return;
		// Position is centred from the current animated size, so the frame grows out from the
		// middle of the screen while the text waits for full size.
		int x = (240 - dialogWidth) / 2;
		int y = (320 - dialogHeight) / 2;
		GameUtils.fillColorRect(g, x - 1, y - 1, dialogWidth + 2, dialogHeight + 2, 3487777);
		g.setColor(16777215);
		g.drawRect(x, y, dialogWidth - 1, dialogHeight - 1);
		// Body text and button labels appear only once the growth animation has reached the type's
		// full size.
		if (dialogWidth >= dialogMinWidth && dialogHeight >= dialogMinHeight) {
			g.setColor(16776960);
			if (dialogTitle != null) {
				int top = 0;
				if (dialogType == 3)
					top += 25;
				// The wrapped body height is kept for updateDialog's scroll limits; the drawing
				// area stops 25 pixels above the bottom to leave room for the buttons.
				dialogContentHeight = GameUtils.drawWrappedText(g, dialogTitle, dialogScrollY, x + 3, y + top, dialogWidth - 8, dialogHeight - 25 - top, 17);
				// Icon 2002 marks text scrolled off the top; icon 2003 marks more text below the
				// visible area.
				if (dialogScrollY < 0)
					SpriteRenderer.drawIcon(g, 2002, x + dialogWidth - 5, y + 5);
				if (dialogScrollY > dialogHeight - 20 - dialogContentHeight + 5)
					SpriteRenderer.drawIcon(g, 2003, x + dialogWidth - 5, y + (dialogHeight - 25) - 3);
			}
			if (dialogOkText != null)
				GameUtils.drawOutlinedString(g, dialogOkText, x + 4, y + dialogHeight - 4, 36, 16777215, 0);
			if (dialogCancelText != null)
				GameUtils.drawOutlinedString(g, dialogCancelText, x + dialogWidth - 2, y + dialogHeight - 4, 40, 16777215, 0);
		}
	}

	public static void updateDialog() {
		if (71 == Game.currentState)
			return;
		// Until both sizes reach their targets, the else branch keeps growing the dialog instead
		// of reading keys.
		if (dialogWidth >= dialogMinWidth && dialogHeight >= dialogMinHeight) {
			if (KeyState.wasPressed(20480)) {
				dialogResult = 1;
				dialogOpen = false;
				KeyState.reset();
			} else if (KeyState.wasPressed(8192)) {
				if (confirmReturn || confirmOverwrite) {
					dialogResult = 2;
					dialogOpen = false;
					KeyState.reset();
				}
			} else if (!KeyState.wasPressed(128) && !KeyState.wasPressed(16384)) {
				if (KeyState.isHeld(1)) {
					if (dialogContentHeight >= dialogHeight - 25) {
						// Scrolling up stops at offset 0, the top of the text.
						dialogScrollY += 30;
						if (dialogScrollY > 0)
							dialogScrollY = 0;
					}
				} else if (KeyState.isHeld(2) && dialogContentHeight >= dialogHeight - 20) {
					// Example: with a view of 145 - 25 = 120 pixels and content 200 pixels tall,
					// scrolling down goes to -30, -60, then -90, which is clamped to 120 - 200 =
					// -80.
					dialogScrollY -= 30;
					if (Math.abs(dialogScrollY) + (dialogHeight - 25) > dialogContentHeight)
						dialogScrollY = dialogHeight - 25 - dialogContentHeight;
				}
			} else if (dialogType != 3) {
				dialogResult = 3;
				dialogOpen = false;
				KeyState.reset();
			}
		} else {
			// Growth is 50 pixels per call in each direction, clamped to the target; a type 1
			// dialog reaches 210 by 145 on the fifth call. Keys are reset during each growth call,
			// so a press made while the dialog opens is dropped.
			dialogWidth += 50;
			if (dialogWidth > dialogMinWidth)
				dialogWidth = dialogMinWidth;
			dialogHeight += 50;
			if (dialogHeight > dialogMinHeight)
				dialogHeight = dialogMinHeight;
			KeyState.reset();
		}
	}

	/**
	 * Starts a popup animation from nothing toward the given size; growPopup is then called once
	 * per frame.
	 */
	public static void setPopupTarget(int width, int height) {
		popupTargetWidth = width;
		popupTargetHeight = height;
		popupX = 0;
		popupY = 0;
		popupWidth = 0;
		popupHeight = 0;
	}

	public static boolean growPopup() {
		// Returns false once full. Otherwise each call grows by 60 and recentres: a target of 200
		// by 100 goes 60x60 at (90,130), 120x100 at (60,110), 180x100, then 200x100 at (20,110),
		// then false.
		if (popupWidth >= popupTargetWidth && popupHeight >= popupTargetHeight)
			return false;
		popupWidth += 60;
		popupHeight += 60;
		if (popupWidth > popupTargetWidth)
			popupWidth = popupTargetWidth;
		if (popupHeight > popupTargetHeight)
			popupHeight = popupTargetHeight;
		popupX = (240 - popupWidth) / 2;
		popupY = (320 - popupHeight) / 2;
		return true;
	}

	public static boolean isPopupFull() {
		// Full only on exact equality, which growPopup's clamping guarantees at the end of growth.
		if (popupWidth == popupTargetWidth && popupHeight == popupTargetHeight)
			return true;
		return false;
	}

	public static void loadImages(String s) {
		// Replaces uiImages with one slot per index in the picture file and decodes each present
		// entry into an image; indexes missing from the file stay null, and drawFrame prints a
		// notice if it meets one.
		byte data[][] = loadPicData(s);
		uiImages = new Image[data.length];
		for (int i = 0; i < data.length; i++)
			if (data[i] != null)
				uiImages[i] = Image.createImage(data[i], 0, data[i].length);

	}

	public static void drawAnimFrame(Graphics g, int id, int state, int x, int y) {
		// Packs id, state and current frame into one int, 8 bits each, for drawFrame, then
		// advances Game.animFrames[id], wrapping at the state's frame count. Id 3, state 1 and
		// frame 4 pack to 196608 + 256 + 4 = 196868. Each field must stay below 256, since
		// drawFrame masks it with 0xff.
		drawFrame(g, (id << 16) + (state << 8) + Game.animFrames[id], x, y);
		if (++Game.animFrames[id] >= spriteFrames[id][state].length)
			Game.animFrames[id] = 0;
	}

	public static void drawFrame(Graphics g, int packed, int x, int y) {
		int id = packed >> 16 & 0xff;
		int state = packed >> 8 & 0xff;
		int frame = packed >> 0 & 0xff;
		short parts[] = spriteFrames[id][state][frame];
		int length = parts.length;
		int i = 0;
		// Each frame is read as (part index, dx, dy) triples until the list ends.
		while (i < length) {
			short partId = parts[i++];
			short part[] = sprites[partId];
			// A part with a negative image index is skipped, but its dx and dy are still consumed
			// so that the triples stay aligned.
			if (part[0] < 0) {
				i++;
				i++;
				continue;
			}
			short transform;
			// The transform is optional: parts with only five entries draw untransformed.
			if (part.length > 5)
				transform = part[5];
			else
				transform = 0;
			short dx = parts[i++];
			short dy = parts[i++];
			// A missing image only prints diagnostics; the draw call below still runs with it.
			if (uiImages[part[0]] == null) {
				System.out.println((new StringBuffer()).append("UI image=null! subImgID=").append(partId).toString());
				System.out.println((new StringBuffer()).append("\tid=").append(id).append("  state=").append(state).append("  frameID=").append(frame).toString());
			}
			// The part is centred on (x + dx, y + dy): half its width and height are subtracted
			// before drawing at anchor 20.
			Game.drawRegion(g, uiImages[part[0]], part[1], part[2], part[3], part[4], x + dx - (part[3] >> 1), y + dy - (part[4] >> 1), 20, transform);
		}
	}

	public static void setPlayer(Player2 player2) {
		player = player2;
	}

	public static void refreshStats() {
		// Fills statTexts from fixed player.stats indexes. Slots 7 to 9 are current/maximum pairs
		// (slot 8 joins stats 4 and 5), slot 10 is Player2.bagCapacity and slot 11 the count of
		// empty bag slots. It must run again after stats change, because pages draw these strings.
		statTexts[0] = String.valueOf(player.stats[8]);
		statTexts[1] = String.valueOf(player.stats[9]);
		statTexts[2] = String.valueOf(player.stats[37]);
		statTexts[3] = String.valueOf(player.stats[2]);
		statTexts[4] = String.valueOf(player.stats[33]);
		statTexts[5] = String.valueOf(player.stats[11]);
		statTexts[6] = String.valueOf(player.stats[0]);
		statTexts[7] = (new StringBuffer()).append(String.valueOf(player.stats[10])).append("/").append(String.valueOf(player.stats[23])).toString();
		statTexts[8] = (new StringBuffer()).append(String.valueOf(player.stats[4])).append("/").append(String.valueOf(player.stats[5])).toString();
		statTexts[9] = (new StringBuffer()).append(String.valueOf(player.stats[6])).append("/").append(String.valueOf(player.stats[7])).toString();
		statTexts[10] = String.valueOf(Player2.bagCapacity);
		statTexts[11] = String.valueOf(player.countEmptySlots());
	}

	public static void updateMenu() {
		// Only the top menu is updated; the pages beneath receive no input.
		runUpdate(currentMenu);
	}

	public static void drawMenuStack(Graphics g) {
		// Each stacked menu is drawn from the bottom up, so upper pages paint over the ones below.
		for (int i = 0; i <= menuStackTop; i++)
			runDraw(g, menuStack[i]);
	}

	public static void pushMenu(int menu) {
		// If the menu is already stacked, the stack is truncated back to it; otherwise it is
		// pushed on top. Either way menuTimer resets and the menu's init runs. Example: stack [14,
		// 4] with pushMenu(14) becomes [14], with currentMenu 14, nextMenu -1, and menu 14's init
		// run again.
		boolean found = false;
		int i = 0;
		while (i <= menuStackTop) {
			if (menuStack[i] != menu) {
				i++;
				continue;
			}
			found = true;
			menuStackTop = i;
			currentMenu = menuStack[menuStackTop];
			if (menuStackTop > 0)
				nextMenu = menuStack[menuStackTop - 1];
			else
				nextMenu = -1;
			break;
		}
		// A new entry goes on top; the previous current menu becomes nextMenu. The stack has 15
		// slots.
		if (!found) {
			nextMenu = currentMenu;
			currentMenu = menu;
			menuStackTop++;
			menuStack[menuStackTop] = currentMenu;
		}
		menuTimer = 0;
		runInit(currentMenu);
	}

	public static void popMenu() {
		// Removes the top without running any init, so the menu below resumes with its old state.
		// Popping an empty stack leaves the top index at -1 and currentMenu at -1.
		menuStackTop--;
		if (menuStackTop >= 0) {
			currentMenu = menuStack[menuStackTop];
			if (menuStackTop > 0)
				nextMenu = menuStack[menuStackTop - 1];
			else
				nextMenu = -1;
		} else {
			currentMenu = -1;
			if (menuStackTop < -1)
				menuStackTop = -1;
		}
	}

	public static final void drawHLine(Graphics g, int x1, int x2, int y, int color) {
		// The caller's colour is restored so that later drawing is unaffected.
		int oldColor = g.getColor();
		g.setColor(color);
		g.drawLine(x1, y, x2, y);
		g.setColor(oldColor);
	}

	public static void drawStatBar(Graphics g, short area[]) {
		// Player preview from animation 2, sequence 5, using previewFrame as its frame state.
		drawSpriteRow(g, area, (short) 2, (short) 5, previewFrame, player.appearance);
	}

	public static void drawSpriteRow(Graphics g, short area[], short spriteIndex, short animId, short frame[], short parts[]) {
		// The frame state advances before drawing, and the cells are centred horizontally 15
		// pixels above the area's bottom edge.
		AnimatedSprite sprite = Game.animations[spriteIndex];
		sprite.advance(animId, frame);
		sprite.drawCells(g, animId, frame[0], area[0] + (area[2] >> 1), area[1] + area[3] - 15, false);
	}

	public static final void drawScreenBackground(Graphics g) {
		// The load state has no world to show, so it clears the whole screen instead.
		if (Game.currentState != Game.STATE_LOAD) {
			Game.drawWorld(g);
		} else {
			g.setColor(24, 24, 41);
			g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
		}
		// The same dark fill then covers everything from (2, 2), leaving only a 2-pixel strip of
		// the earlier drawing along the top and left edges.
		g.setColor(24, 24, 41);
		g.fillRect(2, 2, 240, 320);
	}

	public static final void fillShortRect(Graphics g, short area[], int color) {
		fillRectColor(g, area[0], area[1], area[2], area[3], color);
	}

	public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		// One pixel is added in each direction so the fill covers the same pixels as a drawRect
		// outline of the same size, which spans width + 1 by height + 1.
		g.fillRect(x, y, width + 1, height + 1);
		g.setColor(oldColor);
	}

	public static final void drawRectOutline(Graphics g, short area[], int color) {
		drawRectOutline(g, area[0], area[1], area[2], area[3], color);
	}

	public static final void drawRectOutline(Graphics g, int x, int y, int width, int height, int color) {
		int oldColor = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, width, height);
		g.setColor(oldColor);
	}

	public static final void drawBevel(Graphics g, short area[], int style) {
		// Style 0 paints the top and left edges in one colour and the bottom and right edges in
		// another; style 1 swaps the colours, so one looks raised and the other sunken. Any other
		// style draws nothing.
		if (style == 0) {
			g.setColor(16777215);
			g.drawLine(area[0], area[1], area[0], area[1] + area[3]);
			g.drawLine(area[0], area[1], area[0] + area[2], area[1]);
			g.setColor(1318931);
			g.drawLine(area[0] + area[2], area[1], area[0] + area[2], area[1] + area[3]);
			g.drawLine(area[0], area[1] + area[3], area[0] + area[2], area[1] + area[3]);
		} else if (style == 1) {
			g.setColor(1318931);
			g.drawLine(area[0], area[1], area[0], area[1] + area[3]);
			g.drawLine(area[0], area[1], area[0] + area[2], area[1]);
			g.setColor(16777215);
			g.drawLine(area[0] + area[2], area[1], area[0] + area[2], area[1] + area[3]);
			g.drawLine(area[0], area[1] + area[3], area[0] + area[2], area[1] + area[3]);
		}
	}

	private static final void initMenu0() {
	}

	private static final void updateMenu0() {
	}

	private static final void drawMenu0(Graphics g) {
	}

	private static final void seedRandom() {
		GameUtils.randomInt(Game.randomBase);
	}

	private static final void updateMenu1() {
	}

	private static final void drawMenu1(Graphics g) {
	}

	private static final void initMenu2() {
	}

	private static final void updateMenu2() {
	}

	private static final void drawMenu2(Graphics g) {
	}

	private static final void resetAll() {
		refreshAll();
	}

	private static void refreshAll() {
		// Rebinds Game.player and rebuilds statTexts; this runs as menu 3's init before the status
		// page first draws.
		setPlayer(Game.player);
		refreshStats();
	}

	private static final void handleBackKey() {
		// Key mask 40960 replaces the status page with the main panel; the pop comes first so the
		// stack does not grow.
		if (KeyState.wasPressed(40960)) {
			popMenu();
			pushMenu(14);
			KeyState.reset();
		}
	}

	private static final void drawStatusPage(Graphics g) {
		drawScreenBackground(g);
		for (int i = 4; i <= 12; i++)
			SpriteRenderer.drawElement(g, 0, i);

		for (int j = 22; j <= 23; j++)
			SpriteRenderer.drawElement(g, 0, j);

		// Element 22 is drawn in the loop above and then covered again with the background colour.
		short area[] = SpriteRenderer.getRect((short) 0, (short) 22);
		g.setColor(24, 24, 41);
		g.fillRect(area[0], area[1], area[2], area[3]);
		SpriteRenderer.drawBox(g, 0, 1, -1, 11645609, -1, null);
		SpriteRenderer.drawBox(g, 0, 2, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 18, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 13, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 14, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 15, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 16, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 17, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 20, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 19, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 18, 2039063, 3487777, -1, null);
		SpriteRenderer.drawBox(g, 0, 21, 2039063, 3487777, -1, null);
		// Each stat string goes into its own panel-0 element; the pairing of statTexts slot to
		// element is fixed here and differs from the equipment page's pairing.
		SpriteRenderer.drawText(g, statTexts[6], SpriteRenderer.getRect((short) 0, (short) 13), 2);
		SpriteRenderer.drawText(g, statTexts[8], SpriteRenderer.getRect((short) 0, (short) 15), 2);
		SpriteRenderer.drawText(g, statTexts[9], SpriteRenderer.getRect((short) 0, (short) 16), 2);
		SpriteRenderer.drawText(g, statTexts[7], SpriteRenderer.getRect((short) 0, (short) 14), 2);
		SpriteRenderer.drawText(g, statTexts[0], SpriteRenderer.getRect((short) 0, (short) 17), 2);
		SpriteRenderer.drawText(g, statTexts[1], SpriteRenderer.getRect((short) 0, (short) 19), 2);
		SpriteRenderer.drawText(g, statTexts[2], SpriteRenderer.getRect((short) 0, (short) 21), 2);
		SpriteRenderer.drawText(g, statTexts[3], SpriteRenderer.getRect((short) 0, (short) 18), 2);
		SpriteRenderer.drawText(g, statTexts[4], SpriteRenderer.getRect((short) 0, (short) 20), 2);
		drawStatBar(g, SpriteRenderer.getRect((short) 0, (short) 2));
		rect = SpriteRenderer.getRect((short) 0, (short) 3);
		// The level description is drawn at anchor 17 (TOP | HCENTER) across rect 3; a null
		// description draws nothing.
		String s = Game.describeLevel(player.stats[3]);
		int oldColor = g.getColor();
		g.setColor(16777215);
		if (s != null)
			g.drawString(s, rect[0] + (rect[2] >> 1), rect[1], 17);
		drawFooter(g);
		// The caller's colour is restored after the footer.
		g.setColor(oldColor);
	}

	private static final void initEquipPage() {
		setPlayer(Game.player);
		slotItemIds = new int[6];
		slotPager = new byte[9];
		// Same row-height rule as the static block: at least 20 pixels, stretched to fill 55 /
		// pageSize.
		int rowHeight = Ui.fontHeight + 1;
		if (Ui.fontHeight + 1 < 20)
			rowHeight = 20;
		int pageSize = 55 / rowHeight;
		int height = 55 / pageSize;
		// Mode 0, two columns, one row per slot.
		initPager(slotPager, 6, pageSize, (byte) 0, (byte) 2, height);
		slotRows = new String[6][2];
		slotValues = new int[6];
		// The appearance snapshot is taken before any preview can change it.
		resetSlots();
		buildEquipRows();
		// Input starts on the slot list, not a candidate list.
		listDone = false;
		listMode = false;
	}

	private static final void buildEquipRows() {
		// Each slot first resets to its label, the empty marker, no icon and no worn item, so
		// slots that are now empty show as empty.
		for (int i = 0; i < slotRows.length; i++) {
			slotRows[i][0] = (new StringBuffer()).append(GameTables.slotNames[i]).append(":").toString();
			slotRows[i][1] = "\u7a7a";
		}

		for (int j = 0; j < slotValues.length; j++)
			slotValues[j] = -1;

		for (int k = 0; k < slotItemIds.length; k++)
			slotItemIds[k] = -1;

		int equipped = -1;
		// findEquipments(slot, 1) lists the slot's items. The one with marked set is worn and
		// fills the slot row; the rest become candidates.
		for (int slot = 0; slot < equipPagers.length; slot++) {
			Equipment items[] = player.findEquipments(slot, 1);
			if (items != null) {
				Vector vector = new Vector();
				for (int j = 0; j < items.length; j++) {
					if (items[j].marked) {
						equipped = j;
						slotItemIds[slot] = items[j].bagIndex;
						slotRows[slot][1] = (new StringBuffer()).append("[/c=").append(GameTables.gradeColors[items[j].getAttribute(26)]).append("]").append(items[j].getName()).append("[/c=16777215]").toString();
						// The icon is 500 plus attribute 20, and the name's colour comes from the
						// grade in attribute 26.
						slotValues[slot] = 500 + items[j].getAttribute(20);
					} else {
						vector.addElement(items[j]);
					}
				}

				if (vector != null) {
					// Candidate arrays get one extra row in front for unequipping. With A worn and
					// B and C unworn, listIds becomes [A.bagIndex, B.bagIndex, C.bagIndex].
					listIds[slot] = new int[vector.size() + 1];
					listRows[slot] = new String[vector.size() + 1][2];
					listValues[slot] = new int[vector.size() + 1];
					listIds[slot][0] = -1;
					listRows[slot][0][0] = "\u5378\u4e0b";
					listValues[slot][0] = -1;
					if (equipped != -1)
						listIds[slot][0] = items[equipped].bagIndex;
					if (vector.size() != 0) {
						for (int k = 0; k < vector.size(); k++) {
							Equipment equipment = (Equipment) vector.elementAt(k);
							listIds[slot][k + 1] = equipment.bagIndex;
							listRows[slot][k + 1][0] = (new StringBuffer()).append("[/c=").append(GameTables.gradeColors[equipment.getAttribute(26)]).append("]").append(equipment.getName()).append("[/c=16777215]").toString();
							listValues[slot][k + 1] = 500 + equipment.getAttribute(20);
						}
					} else {
						// With no unworn items, the list is the unequip row alone.
						listIds[slot] = new int[1];
						listRows[slot] = new String[1][2];
						listValues[slot] = new int[1];
						listIds[slot][0] = -1;
						listRows[slot][0][0] = "\u5378\u4e0b";
						listValues[slot][0] = -1;
						if (equipped != -1)
							listIds[slot][0] = items[equipped].bagIndex;
					}
				}
				// The slot's pager is resized to its row count, and the cursor is pulled back if
				// it now points past the end.
				updatePager(equipPagers[slot], listRows[slot].length);
			} else {
				// A slot with no items gets a single unequip row holding -1.
				listIds[slot] = new int[1];
				listRows[slot] = new String[1][2];
				listValues[slot] = new int[1];
				listIds[slot][0] = -1;
				listRows[slot][0][0] = "\u5378\u4e0b";
				listValues[slot][0] = -1;
				if (equipped != -1)
					listIds[slot][0] = items[equipped].bagIndex;
				updatePager(equipPagers[slot], listRows[slot].length);
			}
			// Cleared so that the next slot's unequip row does not pick up this slot's worn item.
			equipped = -1;
		}

		refreshStats();
	}

	private static final void resetSlots() {
		// Copies the current appearance into savedEquipment; a player with no appearance gets a
		// fresh state from animation 2, and so does the copy.
		if (player.appearance != null) {
			savedEquipment = new short[player.appearance.length];
			System.arraycopy(player.appearance, 0, savedEquipment, 0, savedEquipment.length);
		} else {
			savedEquipment = Game.animations[2].createState();
			player.appearance = Game.animations[2].createState();
		}
	}

	private static final void statsUpdate(Equipment worn, Equipment chosen) {
		// For each of six attributes from statIndexes, the delta is chosen minus worn, or the
		// single item's own value when only one is given. -32768 is read as no value and shown
		// empty. Chosen 12 against worn 9 gives "U3"; chosen 5 against worn 9 gives "D4".
		for (int i = 0; i < statDeltas.length; i++) {
			int delta;
			if (chosen == null && worn == null)
				delta = 0;
			else if (worn == null)
				delta = chosen.getAttribute(statIndexes[i]);
			else if (chosen == null)
				delta = worn.getAttribute(statIndexes[i]);
			else
				delta = chosen.getAttribute(statIndexes[i]) - worn.getAttribute(statIndexes[i]);
			if (delta == -32768)
				delta = 0;
			if (delta == 0)
				statDeltas[i] = "";
			if (delta == -32768)
				statDeltas[i] = "";
			else if (delta < 0)
				statDeltas[i] = (new StringBuffer()).append("D").append(String.valueOf(-delta)).toString();
			else if (delta > 0)
				statDeltas[i] = (new StringBuffer()).append("U").append(String.valueOf(delta)).toString();
		}

	}

	private static final void handleEquipPageInput() {
		if (listMode) {
			// The lock lifts once the refusal dialog closes. While it holds, handlePagerInput
			// returns 0 and the method exits without acting.
			if (pagerLocked && dialogResult > 0)
				pagerLocked = false;
			int key = handlePagerInput(equipPagers[listIndex]);
			if (pagerLocked)
				return;
			switch (key) {
			// Moving the cursor previews the row. A chosen item whose attribute 0 is not 5 and
			// that has sockets is applied to the appearance through validateIds; the unequip row
			// restores the saved look. Deltas compare the chosen item with the worn one, and the
			// unequip row shows none.
			case -5:
			case -4: {
				int id = listIds[listIndex][pagerPosition(equipPagers[listIndex])];
				Equipment chosen = (Equipment) Player2.getBagItem(id);
				Equipment worn = (Equipment) Player2.getBagItem(slotItemIds[listIndex]);
				if (chosen != null) {
					if (chosen.getAttribute(0) != 5 && chosen.sockets != null)
						player.validateIds(chosen.sockets);
				} else {
					System.arraycopy(savedEquipment, 0, player.appearance, 0, player.appearance.length);
				}
				if (chosen == null)
					worn = null;
				statsUpdate(worn, chosen);
				// The text scroll restarts so that the new description begins at its start.
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
				break;
			}
			// Closing the list undoes any preview and clears the deltas.
			case -2:
				listMode = false;
				listDone = true;
				System.arraycopy(savedEquipment, 0, player.appearance, 0, player.appearance.length);
				statsUpdate((Equipment) null, (Equipment) null);
				break;

			case -1: {
				byte position = pagerPosition(equipPagers[listIndex]);
				int id = listIds[listIndex][position];
				int equippedId = listIds[listIndex][0];
				// Row 0 unequips the worn item if there is one, or simply closes the list when the
				// slot is empty.
				if (position == 0) {
					if (equippedId == -1) {
						listMode = false;
						listDone = true;
						break;
					}
					player.unequipItem(equippedId);
					buildEquipRows();
					// Rows are rebuilt and the snapshot retaken, so the new look becomes the one
					// that later restores return to.
					resetSlots();
					statsUpdate((Equipment) null, (Equipment) null);
					break;
				}
				// equipItem result 0 equips the item and closes the list; 1 refuses with a dialog
				// and locks the pager; 2 refuses with a dialog marked by mountTip.
				switch (player.equipItem(id)) {
				case 0:
					buildEquipRows();
					resetSlots();
					listMode = false;
					listDone = true;
					break;

				case 1:
					showDialog("\u6682\u65f6\u8fd8\u6ca1\u6709\u8fbe\u5230\u88c5\u5907\u8981\u6c42\u7684\u7ea7\u522b", "\u786e\u5b9a", "", 0);
					pagerLocked = true;
					break;

				case 2:
					showDialog("\u65e0\u6cd5\u5728\u672c\u5730\u56fe\u4f7f\u7528\u5750\u9a91\uff01", "\u786e\u5b9a", null, 0);
					mountTip = true;
					break;

				default:
					break;
				}
				statsUpdate((Equipment) null, (Equipment) null);
				break;
			}
			default:
				break;
			}
			// Any pager action rebuilds the rows, since equipping or unequipping may have changed
			// the bag.
			if (key != -3)
				buildEquipRows();
			return;
		}
		int key = handlePagerInput(slotPager);
		switch (key) {
		case -2:
			popMenu();
			pushMenu(14);
			KeyState.reset();
			break;

		case -1:
			// Opens the candidate list of the slot under the cursor, starting at its top row.
			listIndex = pagerPosition(slotPager);
			resetPageIndexAll(equipPagers[listIndex]);
			listMode = true;
			listDone = false;
			break;

		default:
			break;
		}
		// Moving between slots restarts the description scroll.
		if (key == -4 || key == -5) {
			GameUtils.textOffset = 0;
			GameUtils.scrollTick = 0;
		}
	}

	private static final void drawEquipPage(Graphics g) {
		drawScreenBackground(g);
		g.setColor(65280);
		rect = SpriteRenderer.getRect((short) 1, (short) 1);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 11645609);
		rect = SpriteRenderer.getRect((short) 1, (short) 2);
		drawStatBar(g, rect);
		for (int i = 22; i <= 27; i++)
			SpriteRenderer.drawElement(g, 1, i);
		// Six stat value boxes, each with its delta string in a matching box beside it.
		for (int j = 0; j <= 5; j++) {
			rect = SpriteRenderer.getRect((short) 1, (short) (3 + j));
			fillShortRect(g, rect, 3487777);
			rect = SpriteRenderer.getRect((short) 1, (short) (9 + j));
			SpriteRenderer.drawText(g, statDeltas[j], rect, 1);
		}
		SpriteRenderer.drawText(g, statTexts[8], SpriteRenderer.getRect((short) 1, (short) 3), 1);
		SpriteRenderer.drawText(g, statTexts[9], SpriteRenderer.getRect((short) 1, (short) 4), 1);
		SpriteRenderer.drawText(g, statTexts[0], SpriteRenderer.getRect((short) 1, (short) 5), 1);
		SpriteRenderer.drawText(g, statTexts[1], SpriteRenderer.getRect((short) 1, (short) 6), 1);
		SpriteRenderer.drawText(g, statTexts[3], SpriteRenderer.getRect((short) 1, (short) 7), 1);
		SpriteRenderer.drawText(g, statTexts[4], SpriteRenderer.getRect((short) 1, (short) 8), 1);
		drawRectOutline(g, SpriteRenderer.getRect((short) 1, (short) 15), 11645609);
		fillShortRect(g, SpriteRenderer.getRect((short) 1, (short) 18), 3487777);
		drawRectOutline(g, SpriteRenderer.getRect((short) 1, (short) 18), 11645609);
		SpriteRenderer.drawElement(g, 1, 19);
		SpriteRenderer.drawElement(g, 1, 20);
		// In list mode the description follows the candidate under the cursor; otherwise it
		// follows the item worn in the selected slot.
		if (listMode) {
			int id = listIds[listIndex][pagerPosition(equipPagers[listIndex])];
			pendingObject = Player2.getBagItem(id);
			drawPagerRows(g, SpriteRenderer.getRect((short) 1, (short) 17), equipPagers[listIndex], listRows[listIndex], listValues[listIndex], true);
			drawBarSegment(g, pagerCount(equipPagers[listIndex]), pagerPosition(equipPagers[listIndex]), SpriteRenderer.getRect((short) 1, (short) 16), 8);
		} else {
			int id = slotItemIds[pagerPosition(slotPager)];
			pendingObject = Player2.getBagItem(id);
			drawPagerRows(g, SpriteRenderer.getRect((short) 1, (short) 17), slotPager, slotRows, slotValues, true);
			drawBarSegment(g, pagerCount(slotPager), pagerPosition(slotPager), SpriteRenderer.getRect((short) 1, (short) 16), 8);
		}
		// Anything other than Equipment shows a fixed fallback text instead of a description.
		if (pendingObject != null) {
			if (pendingObject instanceof Equipment)
				tipText = ((Equipment) pendingObject).buildDescription(0);
			else
				tipText = "\u9519\u8bef!!!";
			g.setColor(16777215);
			rect = SpriteRenderer.getRect((short) 1, (short) 21);
			GameUtils.scrollTextUp(g, tipText, rect, 20);
			pendingObject = null;
		}
		drawFooter(g);
	}

	private static final void initSkillPage() {
		// One skill row with row height 25, giving a page size of 85 / 25 = 3.
		skillPager = new byte[9];
		int rowHeight = 25;
		initPager(skillPager, 1, 85 / rowHeight, (byte) -1, (byte) 2, (byte) rowHeight);
		skillRows = new String[1][2];
		skillIcons = new int[1];
		buildSkillRows();
		skillCursor = false;
		skillIndex = 0;
		skillScroll = 0;
		skillContentHeight = 0;
	}

	private static final void buildSkillRows() {
		for (int i = 0; i < skillRows.length; i++) {
			skillRows[i][0] = GameTables.comboNames[i][GameTables.getLevel((byte) i)];
			if (GameTables.isActivated((byte) i))
				skillRows[i][1] = "\u5df2\u5b66\u4f1a";
			else
				skillRows[i][1] = "\u672a\u5b66\u4f1a";
		}
		for (int j = 0; j < skillIcons.length; j++)
			skillIcons[j] = 2500 + j;
		refreshStats();
		// Only entry 0 is filled; skillDescriptions holds one slot.
		for (int k = 0; k < 1; k++)
			skillDescriptions[k] = GameTables.describeItem((byte) k);
	}

	private static final void handleSkillInput() {
		// Pager input is read only while no skill message dialog is open.
		if (!skillInfoMsg && !skillErrorMsg && !skillErrorFlag) {
			int key = handlePagerInput(skillPager);
			// Refreshed every update so that drawSkillPage shows the description of the row under
			// the cursor.
			skillIndex = pagerPosition(skillPager);
			switch (key) {
			case -2:
				popMenu();
				// Back returns to the quick-key state when a slot is being assigned, otherwise to
				// the main panel.
				if (shortcutMode)
					Game.setState(Game.STATE_QUICK_KEYS);
				else
					pushMenu(14);
				KeyState.reset();
				break;

			case -1:
				if (shortcutMode) {
					if (GameTables.isActivated((byte) skillIndex)) {
						// The skill is first cleared from both skill slots 4 and 5, so it is never
						// bound twice. keyIndex 0 or 1 then maps to slot 4 or 5.
						for (int i = 4; i <= 5; i++) {
							if (keyList[i] == skillIndex)
								keyList[i] = -1;
						}
						keyList[keyIndex + 4] = skillIndex;
						player.setQuickSlotIds(keyList);
						shortcutMode = false;
						Game.setState(Game.STATE_QUICK_KEYS);
					} else if (!GameTables.isActivated((byte) skillIndex)) {
						skillErrorMsg = true;
						showDialog("\u8fd8\u6ca1\u5b66\u4f1a\u6b64\u6280\u80fd", "\u786e\u5b9a", "", 0);
					}
					KeyState.reset();
					break;
				}
				// Outside shortcut mode, confirm only shows one of two messages, depending on
				// whether the skill is learned.
				if (GameTables.isActivated((byte) skillIndex)) {
					skillErrorFlag = true;
					showDialog("\u4f60\u5df2\u5b66\u4f1a\u6b64\u6280\u80fd", "\u786e\u5b9a", "", 0);
				} else if (!GameTables.isActivated((byte) skillIndex)) {
					skillErrorMsg = true;
					showDialog("\u8fd8\u6ca1\u6709\u5b66\u4f1a\u8fd9\u4e2a\u6280\u80fd", "\u786e\u5b9a", "", 0);
				}
				KeyState.reset();
				break;

			default:
				break;
			}
			return;
		}
		// The first dialog close clears all three message flags.
		if (dialogResult > 0) {
			skillInfoMsg = false;
			skillErrorMsg = false;
			skillErrorFlag = false;
		}
	}

	private static final void drawSkillPage(Graphics g) {
		drawScreenBackground(g);
		SpriteRenderer.drawBox(g, 2, 1, 2039063, -1, -1, null);
		drawRectOutline(g, SpriteRenderer.getRect((short) 2, (short) 1), 15975757);
		drawPagerRows(g, SpriteRenderer.getRect((short) 2, (short) 2), skillPager, skillRows, skillIcons, true);
		rect = SpriteRenderer.getRect((short) 2, (short) 3);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		// Keeps the description offset between rect[3] - skillContentHeight and 0.
		if (skillScroll > 0)
			skillScroll = 0;
		if (skillScroll < rect[3] - skillContentHeight)
			skillScroll = rect[3] - skillContentHeight;
		g.setColor(16777215);
		GameUtils.scrollTextDown(g, skillDescriptions[skillIndex], rect, 17);
		if (skillScroll < 0)
			SpriteRenderer.drawIcon(g, 2002, rect[0] + rect[2] + 3, rect[1]);
		if (skillScroll > rect[3] - skillContentHeight)
			SpriteRenderer.drawIcon(g, 2003, rect[0] + rect[2] + 3, rect[1] + rect[3]);
		SpriteRenderer.drawElement(g, 2, 4);
		SpriteRenderer.drawElement(g, 2, 5);
		drawFooter(g);
	}

	private static final void initTaskList() {
		// Rows are built, then the cursor is placed on the last task, capped at the first page's
		// bottom row: 5 tasks with page size 10 give row 4, and 15 tasks give row 9. The page
		// index is left unchanged.
		buildTaskRows();
		taskDialog = false;
		if (taskRows != null) {
			taskPager[0] = (byte) (taskRows.length - 1);
			if (taskPager[0] >= taskPager[3])
				taskPager[0] = (byte) (taskPager[3] - 1);
		}
	}

	private static final void buildTaskRows() {
		// An empty quest list leaves the previous rows and pager untouched.
		if (Game.quests.size() > 0) {
			taskIds = new int[Game.quests.size()];
			int i = 0;
			Enumeration enumeration = Game.quests.elements();
			while (enumeration.hasMoreElements()) {
				// Each Game.quests element is an int array whose first entry is the quest id.
				taskIds[i] = ((int[]) enumeration.nextElement())[0];
				i++;
			}

			taskRows = new String[taskIds.length][2];
			for (int j = 0; j < taskRows.length; j++) {
				taskRows[j][0] = Game.questTexts[taskIds[j] << 1];
				// Status text comes from Game.questStates; four states have their own text, and
				// any other value reuses the text for state 1.
				switch (Game.questStates[taskIds[j]]) {
				case 0:
					taskRows[j][1] = "\u672a\u63a5\u53d7";
					break;

				case 1:
					taskRows[j][1] = "\u672a\u5b8c\u6210";
					break;

				case 99:
					taskRows[j][1] = "\u672a\u63d0\u4ea4";
					break;

				case 100:
					taskRows[j][1] = "\u5b8c\u6210";
					break;

				default:
					taskRows[j][1] = "\u672a\u5b8c\u6210";
					break;
				}
			}

			updatePager(taskPager, taskRows.length);
		}
	}

	private static final void handleTaskInput() {
		// Confirm is handled before anything else, even while a detail dialog is open, and shows
		// the selected quest's detail in a type 1 dialog; with no quests, nothing opens.
		if (KeyState.wasPressed(20480)) {
			if (pagerCount(taskPager) > 0) {
				byte position = pagerPosition(taskPager);
				taskDialog = true;
				showDialog(Game.questTexts[(taskIds[position] << 1) + 1], "\u786e\u5b9a", null, 1);
			}
			return;
		}
		// While a detail dialog is open, other input waits for it to close.
		if (taskDialog) {
			if (dialogResult > 0)
				taskDialog = false;
			return;
		}
		if (KeyState.wasPressed(40960)) {
			popMenu();
			pushMenu(14);
			KeyState.reset();
		}
		if (handlePagerInput(taskPager) == -1 && pagerCount(taskPager) > 0) {
			byte position = pagerPosition(taskPager);
			taskDialog = true;
			showDialog(Game.questTexts[(taskIds[position] << 1) + 1], "\u786e\u5b9a", null, 1);
		}
	}

	private static final void drawTaskList(Graphics g) {
		drawScreenBackground(g);
		g.setColor(16768390);
		rect = SpriteRenderer.getRect((short) 5, (short) 3);
		g.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
		rect = SpriteRenderer.getRect((short) 5, (short) 3);
		fillShortRect(g, rect, 3487777);
		drawBevel(g, rect, 1);
		rect = SpriteRenderer.getRect((short) 5, (short) 5);
		drawPagerRows(g, rect, taskPager, taskRows, null, true);
		rect = SpriteRenderer.getRect((short) 5, (short) 4);
		drawBarSegment(g, pagerCount(taskPager), pagerPosition(taskPager), rect, 8);
		SpriteRenderer.drawElement(g, 5, 1);
		SpriteRenderer.drawElement(g, 5, 2);
		drawFooter(g);
	}

	private static final void initSavePage() {
		// Summaries are reloaded, the tab returns to row 0, slot 0 is selected and every dialog
		// flag is cleared.
		refreshSaveSummaries();
		systemTab[0] = 0;
		savePageIndex = 0;
		confirmOverwrite = false;
		saveError = false;
		saveBlocked = false;
		saveDone = false;
		exitConfirm = false;
		saveNotice = false;
		exitToTitle = false;
	}

	private static void refreshSaveSummaries() {
		// Save info is reloaded from Game before the summaries are read.
		Game.loadSaveInfo();
		saveSummaries = Game.getSaveSummaries();
	}

	private static final void handleSaveInput() {
		// Leave-for-title answer: result 1 or 3 pops the page and enters STATE_TITLE, 2 cancels,
		// and 0 keeps waiting.
		if (confirmReturn) {
			if (dialogResult != 1 && dialogResult != 3) {
				if (dialogResult == 2)
					confirmReturn = false;
			} else {
				popMenu();
				Game.setState(Game.STATE_TITLE);
				confirmReturn = false;
			}
			return;
		}
		if (saveDone) {
			if (dialogResult > 0)
				saveDone = false;
			return;
		}
		// exitConfirm and exitToTitle both enter state 17 on result 1 and clear on result 2.
		if (exitConfirm) {
			if (dialogResult == 1)
				Game.setState((byte) 17);
			else if (dialogResult == 2)
				exitConfirm = false;
			return;
		}
		if (saveNotice) {
			if (dialogResult > 0)
				saveNotice = false;
			return;
		}
		if (exitToTitle) {
			if (dialogResult == 1) {
				popMenu();
				Game.setState((byte) 17);
				exitToTitle = false;
			} else if (dialogResult == 2) {
				exitToTitle = false;
			}
			return;
		}
		if (saveBlocked) {
			if (dialogResult > 0)
				saveBlocked = false;
			return;
		}
		// Overwrite answer: result 1 or 3 writes record savePageIndex + 1 and shows a success or
		// error dialog; result 2 cancels.
		if (confirmOverwrite) {
			if (dialogResult != 1 && dialogResult != 3) {
				if (dialogResult == 2)
					confirmOverwrite = false;
			} else if (Game.saveGame("DS_RMS_GAME", savePageIndex + 1)) {
				refreshSaveSummaries();
				confirmOverwrite = false;
				saveCount--;
				saveDone = true;
				showDialog("\u4fdd\u5b58\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
			} else {
				saveError = true;
				showDialog("\u4fdd\u5b58\u65f6\u51fa\u73b0\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
			}
			return;
		}
		if (saveError) {
			if (dialogResult > 0)
				saveError = false;
			return;
		}
		// Back pops twice before pushing the main panel, removing this page and the one beneath
		// it.
		if (KeyState.wasPressed(40960)) {
			popMenu();
			popMenu();
			pushMenu(14);
			KeyState.reset();
		}
		handleTabKeys(systemTab);
		byte tab = systemTab[0];
		// Tab 1 is the save slots: key 8 selects slot 1 and key 4 slot 0, each restarting the
		// summary scroll.
		if (tab == 1) {
			if (KeyState.wasPressed(8)) {
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
				savePageIndex = 1;
				KeyState.reset();
			}
			if (KeyState.wasPressed(4)) {
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
				savePageIndex = 0;
				KeyState.reset();
			}
			if (KeyState.wasPressed(20480)) {
				// Saving is refused while Game.eventFlags[60] is non-zero; an existing record must
				// be confirmed before it is overwritten.
				if (Game.eventFlags[60] == 0) {
					if (Game.saveExists[savePageIndex]) {
						confirmOverwrite = true;
						showDialog("\u662f\u5426\u8986\u76d6\u5b58\u6863\uff1f", "\u8986\u76d6", "\u53d6\u6d88", 0);
					} else if (Game.saveGame("DS_RMS_GAME", savePageIndex + 1)) {
						refreshSaveSummaries();
						saveCount--;
						saveDone = true;
						showDialog("\u4fdd\u5b58\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
					} else {
						saveError = true;
						showDialog("\u4fdd\u5b58\u65f6\u51fa\u73b0\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
					}
				} else {
					saveBlocked = true;
					showDialog("\u5f53\u524d\u65e0\u6cd5\u4fdd\u5b58\u8bb0\u5f55\uff01", "\u786e\u8ba4", null, 0);
				}
				KeyState.reset();
			}
		} else if (tab == 0) {
			if (KeyState.wasPressed(20480)) {
				popMenu();
				Game.setState(Game.STATE_QUICK_KEYS);
			}
		} else if (tab == 2 && KeyState.wasPressed(20480)) {
			showDialog("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f&(\u672a\u4fdd\u5b58\u7684\u6e38\u620f\u5c06\u4e22\u5931)", "\u786e\u5b9a", "\u53d6\u6d88", 0);
			confirmReturn = true;
		}
	}

	private static final void drawSavePage(Graphics g) {
		drawScreenBackground(g);
		g.setColor(16768390);
		rect = SpriteRenderer.getRect((short) 6, (short) 4);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		int color;
		// The selected tab's label uses a different colour from the others.
		if (systemTab[0] == 1)
			color = 16711680;
		else
			color = 16777215;
		GameUtils.drawOutlinedString(g, systemLabels[1], rect[0] + 10, rect[1] + (rect[3] - Ui.fontHeight) / 2, 20, color, 0);
		for (int k = 0; k <= 1; k++) {
			rect = SpriteRenderer.getRect((short) 6, (short) (6 + k));
			// While tab 1 is selected, only the slot under the cursor gets the highlighted border
			// and scrolling summary; otherwise both slots draw plainly.
			if (systemTab[0] == 1) {
				int border = 3487777;
				if (k == savePageIndex)
					border = 16768390;
				fillShortRect(g, rect, 0);
				fillRectColor(g, rect[0], rect[1], rect[2], rect[3], 3487777);
				drawRectOutline(g, rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, border);
				drawRectOutline(g, rect[0], rect[1], rect[2], rect[3], border);
				rect = SpriteRenderer.getRect((short) 6, (short) (8 + k));
				g.setColor(16777215);
				if (k == savePageIndex)
					GameUtils.scrollTextDown(g, saveSummaries[k], new short[] { rect[0], rect[1], rect[2], rect[3] }, 17);
				else
					GameUtils.drawWrappedTextRect(g, saveSummaries[k], 0, new short[] { rect[0], rect[1], rect[2], rect[3] }, 17);
			} else {
				fillShortRect(g, rect, 3487777);
				drawRectOutline(g, rect, 3487777);
				rect = SpriteRenderer.getRect((short) 6, (short) (8 + k));
				g.setColor(16777215);
				GameUtils.drawWrappedTextRect(g, saveSummaries[k], 0, new short[] { rect[0], rect[1], rect[2], rect[3] }, 17);
			}
		}

		rect = SpriteRenderer.getRect((short) 6, (short) 5);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		int color2;
		if (systemTab[0] == 0)
			color2 = 16711680;
		else
			color2 = 16777215;
		GameUtils.drawOutlinedString(g, systemLabels[0], rect[0] + 10, rect[1] + (rect[3] - Ui.fontHeight) / 2, 20, color2, 0);
		rect = SpriteRenderer.getRect((short) 6, (short) 3);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		int color3;
		if (systemTab[0] == 2)
			color3 = 16711680;
		else
			color3 = 16777215;
		GameUtils.drawOutlinedString(g, systemLabels[2], rect[0] + 10, rect[1] + (rect[3] - Ui.fontHeight) / 2, 20, color3, 0);
		SpriteRenderer.drawElement(g, 6, 1);
		SpriteRenderer.drawElement(g, 6, 2);
		drawFooter(g);
	}

	private static final void initSynthPage() {
		// Stats are refreshed, and every dialog flag and the timer are cleared.
		refreshStatsPage();
		synthFail = false;
		synthOk = false;
		synthNoEquip = false;
		synthNoStone = false;
		synthRunning = false;
		synthTimer = 0;
	}

	private static final void refreshStatsPage() {
		refreshStats();
	}

	private static final void handleSynthInput() {
		// The missing-ingredient tips clear when their dialog closes; there is no return, so the
		// rest of the update still runs in the same call.
		if ((noStoneTip || noPotionTip) && dialogResult > 0) {
			noStoneTip = false;
			noPotionTip = false;
		}
		// While running, the timer advances and the result is read once it passes 100.
		if (synthRunning) {
			synthTimer++;
			if (synthTimer > 100) {
				synthRunning = false;
				synthResult = player.getTargetType();
				if (synthResult == 3) {
					synthFail = true;
					showDialog("\u5408\u6210\u5931\u8d25\uff01", "\u786e\u8ba4", null, 0);
				}
				if (synthResult == 0) {
					synthOk = true;
					showDialog("\u5408\u6210\u6210\u529f\uff01", "\u786e\u8ba4", null, 0);
				}
			}
			return;
		}
		if (synthFail) {
			if (dialogResult > 0)
				synthFail = false;
			return;
		}
		if (synthNoEquip) {
			if (dialogResult > 0)
				synthNoEquip = false;
			return;
		}
		if (synthNoStone) {
			if (dialogResult > 0)
				synthNoStone = false;
			return;
		}
		// synthOk is dropped on the next update without checking dialogResult.
		if (synthOk) {
			synthOk = false;
			return;
		}
		// Key 8192 leaves. It clears the synthesis and, when returning to STATE_EVENT_END, sets
		// eventFlags[56] to 1 after a successful last synthesis and to 2 otherwise.
		if (KeyState.wasPressed(8192)) {
			player.clearSynthesis();
			popMenu();
			if (Game.returnState == Game.STATE_EVENT_END) {
				if (synthResult == 0)
					Game.eventFlags[56] = 1;
				else
					Game.eventFlags[56] = 2;
				Game.setState(Game.STATE_EVENT_END);
			} else {
				Game.setState(Game.STATE_EVENT_END);
			}
			KeyState.reset();
		}
		if (handleTabKeys(equipChoice) == -1) {
			switch (equipChoice[0]) {
			// Button 0 opens the item page on the equipment tab. itemChoice is set after pushMenu
			// because initItemPage resets the tab during the push. questReturnFlag makes that page
			// wait for the hint dialog.
			case 0:
				showDialog("\u9009\u62e9\u8981\u7194\u70bc\u7684\u88c5\u5907\u3002", "\u77e5\u9053\u4e86", null, 0);
				popMenu();
				pushMenu(21);
				itemChoice[0] = 2;
				synthSlot = equipChoice[0];
				questMode = true;
				questReturnFlag = true;
				break;

			case 1:
				// Button 1 needs a type-7 consumable in the bag. Without one, the synthesis page
				// is pushed again, re-running its init, with a tip dialog. With a stone already
				// chosen, nothing happens.
				if (player.findDrugByType(7) == null) {
					noStoneTip = true;
					popMenu();
					pushMenu(10);
					KeyState.reset();
					showDialog("\u6ca1\u6709\u8840\u6676\u77f3\u53ef\u4ee5\u9009\u62e9", "\u786e\u5b9a", "", 0);
					break;
				}
				if (Player2.synthStone == null) {
					showDialog("\u9009\u62e9\u4e00\u4e2a\u8840\u6676\u77f3", "\u77e5\u9053\u4e86", null, 0);
					popMenu();
					pushMenu(21);
					itemChoice[0] = 1;
					synthSlot = equipChoice[0];
					questMode = true;
					questReturnFlag = true;
				}
				break;

			case 2:
				// Button 2 works the same way for type-8 consumables, but has no already-chosen
				// check.
				if (player.findDrugByType(8) == null) {
					noPotionTip = true;
					popMenu();
					pushMenu(10);
					KeyState.reset();
					showDialog("\u6ca1\u6709\u7cbe\u70bc\u4e4b\u8840\u53ef\u4ee5\u9009\u62e9", "\u786e\u5b9a", "\u53d6\u6d88", 0);
					break;
				}
				showDialog("\u52a0\u5165\u7cbe\u70bc\u4e4b\u8840\uff0c\u6700\u591a\u53ef\u653e\u51659\u9897\u3002", "\u77e5\u9053\u4e86", null, 0);
				popMenu();
				pushMenu(21);
				itemChoice[0] = 1;
				synthSlot = equipChoice[0];
				questMode = true;
				questReturnFlag = true;
				break;

			case 3:
				// Button 3 starts synthesis only when both an equipment piece and a stone are
				// chosen; the type-8 items are optional.
				if (Player2.synthEquipment == null) {
					showDialog("\u65e0\u6cd5\u5408\u6210\uff0c\u6ca1\u6709\u9009\u62e9\u88c5\u5907\uff01", "\u786e\u8ba4", null, 0);
					synthNoEquip = true;
					break;
				}
				if (Player2.synthStone == null) {
					showDialog("\u65e0\u6cd5\u5408\u6210\uff0c\u6ca1\u6709\u9009\u62e9\u8840\u6676\u77f3\uff01", "\u786e\u8ba4", null, 0);
					synthNoStone = true;
					break;
				}
				synthRunning = true;
				synthTimer = 0;
				break;

			default:
				break;
			}
			KeyState.reset();
		}
	}

	private static final void drawSynthPage(Graphics g) {
		drawScreenBackground(g);
		g.setColor(16768390);
		rect = SpriteRenderer.getRect((short) 7, (short) 3);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 16);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 16777215);
		rect = SpriteRenderer.getRect((short) 7, (short) 12);
		drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 5);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 18);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 16777215);
		rect = SpriteRenderer.getRect((short) 7, (short) 17);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 16777215);
		rect = SpriteRenderer.getRect((short) 7, (short) 13);
		drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 4);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 15);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 14);
		drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
		rect = SpriteRenderer.getRect((short) 7, (short) 11);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 16777215);
		// The selected button is drawn sunken (style 1) with a different label colour; the others
		// are drawn raised.
		for (int i = 0; i < synthRectIds.length; i++) {
			rect = SpriteRenderer.getRect((short) 7, synthRectIds[i]);
			int color;
			if (equipChoice[0] == i) {
				color = 16711680;
				fillShortRect(g, rect, 3487777);
				drawBevel(g, rect, 1);
			} else {
				color = 16777215;
				fillShortRect(g, rect, 3487777);
				drawBevel(g, rect, 0);
			}
			GameUtils.drawOutlinedString(g, synthLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, color, 0);
		}

		if (Player2.synthEquipment != null) {
			rect = SpriteRenderer.getBounds(7, 16);
			Player2.synthEquipment.draw(g, rect, false);
			String s = (new StringBuffer()).append("").append(Player2.synthEquipment.getAttribute(26)).toString();
			rect = SpriteRenderer.getRect((short) 7, (short) 10);
			SpriteRenderer.drawText(g, s, rect, 2);
		}
		if (Player2.synthStone != null) {
			rect = SpriteRenderer.getBounds(7, 18);
			Player2.synthStone.draw(g, rect, false, false);
		}
		if (Player2.synthBloods != null && Player2.synthBloods.size() != 0)
			SpriteRenderer.drawElement(g, 7, 17);
		int count = 0;
		if (Player2.synthBloods != null && Player2.synthBloods.size() > 0)
			count = Player2.synthBloods.size();
		rect = SpriteRenderer.getRect((short) 7, (short) 7);
		GameUtils.drawOutlinedString(g, "X", rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
		rect = SpriteRenderer.getRect((short) 7, (short) 6);
		GameUtils.drawOutlinedString(g, (new StringBuffer()).append(count).append("").toString(), rect[0] + rect[2] / 2,
				rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
		rect = SpriteRenderer.getRect((short) 7, (short) 11);
		// The success-rate text comes from getCritRate, given the chosen item's grade in attribute
		// 26.
		if (Player2.synthEquipment != null)
			GameUtils.drawOutlinedString(g, (new StringBuffer()).append("\u6210\u529f\u7387")
					.append(player.getCritRate(Player2.synthEquipment.getAttribute(26))).append("%").toString(),
					rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
		SpriteRenderer.drawElement(g, 7, 1);
		SpriteRenderer.drawElement(g, 7, 2);
		SpriteRenderer.drawElement(g, 7, 9);
		drawFooter(g);
		// Progress overlay: the bar is rect[2] * synthTimer / 100 wide, so a 120-pixel bar at
		// timer 50 is 60 wide.
		if (synthRunning) {
			rect = SpriteRenderer.getRect((short) 17, (short) 1);
			fillShortRect(g, rect, 3487777);
			drawBevel(g, rect, 0);
			rect = SpriteRenderer.getRect((short) 17, (short) 2);
			fillShortRect(g, rect, 0);
			g.setColor(15975757);
			g.fillRect(rect[0], rect[1], rect[2] * synthTimer / 100, rect[3]);
			GameUtils.drawOutlinedString(g, "\u5408\u6210\u4e2d", rect[0] + rect[2] / 2, rect[1] - 10, 33, 16777215, 0);
		}
	}

	private static final void initTradePage() {
		// Remembers which state opened the shop: state 15 sets shopFlag, STATE_EVENT_END sets
		// shopFlag2.
		if (Game.returnState == 15)
			shopFlag = true;
		else if (Game.returnState == Game.STATE_EVENT_END)
			shopFlag2 = true;
		// Rows are built before the tab and pagers are reset, so the shop opens on the buy tab at
		// its first row.
		buildTradeRows();
		setPlayer(Game.player);
		resetTab(tradeTab);
		resetPager(tradePagers[0]);
		resetPager(tradePagers[1]);
	}

	private static final void buildTradeRows() {
		refreshStats();
		shopItems = new Consumable[2][];
		// Tab 0 lists the stock for shopKind; tab 1 lists the player's unbound consumables.
		shopItems[0] = GameTables.getGearSet(shopKind);
		shopItems[1] = player.getUnboundDrugs();
		tradeRows = new String[2][][];
		tradeIcons = new int[2][];
		if (shopItems[0] != null) {
			tradeRows[0] = new String[shopItems[0].length][2];
			tradeIcons[0] = new int[shopItems[0].length];
		}
		if (shopItems[1] != null) {
			tradeRows[1] = new String[shopItems[1].length][2];
			tradeIcons[1] = new int[shopItems[1].length];
		}
		// A missing list on either tab empties its pager, so drawPagerRows shows the empty marker.
		if (tradeRows[0] != null) {
			for (int i = 0; i < tradeRows[0].length; i++) {
				tradeRows[0][i][0] = shopItems[0][i].getName();
				tradeRows[0][i][1] = (new StringBuffer()).append(shopItems[0][i].getStat(1)).append("\u91d1").toString();
				tradeIcons[0][i] = 0 + shopItems[0][i].getStat(10);
			}
			updatePager(tradePagers[0], tradeRows[0].length);
		} else {
			updatePager(tradePagers[0], 0);
		}
		if (tradeRows[1] != null) {
			for (int j = 0; j < tradeRows[1].length; j++) {
				tradeRows[1][j][0] = shopItems[1][j].getName();
				tradeRows[1][j][1] = (new StringBuffer()).append("X").append(shopItems[1][j].count).toString();
				tradeIcons[1][j] = 0 + shopItems[1][j].getStat(10);
			}
			updatePager(tradePagers[1], tradeRows[1].length);
		} else {
			updatePager(tradePagers[1], 0);
		}
	}

	public static final void setShopKind(byte kind) {
		shopKind = kind;
	}

	private static final void handleTradeInput() {
		// While a tip dialog is open, nothing else runs.
		if (tipFlag2) {
			if (dialogResult > 0)
				tipFlag2 = false;
			return;
		}
		if (tipFlag) {
			if (dialogResult > 0)
				tipFlag = false;
			return;
		}
		// The success flag clears without returning, so input continues in the same update.
		if (tradeDoneFlag && dialogResult > 0)
			tradeDoneFlag = false;
		if (tradeMode) {
			if (fullFlag && dialogResult > 0)
				fullFlag = false;
			if (tradeError) {
				if (dialogResult > 0)
					tradeError = false;
				return;
			}
			if (KeyState.wasPressed(8192)) {
				KeyState.reset();
				tradeMode = false;
			} else if (KeyState.wasPressed(20480)) {
				KeyState.reset();
				byte tab = tradeTab[0];
				byte position = pagerPosition(tradePagers[tab]);
				Consumable item = shopItems[tab][position];
				if (tradeTab[0] == 0) {
					// Buying costs stat 1 times tradeCount, checked against the money in
					// stats[11].
					if (item.getStat(1) * tradeCount > player.stats[11]) {
						tradeError = true;
						showDialog("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u5e01", "\u786e\u8ba4", "", 0);
					} else if (item.getStat(13) >= 0) {
						int packId = item.getStat(13);
						int length = GameTables.recipeData[packId].length;
						if (player.countEmptySlots() > length) {
							for (int j = 0; j < GameTables.recipeData[packId].length; j++) {
								Consumable item1 = Consumable.create(GameTables.recipeData[packId][j][0]);
								item1.count = GameTables.recipeData[packId][j][1];
								player.addToBag(item1);
							}

							player.addMoney(-tradeCount * item.getStat(1));
							tradeDoneFlag = true;
							showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
						} else {
							fullFlag = true;
							showDialog("\u4f60\u7684\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u91cc\u6240\u6709\u7684\u7269\u54c1", "\u786e\u5b9a", null, 0);
						}
					} else {
						// A plain item is added as one stack of tradeCount.
						Consumable item2 = Consumable.create(item.getId());
						item2.count = (short) tradeCount;
						player.addToBag(item2);
						player.addMoney(-tradeCount * item.getStat(1));
						tradeDoneFlag = true;
						showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
					}
				} else {
					// Selling takes tradeCount from the stack, removes the stack at zero and pays
					// count * price / priceFactor. The pager returns to the top, since the list
					// may have shrunk.
					item.count -= tradeCount;
					if (item.count <= 0)
						Player2.removeFromBag(item.target);
					player.addMoney(tradeCount * item.getStat(1) / priceFactor);
					resetPager(tradePagers[1]);
				}
				// The box stays open only after a money error; rows are then rebuilt to show the
				// new counts.
				if (!tradeError)
					tradeMode = false;
				buildTradeRows();
			} else if (KeyState.wasPressed(1)) {
				byte tab = tradeTab[0];
				byte position = pagerPosition(tradePagers[tab]);
				if (shopItems[tab][position].getStat(13) < 0 && tradeMax > tradeCount)
					tradeCount++;
			} else if (KeyState.wasPressed(2)) {
				byte tab = tradeTab[0];
				byte position = pagerPosition(tradePagers[tab]);
				if (shopItems[tab][position].getStat(13) < 0 && tradeCount > 1)
					tradeCount--;
			} else if (KeyState.wasPressed(4)) {
				byte tab = tradeTab[0];
				byte position = pagerPosition(tradePagers[tab]);
				if (shopItems[tab][position].getStat(13) < 0)
					tradeCount = tradeMax;
				KeyState.reset();
			} else if (KeyState.wasPressed(8)) {
				byte tab = tradeTab[0];
				byte position = pagerPosition(tradePagers[tab]);
				if (shopItems[tab][position].getStat(13) < 0)
					tradeCount = 1;
				KeyState.reset();
			}
			return;
		}
		if (tradeFull) {
			if (dialogResult > 0)
				tradeFull = false;
			return;
		}
		// Key 8192 leaves the shop: to state 15 when shopConfirm is set, otherwise to
		// STATE_EVENT_END.
		if (KeyState.wasPressed(8192)) {
			popMenu();
			if (shopConfirm) {
				Game.setState((byte) 15);
				shopFlag = false;
				KeyState.reset();
				shopConfirm = false;
			} else {
				Game.setState(Game.STATE_EVENT_END);
				KeyState.reset();
			}
		} else if (KeyState.wasPressed(1024)) {
		}
		handleTabKeys(tradeTab);
		// Pager input is read only when the current tab has rows.
		if (pagerCount(tradePagers[tradeTab[0]]) > 0) {
			int key = handlePagerInput(tradePagers[tradeTab[0]]);
			if (key == -1) {
				KeyState.reset();
				// Buying needs at least one free slot. tradeMax is free slots times the stack
				// size, so 3 free slots with stat 12 of 1 give 27.
				if (tradeTab[0] == 0) {
					tradeCount = 1;
					int free = player.countEmptySlots();
					int stackSize = 1;
					byte tab = tradeTab[0];
					byte position = pagerPosition(tradePagers[tab]);
					shopItems[tab][position].getStat(1);
					if (free < 1) {
						tradeFull = true;
						showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
					} else {
						switch (shopItems[tab][position].getStat(12)) {
						case 0:
							stackSize = 1;
							break;

						case 1:
							stackSize = 9;
							break;

						default:
							break;
						}
						tradeMax = free * stackSize;
						tradeMode = true;
					}
				} else {
					// Selling allows up to the whole stack, starting at 1.
					byte tab = tradeTab[0];
					byte position = pagerPosition(tradePagers[tab]);
					tradeMax = shopItems[tab][position].count;
					tradeCount = 1;
					tradeMode = true;
				}
			} else if (key == -2) {
				KeyState.reset();
			} else if (key == -5 || key == -4) {
				GameUtils.scrollTick = 0;
				GameUtils.textOffset = 0;
			}
		}
	}

	private static final void drawTradePage(Graphics g) {
		drawScreenBackground(g);
		rect = SpriteRenderer.getRect((short) 8, (short) 7);
		g.setColor(3487777);
		g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
		g.setColor(15975757);
		g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
		for (int i = 0; i < tradeLabels.length; i++) {
			rect = SpriteRenderer.getRect((short) 8, (short) (4 + i));
			// The selected tab is drawn open, joined to the list box; the others are clipped and
			// drawn as closed tabs.
			if (tradeTab[0] == i) {
				drawRectOutline(g, rect, 15975757);
				g.setColor(3487777);
				g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] + 2);
				g.setColor(15975757);
				if (i == 0) {
					g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3] + 10);
				} else if (i == tradeLabels.length - 1) {
				}
				GameUtils.drawOutlinedString(g, tradeLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
			} else {
				g.setClip(rect[0] + 2, rect[1] - 2, rect[2], rect[3]);
				g.setColor(0);
				g.drawRect(rect[0], rect[1], rect[2], rect[3]);
				g.setColor(10526880);
				g.drawString(tradeLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
				g.setClip(0, 0, 240, 320);
			}
		}

		byte tab = tradeTab[0];
		byte position = pagerPosition(tradePagers[tab]);
		rect = SpriteRenderer.getRect((short) 8, (short) 9);
		drawPagerRows(g, rect, tradePagers[tab], tradeRows[tab], tradeIcons[tab], true);
		drawBarSegment(g, pagerCount(tradePagers[tab]), position, SpriteRenderer.getRect((short) 8, (short) 12), 8);
		rect = SpriteRenderer.getRect((short) 8, (short) 8);
		fillShortRect(g, rect, 7426865);
		drawRectOutline(g, rect, 15975757);
		// Shows the description of the item under the cursor when the tab's list exists.
		if (shopItems[tab] != null) {
			Consumable item = shopItems[tab][position];
			if (item != null) {
				g.setColor(16777215);
				GameUtils.scrollTextUp(g, item.describe(), SpriteRenderer.getRect((short) 8, (short) 10), 20);
			}
		}
		rect = SpriteRenderer.getRect((short) 8, (short) 6);
		SpriteRenderer.drawText(g, statTexts[5], rect, 2);
		drawBarSegment(g, pagerCount(tradePagers[tab]), position, SpriteRenderer.getRect((short) 8, (short) 12), 8);
		rect = SpriteRenderer.getRect((short) 8, (short) 11);
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		// Footer marquee: scrollTick advances on each draw and restarts once it passes the rect
		// height plus the text width.
		int textWidth = g.getFont().stringWidth("");
		if (scrollTick++ > rect[3] + textWidth)
			scrollTick = 0;
		g.drawString("", rect[0] + rect[2] - scrollTick, rect[1] + rect[3], 36);
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		g.setClip(0, 0, 240, 320);
		SpriteRenderer.drawElement(g, 8, 1);
		SpriteRenderer.drawElement(g, 8, 3);
		SpriteRenderer.drawElement(g, 8, 2);
		drawFooter(g);
		// The quantity box overlays the page while it is open.
		if (tradeMode) {
			fillShortRect(g, SpriteRenderer.getRect((short) 13, (short) 1), 592136);
			drawRectOutline(g, SpriteRenderer.getRect((short) 13, (short) 1), 16768390);
			String name = shopItems[tradeTab[0]][pagerPosition(tradePagers[tradeTab[0]])].getName();
			int price = shopItems[tradeTab[0]][pagerPosition(tradePagers[tradeTab[0]])].getStat(1);
			rect = SpriteRenderer.getRect((short) 13, (short) 2);
			GameUtils.drawOutlinedString(g, name, rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
			// Buying shows count * price; selling shows price * count / priceFactor, matching the
			// amount handleTradeInput pays.
			if (tradeTab[0] == 0) {
				rect = SpriteRenderer.getRect((short) 13, (short) 5);
				g.drawString("\u8d2d\u4e70", rect[0] + rect[2], rect[1] + (rect[3] - Ui.fontHeight) / 2, 24);
				rect = SpriteRenderer.getRect((short) 13, (short) 7);
				g.drawString("\u4e2a", rect[0], rect[1] + (rect[3] - Ui.fontHeight) / 2, 20);
				rect = SpriteRenderer.getRect((short) 13, (short) 6);
				int oldColor = g.getColor();
				g.setColor(3487777);
				g.fillRect(rect[0], rect[1], rect[2], rect[3]);
				g.setColor(oldColor);
				GameUtils.drawOutlinedString(g, (new StringBuffer()).append(tradeCount).append("").toString(), rect[0] + rect[2] / 2,
						rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16776960, 0);
				rect = SpriteRenderer.getRect((short) 13, (short) 4);
				g.drawString((new StringBuffer()).append("\u603b\u4ef7\uff1a").append(tradeCount * price).append("\u91d1").toString(),
						rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
				rect = SpriteRenderer.getRect((short) 13, (short) 3);
				SpriteRenderer.drawText(g, String.valueOf(player.stats[11]), rect, 2);
				AnimatedSprite animatedsprite = Game.animations[1];
				animatedsprite.drawCells(g, 21, dialogValues[0], rect[0], rect[1] + (rect[3] >> 1), false);
				animatedsprite.advance((short) 21, dialogValues);
				rect = SpriteRenderer.getRect((short) 13, (short) 1);
				GameUtils.drawOutlinedString(g, "\u8d2d\u4e70", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
				GameUtils.drawOutlinedString(g, "\u53d6\u6d88", rect[0] + rect[2], rect[1] + rect[3], 40, 16777215, 0);
			} else {
				rect = SpriteRenderer.getRect((short) 13, (short) 5);
				g.drawString("\u5356\u51fa", rect[0] + rect[2], rect[1] + (rect[3] - Ui.fontHeight) / 2, 24);
				rect = SpriteRenderer.getRect((short) 13, (short) 7);
				g.drawString("\u4e2a", rect[0], rect[1] + (rect[3] - Ui.fontHeight) / 2, 20);
				rect = SpriteRenderer.getRect((short) 13, (short) 6);
				GameUtils.drawOutlinedString(g, (new StringBuffer()).append(tradeCount).append("").toString(), rect[0] + rect[2] / 2,
						rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16776960, 0);
				SpriteRenderer.drawAnimIn(g, 67585, rect);
				rect = SpriteRenderer.getRect((short) 13, (short) 4);
				g.drawString((new StringBuffer()).append("\u603b\u4ef7\uff1a").append(price * tradeCount / priceFactor).append("\u91d1").toString(),
						rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
				rect = SpriteRenderer.getRect((short) 13, (short) 1);
				GameUtils.drawOutlinedString(g, "\u5356\u51fa", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
				GameUtils.drawOutlinedString(g, "\u53d6\u6d88", rect[0] + rect[2], rect[1] + rect[3], 40, 16777215, 0);
			}
		}
	}

	public static final void initBuyPage() {
		// Remembers which state opened the shop, as initTradePage does, but in craftFlag2 and
		// craftFlag3.
		if (Game.returnState == 15)
			craftFlag2 = true;
		else if (Game.returnState == Game.STATE_EVENT_END)
			craftFlag3 = true;
		// Rows are built before the tab and pagers are reset, so the shop opens on the buy tab at
		// its first row.
		buildBuyRows();
		resetTab(buyTab);
		for (int i = 0; i < buyPagers.length; i++)
			resetPager(buyPagers[i]);

		// Takes the same appearance snapshot as resetSlots, so previews on this page can be
		// undone.
		if (player.appearance != null) {
			savedEquipment = new short[player.appearance.length];
			System.arraycopy(player.appearance, 0, savedEquipment, 0, savedEquipment.length);
		} else {
			savedEquipment = Game.animations[2].createState();
			player.appearance = Game.animations[2].createState();
		}
	}

	private static final void buildBuyRows() {
		refreshStats();
		Equipment stock[] = GameTables.getItemSet(shopKind);
		// Tab 0 is the stock for shopKind, priced by attribute 3, with icon 500 plus attribute 20.
		buyRows[0] = new String[stock.length][2];
		buyIcons[0] = new int[stock.length];
		buyItems[0] = stock;
		for (int i = 0; i < buyRows[0].length; i++) {
			buyRows[0][i][0] = (new StringBuffer()).append(stock[i].getName()).append("[/c=").append(1677215).append("]").toString();
			buyRows[0][i][1] = (new StringBuffer()).append(stock[i].getAttribute(3)).append("").toString();
			buyIcons[0][i] = 500 + stock[i].getAttribute(20);
		}

		updatePager(buyPagers[0], buyRows[0].length);
		// Tab 1 gathers the player's equipment from all six slots through findEquipments(slot, 2).
		Equipment weapons[] = player.findEquipments(0, 2);
		Equipment helmets[] = player.findEquipments(2, 2);
		Equipment shoes[] = player.findEquipments(3, 2);
		Equipment accessories[] = player.findEquipments(4, 2);
		Equipment clothes[] = player.findEquipments(1, 2);
		Equipment mounts[] = player.findEquipments(5, 2);
		// The total row count is summed first so that the arrays can be sized once.
		int j = 0;
		if (weapons != null)
			j += weapons.length;
		if (helmets != null)
			j += helmets.length;
		if (shoes != null)
			j += shoes.length;
		if (accessories != null)
			j += accessories.length;
		if (clothes != null)
			j += clothes.length;
		if (mounts != null)
			j += mounts.length;
		buyRows[1] = new String[j][2];
		buyIcons[1] = new int[j];
		buyItems[1] = new Equipment[j];
		// k is the start row of each slot's block, filled in slot order 0, 1, 2, 3, 4, 5. With 2
		// items in slot 0 and 1 in slot 1, rows 0 and 1 are slot 0 and row 2 is slot 1. Only
		// slot-0 rows carry grade colour markup.
		int k = 0;
		if (weapons != null) {
			int i1 = k;
			for (int j1 = 0; j1 < weapons.length; j1++) {
				buyRows[1][i1][0] = (new StringBuffer()).append("[/c=").append(GameTables.gradeColors[weapons[j1].getAttribute(26)]).append("]").append(weapons[j1].getName()).append("[/c=").append(1677215).append("]").toString();
				// The sale price is attribute 3 / sellDivisor.
				buyRows[1][i1][1] = (new StringBuffer()).append(weapons[j1].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][i1] = 500 + weapons[j1].getAttribute(20);
				buyItems[1][i1] = weapons[j1];
				i1++;
			}

			k += weapons.length;
		}
		if (clothes != null) {
			int l = k;
			for (int k1 = 0; k1 < clothes.length; k1++) {
				buyRows[1][l][0] = clothes[k1].getName();
				buyRows[1][l][1] = (new StringBuffer()).append(clothes[k1].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][l] = 500 + clothes[k1].getAttribute(20);
				buyItems[1][l] = clothes[k1];
				l++;
			}

			k += clothes.length;
		}
		if (helmets != null) {
			int i2 = k;
			for (int l1 = 0; l1 < helmets.length; l1++) {
				buyRows[1][i2][0] = helmets[l1].getName();
				buyRows[1][i2][1] = (new StringBuffer()).append(helmets[l1].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][i2] = 500 + helmets[l1].getAttribute(20);
				buyItems[1][i2] = helmets[l1];
				i2++;
			}

			k += helmets.length;
		}
		if (shoes != null) {
			int j2 = k;
			for (int i3 = 0; i3 < shoes.length; i3++) {
				buyRows[1][j2][0] = shoes[i3].getName();
				buyRows[1][j2][1] = (new StringBuffer()).append(shoes[i3].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][j2] = 500 + shoes[i3].getAttribute(20);
				buyItems[1][j2] = shoes[i3];
				j2++;
			}

			k += shoes.length;
		}
		if (accessories != null) {
			int k2 = k;
			for (int j3 = 0; j3 < accessories.length; j3++) {
				buyRows[1][k2][0] = accessories[j3].getName();
				buyRows[1][k2][1] = (new StringBuffer()).append(accessories[j3].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][k2] = 500 + accessories[j3].getAttribute(20);
				buyItems[1][k2] = accessories[j3];
				k2++;
			}

			k += accessories.length;
		}
		if (mounts != null) {
			int l2 = k;
			for (int k3 = 0; k3 < mounts.length; k3++) {
				buyRows[1][l2][0] = mounts[k3].getName();
				buyRows[1][l2][1] = (new StringBuffer()).append(mounts[k3].getAttribute(3) / sellDivisor).append("").toString();
				buyIcons[1][l2] = 500 + mounts[k3].getAttribute(20);
				buyItems[1][l2] = mounts[k3];
				l2++;
			}

			k += mounts.length;
		}
		updatePager(buyPagers[1], buyRows[1].length);
	}

	private static final void handleBuyInput() {
		// The tab is read once, before tab keys can change it in this update.
		byte tab = buyTab[0];
		if (tradeFull) {
			if (dialogResult > 0)
				tradeFull = false;
			return;
		}
		if (buyMode) {
			if (tradeError) {
				// When the money-error dialog closes, the preview look is also undone.
				if (dialogResult > 0) {
					System.arraycopy(savedEquipment, 0, player.appearance, 0, player.appearance.length);
					tradeError = false;
				}
				return;
			}
			// Held keys 1 and 2 scroll the description by 4 pixels per update.
			if (KeyState.isHeld(1)) {
				buyScroll += 4;
			} else if (KeyState.isHeld(2)) {
				buyScroll -= 4;
			} else if (KeyState.wasPressed(20480)) {
				if (tab == 0) {
					// Buying checks money first, then that at least one slot is free, then pack
					// space.
					if (player.stats[11] < buySelected.getAttribute(3)) {
						tradeError = true;
						showDialog("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u5e01", "\u786e\u5b9a", "", 0);
					} else if (player.countEmptySlots() <= 0) {
						buyMode = false;
						tradeFull = true;
						showDialog("\u80cc\u5305\u6ca1\u6709\u7a7a\u95f4\u4e86\uff01", "\u786e\u5b9a", null, 0);
					} else if (buySelected.getAttribute(23) >= 0) {
						int packId = buySelected.getAttribute(23);
						int needed = 0;
						for (int i1 = 0; i1 < GameTables.levelCosts[packId].length; i1++)
							needed += GameTables.levelCosts[packId][i1][1];

						if (player.countEmptySlots() < needed) {
							buyMode = false;
							tradeFull = true;
							showDialog("\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u4e2d\u6240\u6709\u7684\u7269\u54c1\uff01", "\u786e\u5b9a", null, 0);
						} else {
							// The pack id is read again from a freshly produced item of the same
							// type.
							int packId2 = Equipment.produce(buySelected.getTypeId()).getAttribute(23);
							for (int k1 = 0; k1 < GameTables.levelCosts[packId2].length; k1++) {
								for (int j2 = 0; j2 < GameTables.levelCosts[packId2][k1][1]; j2++) {
									Equipment equipment = Equipment.produce(GameTables.levelCosts[packId2][k1][0]);
									player.addToBag(equipment);
								}

							}

							player.addMoney(-buySelected.getAttribute(3));
							buildBuyRows();
							craftDone = true;
							showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
							buyMode = false;
						}
					} else {
						Equipment equipment1 = Equipment.produce(buySelected.getTypeId());
						player.addToBag(equipment1);
						player.addMoney(-buySelected.getAttribute(3));
						buildBuyRows();
						craftDone = true;
						showDialog("\u8d2d\u4e70\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
						buyMode = false;
					}
				} else if (tab == 1) {
					buyMode = false;
					Player2.removeFromBag(buySelected.bagIndex);
					player.addMoney(buySelected.getAttribute(3) / sellDivisor);
					buildBuyRows();
				}
				KeyState.reset();
			} else if (KeyState.wasPressed(40960)) {
				buyMode = false;
				KeyState.reset();
			}
			return;
		}
		// Leaving restores the saved look before popping; craftReturn decides which state comes
		// next.
		if (KeyState.wasPressed(8192)) {
			System.arraycopy(savedEquipment, 0, player.appearance, 0, player.appearance.length);
			popMenu();
			if (craftReturn) {
				if (craftFlag) {
					craftFlag = false;
					popMenu();
					Game.setState(Game.STATE_PLAY);
					craftFlag2 = false;
				} else {
					popMenu();
					Game.setState((byte) 15);
					craftFlag2 = false;
				}
				craftReturn = false;
			} else {
				Game.setState(Game.STATE_EVENT_END);
			}
			KeyState.reset();
		} else if (KeyState.wasPressed(1024)) {
		}
		handleTabKeys(buyTab);
		// Pager input is read only when the tab has items.
		if (buyItems[tab] != null && buyItems[tab].length > 0) {
			int key = handlePagerInput(buyPagers[tab]);
			// Opens the box for buySelected, which the last draw set; its description is built
			// once here.
			if (key == -1) {
				buyScroll = 0;
				buyMode = true;
				buyText = buySelected.buildDescription(0);
				KeyState.reset();
			} else if (key == -2) {
				KeyState.reset();
			} else if (key == -5 || key == -4) {
				GameUtils.scrollTick = 0;
				GameUtils.textOffset = 0;
			}
		}
	}

	private static final void drawBuyPage(Graphics g) {
		byte tab = buyTab[0];
		// The item under the cursor is chosen here on every frame, before input reads it.
		if (buyItems[tab] != null && buyItems[tab].length > 0)
			buySelected = buyItems[tab][pagerPosition(buyPagers[tab])];
		else
			buySelected = null;
		drawScreenBackground(g);
		rect = SpriteRenderer.getRect((short) 9, (short) 7);
		g.setColor(3487777);
		g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
		g.setColor(15975757);
		g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
		for (int i = 0; i < buyLabels.length; i++) {
			rect = SpriteRenderer.getRect((short) 9, (short) (4 + i));
			if (tab == i) {
				drawRectOutline(g, rect, 15975757);
				g.setColor(3487777);
				g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] + 2);
				g.setColor(15975757);
				if (i == 0) {
					g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3] + 3);
				} else if (i == buyLabels.length - 1) {
				}
				GameUtils.drawOutlinedString(g, buyLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
			} else {
				g.setClip(rect[0] + 2, rect[1] - 2, rect[2], rect[3]);
				g.setColor(0);
				g.drawRect(rect[0], rect[1], rect[2], rect[3]);
				g.setColor(10526880);
				g.drawString(buyLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
				g.setClip(0, 0, 240, 320);
			}
		}

		rect = SpriteRenderer.getRect((short) 9, (short) 9);
		drawPagerRows(g, rect, buyPagers[tab], buyRows[tab], buyIcons[tab], true);
		rect = SpriteRenderer.getRect((short) 9, (short) 8);
		fillShortRect(g, rect, 7426865);
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 9, (short) 6);
		SpriteRenderer.drawText(g, statTexts[5], rect, 2);
		rect = SpriteRenderer.getRect((short) 9, (short) 12);
		// The thumb is sized by the tab's row count.
		drawBarSegment(g, buyRows[tab].length, pagerPosition(buyPagers[tab]), rect, 8);
		// Preview: the look is reset to the saved one, then the socket ids of the item under the
		// cursor are applied, so only that item shows.
		if (buyItems[tab] != null && buyItems[tab].length > 0) {
			System.arraycopy(savedEquipment, 0, player.appearance, 0, player.appearance.length);
			Equipment equipment = buySelected;
			if (equipment.sockets != null)
				player.validateIds(equipment.sockets);
			g.setColor(16777215);
			rect = SpriteRenderer.getRect((short) 9, (short) 10);
			GameUtils.scrollTextUp(g, equipment.buildDescription(0), rect, 20);
		}
		rect = SpriteRenderer.getRect((short) 9, (short) 11);
		Font font = g.getFont();
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		// The footer marquee restarts once it passes the box width plus the text width.
		int textWidth = font.stringWidth("");
		if (scrollTick++ > rect[2] + textWidth)
			scrollTick = 0;
		g.drawString("", rect[0] + rect[2] - scrollTick, rect[1] + rect[3], 36);
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		g.setClip(0, 0, 240, 320);
		SpriteRenderer.drawElement(g, 9, 1);
		SpriteRenderer.drawElement(g, 9, 2);
		SpriteRenderer.drawElement(g, 9, 3);
		drawFooter(g);
		if (buyMode) {
			rect = SpriteRenderer.getRect((short) 14, (short) 1);
			fillShortRect(g, rect, 592136);
			drawRectOutline(g, rect, 16768390);
			if (tab == 0)
				GameUtils.drawOutlinedString(g, "\u8d2d\u4e70", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
			else if (tab == 1)
				GameUtils.drawOutlinedString(g, "\u5356\u51fa", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
			GameUtils.drawOutlinedString(g, "\u53d6\u6d88", rect[0] + rect[2], rect[1] + rect[3], 40, 16777215, 0);
			rect = SpriteRenderer.getRect((short) 14, (short) 2);
			fillShortRect(g, rect, 3487777);
			GameUtils.drawOutlinedString(g, buySelected.getName(), rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16776960, 0);
			rect = SpriteRenderer.getRect((short) 14, (short) 3);
			fillShortRect(g, rect, 3487777);
			g.setColor(0);
			g.drawLine(rect[0], rect[1], rect[0] + rect[2], rect[1]);
			g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3]);
			g.setColor(16777215);
			g.drawLine(rect[0] + rect[2], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
			g.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
			g.setColor(16777215);
			// The offset is clamped using the previous frame's content height; the draw below then
			// stores the new height.
			if (buyScroll > 0)
				buyScroll = 0;
			if (buyScroll < rect[3] - buyContentHeight)
				buyScroll = rect[3] - buyContentHeight;
			buyContentHeight = GameUtils.drawMarkupTextRect(g, buyText, buyScroll, rect, 20);
			rect = SpriteRenderer.getRect((short) 14, (short) 4);
			if (buyScroll < 0)
				SpriteRenderer.drawIcon(g, 2002, rect[0], rect[1]);
			rect = SpriteRenderer.getRect((short) 14, (short) 3);
			if (buyScroll > rect[3] - buyContentHeight)
				SpriteRenderer.drawIcon(g, 2003, rect[0] + 1, rect[1] + rect[3]);
			rect = SpriteRenderer.getRect((short) 14, (short) 4);
			// On tab 1 the shown price divides by priceFactor while handleBuyInput pays by
			// sellDivisor; both start at 2.
			int price = buySelected.getAttribute(3);
			if (tab == 1)
				price /= priceFactor;
			g.drawString((new StringBuffer()).append("\u603b\u4ef7\uff1a").append(price).append("\u91d1").toString(),
					rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
			rect = SpriteRenderer.getRect((short) 14, (short) 5);
			SpriteRenderer.drawText(g, String.valueOf(player.stats[11]), rect, 2);
			AnimatedSprite animatedsprite = Game.animations[1];
			animatedsprite.drawCells(g, 21, dialogValues[0], rect[0], rect[1] + (rect[3] >> 1), false);
			animatedsprite.advance((short) 21, dialogValues);
		}
	}

	public static void initLoadPage() {
		noSaveTip = false;
		loadError = false;
		savePageIndex = 0;
		Game.loadSaveInfo();
		saveSummaries = Game.getSaveSummaries();
	}

	public static void handleLoadInput() {
		if (noSaveTip) {
			if (dialogResult > 0)
				noSaveTip = false;
			return;
		}
		if (loadError) {
			if (dialogResult > 0)
				loadError = false;
			return;
		}
		// Confirm loads record savePageIndex + 1 if it exists. On success it pops the page, enters
		// Game.loadedState and calls SpriteRenderer.unloadPanel for panel 10.
		if (KeyState.wasPressed(20480)) {
			if (Game.saveExists[savePageIndex]) {
				if (!Game.loadGame("DS_RMS_GAME", savePageIndex + 1)) {
					loadError = true;
					showDialog("\u5b58\u6863\u8bfb\u53d6\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
				} else {
					popMenu();
					Game.setState(Game.loadedState);
					SpriteRenderer.unloadPanel(10, 2);
				}
			} else {
				noSaveTip = true;
				showDialog("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863\uff01", "\u786e\u8ba4", null, 0);
			}
			KeyState.reset();
		} else if (KeyState.wasPressed(40960)) {
			popMenu();
			Game.setState(Game.STATE_TITLE);
			SpriteRenderer.unloadPanel(10, 2);
			KeyState.reset();
		} else if (KeyState.wasPressed(8)) {
			savePageIndex = 1;
			KeyState.reset();
			GameUtils.textOffset = 0;
			GameUtils.scrollTick = 0;
		} else if (KeyState.wasPressed(4)) {
			GameUtils.textOffset = 0;
			GameUtils.scrollTick = 0;
			savePageIndex = 0;
			KeyState.reset();
		}
	}

	public static void drawLoadPage(Graphics g) {
		drawScreenBackground(g);
		rect = SpriteRenderer.getRect((short) 10, (short) 3);
		fillShortRect(g, rect, 3487777);
		drawRectOutline(g, rect, 15975757);
		GameUtils.drawOutlinedString(g, "\u8bfb\u53d6\u8bb0\u5f55", rect[0] + 10, rect[1] + (rect[3] - Ui.fontHeight) / 2, 20, 16777215, 0);
		// Only the selected slot gets the highlighted border and scrolling summary.
		for (int i = 0; i <= 1; i++) {
			rect = SpriteRenderer.getRect((short) 10, (short) (4 + i));
			int border = 3487777;
			if (i == savePageIndex)
				border = 16768390;
			fillShortRect(g, rect, 0);
			fillRectColor(g, rect[0], rect[1], rect[2], rect[3], 3487777);
			drawRectOutline(g, rect[0], rect[1], rect[2], rect[3], border);
			rect = SpriteRenderer.getRect((short) 10, (short) (6 + i));
			g.setColor(16777215);
			if (i == savePageIndex)
				GameUtils.scrollTextDown(g, saveSummaries[i], new short[] { (short) (rect[0] - 3), (short) (rect[1] - 3), rect[2], rect[3] }, 17);
			else
				GameUtils.drawWrappedText(g, saveSummaries[i], 0, rect[0] - 3, rect[1] - 3, rect[2], rect[3], 17);
		}

		SpriteRenderer.drawElement(g, 10, 1);
		SpriteRenderer.drawElement(g, 10, 2);
		drawFooter(g);
	}

	public static void clearSkillFlag() {
		// Runs as menu 14's init, so the main panel shows again after the leave-for-title question
		// is abandoned.
		confirmReturn = false;
	}

	public static void handleMainInput() {
		// Confirm opens the selected tab's page in place of the panel, popping it first: tabs 0 to
		// 5 give menus 3, 4, 21, 6, 8 and 9.
		handleTabKeys(mainTab);
		byte tab = mainTab[0];
		if (KeyState.wasPressed(20480)) {
			switch (tab) {
			case 0:
				popMenu();
				pushMenu(3);
				break;

			case 1:
				popMenu();
				pushMenu(4);
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
				break;

			case 2:
				popMenu();
				pushMenu(21);
				break;

			case 3:
				popMenu();
				pushMenu(6);
				GameUtils.scrollTick = 0;
				break;

			case 4:
				popMenu();
				pushMenu(8);
				break;

			case 5:
				popMenu();
				pushMenu(9);
				break;

			default:
				break;
			}
			KeyState.reset();
		} else if (KeyState.wasPressed(40960)) {
			popMenu();
			Game.setState(Game.STATE_PLAY);
			KeyState.reset();
			SpriteRenderer.unloadPanel(16, 1);
		}
	}

	public static void drawMainMenuPanel(Graphics g) {
		Game.drawWorld(g);
		// The panel is hidden while the leave-for-title question is open.
		if (confirmReturn)
			return;
		SpriteRenderer.drawBox(g, 16, 1, 1776403, 4211247, -1, null);
		for (int i = 13; i <= 18; i++)
			SpriteRenderer.drawElement(g, 16, i);

		rect = SpriteRenderer.getRect((short) 16, (short) 1);
		drawRectOutline(g, rect[0] + 1, rect[1] + 1, rect[2] - 3, rect[3] - 3, 11645609);
		// The selected tab gets a highlight frame, and its caption element is 7 + tab.
		byte tab = mainTab[0];
		rect = SpriteRenderer.getBounds(16, 13 + tab);
		g.setColor(16711680);
		g.drawRect(rect[0], rect[1], rect[2], rect[3] - 1);
		SpriteRenderer.drawElement(g, 16, 7 + tab);
	}

	public static void drawStatusPanel(Graphics g, int unused) {
		SpriteRenderer.drawElement(g, 16, 2);
		rect = SpriteRenderer.getRect((short) 16, (short) 4);
		// Element 2 draws the bars full; the missing part is then painted black. For a 60-pixel
		// bar with 30 of 120 HP, hpWidth is 15 and 45 pixels are blacked out from x + 15.
		int hpWidth = Game.player.stats[4] * rect[2] / Game.player.stats[5];
		g.setColor(0);
		g.fillRect(rect[0] + hpWidth, rect[1] + 2, rect[2] - hpWidth, rect[3]);
		rect = SpriteRenderer.getRect((short) 16, (short) 5);
		int mpWidth = Game.player.stats[6] * rect[2] / Game.player.stats[7];
		g.setColor(0);
		g.fillRect(rect[0] + mpWidth, rect[1] + 2, rect[2] - mpWidth, rect[3]);
		// shakeTimer counts down once per HUD draw.
		if (shakeTimer > 0)
			shakeTimer--;
		if (shakeTimer > 0) {
		}
		rect = SpriteRenderer.getRect((short) 16, (short) 6);
		int expWidth = Game.player.stats[10] * rect[2] / Game.player.stats[23];
		g.setColor(0);
		g.fillRect(rect[0] + expWidth, rect[1], rect[2] - expWidth, rect[3]);
		rect = SpriteRenderer.getRect((short) 16, (short) 3);
		// The minimap slides 2 pixels per frame diagonally: outward until the x offset reaches the
		// rect width while the map is hidden, and back toward 0 while it is visible.
		if (!Game.mapVisible) {
			if (Game.mapOffsetX < rect[2]) {
				Game.mapOffsetX += 2;
				Game.mapOffsetY -= 2;
			}
			g.translate(Game.mapOffsetX, Game.mapOffsetY);
		} else {
			if (Game.mapOffsetX > 0) {
				Game.mapOffsetX -= 2;
				Game.mapOffsetY += 2;
			}
			g.translate(Game.mapOffsetX, Game.mapOffsetY);
		}
		drawMinimap(g, rect);
		// The translation is undone before the quick slots are drawn.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		Player2.drawQuickSlots(g);
	}

	/** Tells the player that a skill needs more MP than is left. */
	public static void notifyLowMp() {
		player.addDamageText(0, "\u9b54\u6cd5\u4e0d\u8db3!");
	}

	public static void triggerShake() {
		// Adds 8 but caps at 8, so each call restarts the countdown at 8.
		shakeTimer += 8;
		if (shakeTimer > 8)
			shakeTimer = 8;
	}

	private static void drawMinimap(Graphics g, short area[]) {
		g.setColor(15975757);
		g.drawRect(area[0], area[1], area[2], area[3]);
		g.setFont(Ui.smallFont);
		int x = 0;
		int y = 0;
		// An actor is marked when it has flags 8 and 16 and is not an InventoryItem. Class flag 32
		// gives kind 4 and class flag 4 or 2 gives kind 1; otherwise Game.actorTypes of state[0]
		// gives kind 3 for type 1, or kind 5 for type 32 when state[3] is not 2. Any other actor
		// gets no mark.
		for (int l = 0; l < Game.actors.length; l++) {
			int kind = -1;
			Actor actor = Game.actors[l];
			if (actor != null && actor.hasFlag(8) && actor.hasFlag(16) && !(actor instanceof InventoryItem)) {
				if (actor.hasClassFlag(32)) {
					kind = 4;
				} else if (!actor.hasClassFlag(4) && !actor.hasClassFlag(2)) {
					if (Game.actorTypes[actor.state[0]] == 1)
						kind = 3;
					else if (Game.actorTypes[actor.state[0]] == 32 && actor.state[3] != 2)
						kind = 5;
				} else {
					kind = 1;
				}
				if (kind >= 0) {
					// Positions scale to the map: with a 960-pixel map and a 48-pixel area, an
					// actor at x 480 plots at area[0] + 24.
					x = area[0] + actor.getX() * area[2] / Collision.getMapWidth();
					y = area[1] + actor.getY() * area[3] / Collision.getMapHeight();
				}
				switch (kind) {
				// Kind 1 draws five single pixels in an X pattern; the other kinds draw 2 by 2
				// squares in their own colours.
				case 1:
					g.setColor(16711680);
					g.drawLine(x - 1, y - 1, x - 1, y - 1);
					g.drawLine(x + 1, y - 1, x + 1, y - 1);
					g.drawLine(x - 1, y + 1, x - 1, y + 1);
					g.drawLine(x + 1, y + 1, x + 1, y + 1);
					g.drawLine(x, y, x, y);
					break;

				case 2:
					g.setColor(16777215);
					g.fillRect(x - 1, y - 1, 2, 2);
					break;

				case 3:
					g.setColor(16777215);
					g.fillRect(x - 1, y - 1, 2, 2);
					break;

				case 4:
					g.setColor(65280);
					g.fillRect(x - 1, y - 1, 2, 2);
					break;

				case 5:
					g.setColor(15975757);
					g.fillRect(x - 1, y - 1, 2, 2);
					break;

				default:
					break;
				}
			}
		}

		// Pickups with flags 8 and 16 get a small plus mark.
		for (int i1 = 0; i1 < Game.pickups.length; i1++) {
			Actor pickup = Game.pickups[i1];
			if (pickup != null && pickup.hasFlag(8) && pickup.hasFlag(16)) {
				int px = area[0] + pickup.getX() * area[2] / Collision.getMapWidth();
				int py = area[1] + pickup.getY() * area[3] / Collision.getMapHeight();
				g.setColor(16777011);
				g.drawLine(px - 1, py, px + 1, py);
				g.drawLine(px, py - 1, px, py + 1);
			}
		}

	}

	public static final void drawPanelPair(Graphics g, int id) {
		// Maps four panel ids to a panel and two element numbers; any other id falls through to
		// panel 0, element 0.
		int element = 0;
		int second = 0;
		int panel = 0;
		if (id == 131584) {
			panel = 15;
			element = 2;
			second = 4;
		} else if (id == 131585) {
			panel = 18;
			element = 2;
			second = 5;
		} else if (id == 131587) {
			panel = 19;
			element = 1;
			second = 1;
		} else if (id == 131586) {
			panel = 20;
			element = 1;
			second = 1;
		}
		// Each of the two boxes gets an outline inset by one pixel.
		SpriteRenderer.drawBox(g, panel, element, 1776403, 4211247, -1, null);
		short area[] = SpriteRenderer.getBounds(panel, element);
		drawRectOutline(g, area[0] + 1, area[1] + 1, area[2] - 3, area[3] - 3, 11645609);
		SpriteRenderer.drawBox(g, panel, second, 1776403, 4211247, -1, null);
		short area2[] = SpriteRenderer.getBounds(panel, second);
		drawRectOutline(g, area2[0] + 1, area2[1] + 1, area2[2] - 3, area2[3] - 3, 11645609);
	}

	private static void runInit(int menu) {
		// Init per menu id; ids without a case run nothing when pushed.
		switch (menu) {
		case 0:
			initMenu0();
			break;

		case 1:
			seedRandom();
			break;

		case 2:
			initMenu2();
			break;

		case 3:
			resetAll();
			break;

		case 4:
			initEquipPage();
			break;

		case 6:
			initSkillPage();
			break;

		case 7:
			initShortcutPage();
			break;

		case 8:
			initTaskList();
			break;

		case 9:
			initSavePage();
			break;

		case 10:
			initSynthPage();
			break;

		case 11:
			initTradePage();
			break;

		case 12:
			initBuyPage();
			break;

		case 13:
			initLoadPage();
			break;

		case 14:
			clearSkillFlag();
			break;

		case 21:
			initItemPage();
			break;

		case 22:
			refreshQuickSlots();
			break;

		default:
			break;
		}
	}

	private static void runUpdate(int menu) {
		// frameCounter cycles through 0 to 6, then the update for the given menu runs.
		frameCounter++;
		if (frameCounter > 6)
			frameCounter = 0;
		switch (menu) {
		case 0:
			updateMenu0();
			break;

		case 1:
			updateMenu1();
			break;

		case 2:
			updateMenu2();
			break;

		case 3:
			handleBackKey();
			break;

		case 4:
			handleEquipPageInput();
			break;

		case 6:
			handleSkillInput();
			break;

		case 7:
			handleShortcutInput();
			break;

		case 8:
			handleTaskInput();
			break;

		case 9:
			handleSaveInput();
			break;

		case 10:
			handleSynthInput();
			break;

		case 11:
			handleTradeInput();
			break;

		case 12:
			handleBuyInput();
			break;

		case 13:
			handleLoadInput();
			break;

		case 14:
			handleMainInput();
			break;

		case 21:
			handleItemPageInput();
			break;

		case 22:
			handleKeyInput();
			break;

		default:
			break;
		}
	}

	private static void runDraw(Graphics g, int menu) {
		// Draw per menu id; menu 7 has init and update handlers but no draw.
		switch (menu) {
		case 0:
			drawMenu0(g);
			break;

		case 1:
			drawMenu1(g);
			break;

		case 2:
			drawMenu2(g);
			break;

		case 3:
			drawStatusPage(g);
			break;

		case 4:
			drawEquipPage(g);
			break;

		case 6:
			drawSkillPage(g);
			break;

		case 8:
			drawTaskList(g);
			break;

		case 9:
			drawSavePage(g);
			break;

		case 10:
			drawSynthPage(g);
			break;

		case 11:
			drawTradePage(g);
			break;

		case 12:
			drawBuyPage(g);
			break;

		case 13:
			drawLoadPage(g);
			break;

		case 14:
			Game.drawWorld(g);
			drawMainMenuPanel(g);
			break;

		case 21:
			drawItemPage(g);
			break;

		case 22:
			drawQuickSlotPage(g);
			break;

		default:
			break;
		}
	}

	public static void loadSpriteData(String s) {
		// Stream layout: a sprite count, then for each sprite a short length and that many shorts.
		// Then an id count, and for each id a state count, a frame count per state, and a short
		// length and shorts per frame. Game.animFrames is replaced with one counter per id,
		// restarting every animation.
		try {
			DataInputStream datainputstream = Game.openResource(s);
			sprites = new short[datainputstream.readShort()][];
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = new short[datainputstream.readShort()];
				for (int j = 0; j < sprites[i].length; j++)
					sprites[i][j] = datainputstream.readShort();

			}

			spriteFrames = new short[datainputstream.readShort()][][][];
			Game.animFrames = new short[spriteFrames.length];
			for (int k = 0; k < spriteFrames.length; k++) {
				spriteFrames[k] = new short[datainputstream.readShort()][][];
				for (int l = 0; l < spriteFrames[k].length; l++) {
					spriteFrames[k][l] = new short[datainputstream.readShort()][];
					for (int i1 = 0; i1 < spriteFrames[k][l].length; i1++) {
						spriteFrames[k][l][i1] = new short[datainputstream.readShort()];
						for (int j1 = 0; j1 < spriteFrames[k][l][i1].length; j1++)
							spriteFrames[k][l][i1][j1] = datainputstream.readShort();

					}

				}

			}

			datainputstream.close();
		} catch (Exception exception) {
			System.out.println("readDataInfo()");
		}
	}

	private static byte[][] loadPicData(String s) {
		// Layout: table size, entry count, then per entry a short index, an int byte length and
		// the bytes. Indexes not listed stay null, and any exception returns null.
		try {
			DataInputStream datainputstream = Game.openResource(s);
			byte data[][] = new byte[datainputstream.readShort()][];
			short count = datainputstream.readShort();
			for (int i = 0; i < count; i++) {
				short index = datainputstream.readShort();
				byte bytes[] = new byte[datainputstream.readInt()];
				datainputstream.readFully(bytes);
				data[index] = bytes;
			}

			datainputstream.close();
			return data;
		} catch (Exception exception) {
			System.out.println("readPicInfo()");
			return null;
		}
	}

	public static void movePagerBack(byte pager[]) {
		// Back move: the cursor row rises first; at the top row, the scroll offset drops; at
		// offset 0, the previous page opens with its window at the bottom. Size 3, page 1, cursor
		// 0, offset 0 (row 3) becomes page 0, offset 2 (row 2).
		if (pager[0] < 1) {
			if (pager[8] < 1) {
				pager[1]--;
				if (pager[1] < 0) {
					// From the first row, the pager wraps to the last. One page puts the cursor on
					// its last row. Otherwise it goes to page pages - 2 with the cursor on the
					// bottom row and offset pager[4]: size 3 with 7 rows gives page 1, cursor 2,
					// offset 1, which is row 6.
					if (pager[2] == 1) {
						pager[1] = (byte) (pager[2] - 1);
						pager[0] = (byte) (pagerItemCount(pager) - 1);
						pager[8] = 0;
					} else {
						pager[1] = (byte) (pager[2] - 2);
						pager[0] = (byte) (pagerItemCount(pager) - 1);
						pager[8] = pager[4];
					}
				} else {
					pager[8] = (byte) (pagerItemCount(pager) - 1);
				}
			} else {
				pager[8]--;
			}
		} else {
			pager[0]--;
		}
	}

	public static void movePagerForward(byte pager[]) {
		// Forward move: the cursor goes down to the page's last row, then the offset scrolls, then
		// the next page opens; past the end it wraps to row 0. With size 3 and 7 rows, positions
		// run 0, 1, 2, then 3 and 4 by offset, 5 on page 1, 6 by offset, then 0.
		if (pager[0] > pagerItemCount(pager) - 2) {
			if (pager[8] > pagerItemCount(pager) - 2) {
				pager[8] = 0;
				pager[1]++;
				if (pagerPosition(pager) >= pagerCount(pager)) {
					pager[0] = 0;
					pager[8] = 0;
					pager[1] = 0;
				}
			} else if (pager[2] != 1 && pagerPosition(pager) < pagerCount(pager) - 1) {
				pager[8]++;
			} else {
				pager[0] = 0;
				pager[8] = 0;
				pager[1] = 0;
			}
		} else if (pagerPosition(pager) >= pagerCount(pager) - 1) {
			pager[0] = 0;
			pager[8] = 0;
			pager[1] = 0;
		} else {
			pager[0]++;
		}
	}

	public static int handlePagerInput(byte pager[]) {
		// While locked, every pager reports 0 and does not move.
		if (pagerLocked)
			return 0;
		// Moves are checked before confirm and back. Key 2 gives -5 and key 1 gives -4; an empty
		// pager gives -3 instead of moving.
		if (KeyState.wasPressed(2)) {
			if (pager[2] <= 0)
				return -3;
			movePagerForward(pager);
			return -5;
		}
		if (KeyState.wasPressed(1)) {
			if (pager[2] <= 0)
				return -3;
			movePagerBack(pager);
			return -4;
		}
		if (KeyState.wasPressed(20480))
			return -1;
		if (KeyState.wasPressed(40960))
			return -2;
		return -3;
	}

	public static final void drawPagerRows(Graphics g, short area[], byte pager[], String rows[][], int icons[], boolean highlight) {
		byte cursor = pager[0];
		byte page = pager[1];
		byte offset = pager[8];
		byte pageSize = pager[3];
		int count = pagerCount(pager);
		// An empty list draws only the centred empty marker.
		if (count == 0) {
			g.setColor(16777215);
			g.drawString("\u7a7a", area[0] + area[2] / 2, area[1] + area[3] / 2 - Ui.fontHeight / 2, 17);
			return;
		}
		// Rows share the area height evenly. The list index is page * size + offset + row, and the
		// row equal to the cursor is highlighted.
		int rowHeight = area[3] / pageSize;
		for (int row = 0; row < pageSize; row++) {
			int index = page * pageSize + offset + row;
			if (index >= count)
				break;
			short x = area[0];
			int y = row * rowHeight + area[1];
			short width = area[2];
			int height = rowHeight;
			int color;
			if (row == cursor) {
				if (highlight) {
					GameUtils.fillColorRect(g, x, y, width, height, 11645609);
					color = 16711680;
				} else {
					color = 16777215;
				}
			} else {
				color = 16777215;
			}
			g.setColor(color);
			// The second column is right-aligned. When it contains markup, its width is measured
			// from the text between the first "]" and the next "[".
			if (pager[6] > 1) {
				// A null row stops the whole draw; merged equipment rows are null at the end of
				// their list.
				if (rows[index] == null)
					return;
				int start = rows[index][1].indexOf("]");
				int end = -1;
				if (start != -1)
					end = rows[index][1].indexOf("[", start);
				g.getFont().stringWidth("\u6c49\u5b57");
				int textWidth;
				if (end != -1)
					textWidth = g.getFont().stringWidth(rows[index][1].substring(start, end));
				else
					textWidth = g.getFont().stringWidth(rows[index][1]);
				GameUtils.drawMarkupText(g, rows[index][1], 0, x + width - textWidth,
						y + ((pager[7] - g.getFont().getHeight()) >> 1), textWidth, g.getFont().getHeight(), 20);
			}
			// On the equipment slot list, the name is drawn first and the icon is placed 18 pixels
			// past the name's measured width.
			if (pager.equals(slotPager)) {
				GameUtils.drawMarkupText(g, rows[index][0], 0, x, y + ((pager[7] - g.getFont().getHeight()) >> 1), area[2],
						g.getFont().getHeight(), 20);
				int start = rows[index][1].indexOf("]");
				int end = -1;
				if (start != -1)
					end = rows[index][0].indexOf("[", start);
				int nameWidth = g.getFont().stringWidth("\u6c49\u5b57");
				if (end != -1)
					nameWidth = g.getFont().stringWidth(rows[index][0].substring(start, end));
				if (icons != null && icons[index] != -1)
					SpriteRenderer.drawIcon(g, icons[index], x + nameWidth + 18, y + rowHeight / 2);
			} else if (icons != null && icons[index] != -1) {
				if (equipPagers != null && (equipPagers[0] == pager || equipPagers[1] == pager || equipPagers[2] == pager || equipPagers[3] == pager || equipPagers[4] == pager || equipPagers[5] == pager)
						|| pager == slotPager || pager == buyPagers[1] || pager == buyPagers[0] || itemPagers != null && itemPagers[2] != null && pager == itemPagers[2]) {
					GameUtils.drawMarkupText(g, rows[index][0], 0, x + 25, y + ((pager[7] - g.getFont().getHeight()) >> 1), area[2],
							g.getFont().getHeight(), 20);
				} else {
					g.drawString(rows[index][0], x + 25, y + ((pager[7] - g.getFont().getHeight()) >> 1), 20);
				}
				SpriteRenderer.drawIcon(g, icons[index], x + 13, y + rowHeight / 2);
			} else if (equipPagers != null && (equipPagers[0] == pager || equipPagers[1] == pager || equipPagers[2] == pager || equipPagers[3] == pager || equipPagers[4] == pager || equipPagers[5] == pager)
					|| pager == slotPager || pager == buyPagers[1] || pager == buyPagers[0] || itemPagers != null && itemPagers[2] != null && pager == itemPagers[2]) {
				GameUtils.drawMarkupText(g, rows[index][0], 0, x, y + ((pager[7] - g.getFont().getHeight()) >> 1), area[2],
						g.getFont().getHeight(), 20);
			} else {
				g.drawString(rows[index][0], x, y + ((pager[7] - g.getFont().getHeight()) >> 1), 20);
			}
		}
	}

	public static void resetPageIndexAll(byte pager[]) {
		// Unlike resetPager, this also clears the scroll offset.
		pager[1] = 0;
		pager[0] = 0;
		pager[8] = 0;
	}

	private static final void initItemPage() {
		// Pagers are created fresh, so every position starts at 0; the tab is then set to
		// itemCategoryIndex, since resetTab cleared it.
		setPlayer(Game.player);
		drugList = player.filterDrugs(drugTypes, true);
		goodsList = player.filterDrugs(drugTypes, false);
		equipList = player.getAllEquipments();
		shopList = GameTables.getGearSet((byte) 13);
		itemRows = new String[itemTabLabels.length][][];
		itemRowIds = new int[itemTabLabels.length][];
		itemPagers = new byte[itemTabLabels.length][9];
		resetTab(itemChoice);
		buildItemRowsAll();
		itemChoice[0] = itemCategoryIndex;
	}

	private static void fillItemRows(Consumable[] items, String[][] rows, int[] icons, int mode) {
		// Mode 1 puts the count in the right column and mode 2 the price (stat 1); any other mode
		// leaves it null. Icons come from stat 10.
		for (int j = 0; j < items.length; j++) {
			rows[j][0] = items[j].getName();
			if (mode == 1)
				rows[j][1] = (new StringBuffer()).append(" ").append(items[j].count).toString();
			else if (mode == 2)
				rows[j][1] = (new StringBuffer()).append(" ").append(items[j].getStat(1)).toString();
			icons[j] = 0 + items[j].getStat(10);
		}

	}

	private static void buildItemRowsAll() {
		// The lists are fetched again so that the rows match the bag as it is now.
		drugList = player.filterDrugs(drugTypes, true);
		goodsList = player.filterDrugs(drugTypes, false);
		equipList = player.getAllEquipments();
		shopList = GameTables.getGearSet((byte) 13);
		byte position = 0;
		// For tabs 0, 1 and 3, the old position is saved, the pager rebuilt, and forward moves
		// replayed up to the smaller of the position and the new length. Position 2 in a list now
		// 5 long lands back on row 2. The same position variable carries on to the next tab when
		// that tab's pager is missing.
		if (drugList != null) {
			if (itemPagers[0] != null)
				position = pagerPosition(itemPagers[0]);
			itemRows[0] = new String[drugList.length][2];
			itemRowIds[0] = new int[drugList.length];
			// Page size is 65 divided by the larger of Ui.fontHeight and 20; with 20, that is 3
			// rows.
			initPager(itemPagers[0], drugList.length, 65 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 20 ? Ui.fontHeight : 20);
			int length;
			if (position >= drugList.length)
				length = drugList.length;
			else
				length = position;
			for (int l1 = 0; l1 < length; l1++)
				movePagerForward(itemPagers[0]);

			fillItemRows(drugList, itemRows[0], itemRowIds[0], 1);
		} else {
			updatePager(itemPagers[0], 0);
		}
		if (goodsList != null) {
			if (itemPagers[1] != null)
				position = pagerPosition(itemPagers[1]);
			itemRows[1] = new String[goodsList.length][2];
			itemRowIds[1] = new int[goodsList.length];
			initPager(itemPagers[1], goodsList.length, 65 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 20 ? Ui.fontHeight : 20);
			int length;
			if (position >= goodsList.length)
				length = goodsList.length;
			else
				length = position;
			for (int i2 = 0; i2 < length; i2++)
				movePagerForward(itemPagers[1]);

			fillItemRows(goodsList, itemRows[1], itemRowIds[1], 1);
		} else {
			updatePager(itemPagers[1], 0);
		}
		if (equipList != null) {
			itemRows[2] = new String[equipList.length][2];
			itemRowIds[2] = new int[equipList.length];
			initPager(itemPagers[2], equipList.length, 65 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 20 ? Ui.fontHeight : 20);
			for (int j2 = 0; j2 < equipList.length; j2++) {
				// The right column shows "1", or "2" when another piece has the same name.
				itemRows[2][j2][0] = (new StringBuffer()).append("[/c=").append(GameTables.gradeColors[equipList[j2].getAttribute(26)]).append("]").append(equipList[j2].getName()).append("[/c=16777215]").toString();
				itemRows[2][j2][1] = "1";
				for (int i4 = 0; i4 < equipList.length; i4++)
					if (i4 != j2 && equipList[j2].getName().equals(equipList[i4].getName()))
						itemRows[2][j2][1] = "2";

				itemRowIds[2][j2] = 500 + equipList[j2].getAttribute(20);
			}

			// k2 counts how many rows the merge below removes.
			int k2 = 0;
			for (int j4 = equipList.length - 1; j4 >= 0; j4--) {
				// A repeated name takes the last row still filled; the merged entry is gone.
				int last = equipList.length - 1 - k2;
				for (int l4 = 0; l4 < j4; l4++)
					if (equipList[j4].getName().equals(equipList[l4].getName())) {
						if (j4 == last) {
							itemRows[2][j4] = null;
							equipList[j4] = null;
						} else {
							itemRows[2][j4] = itemRows[2][last];
							itemRows[2][last] = null;
							itemRowIds[2][j4] = itemRowIds[2][last];
							itemRowIds[2][last] = -1;
							equipList[j4] = equipList[last];
							equipList[last] = null;
						}
						k2++;
						break;
					}

			}
			// The pager is sized to the remaining rows. For names A, B, A, the third row is the
			// last filled one, so it is cleared: k2 = 1, leaving 2 rows. The cursor position on
			// this tab is not replayed.
			updatePager(itemPagers[2], equipList.length - k2);

		} else {
			updatePager(itemPagers[2], 0);
		}
		if (shopList != null) {
			if (itemPagers[3] != null)
				position = pagerPosition(itemPagers[3]);
			itemRows[3] = new String[shopList.length][2];
			itemRowIds[3] = new int[shopList.length];
			initPager(itemPagers[3], shopList.length, 65 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2, (byte) Ui.fontHeight > 20 ? Ui.fontHeight : 20);
			int length;
			if (position >= shopList.length)
				length = shopList.length;
			else
				length = position;
			for (int k3 = 0; k3 < length; k3++)
				movePagerForward(itemPagers[3]);

			fillItemRows(shopList, itemRows[3], itemRowIds[3], 2);
		} else {
			updatePager(itemPagers[3], 0);
		}
		refreshStats();
	}

	private static final void handleItemPageInput() {
		// While tab 3 is selected, input goes wholly to the shop handler.
		if (itemSubMode) {
			handleShopInput(itemPagers[itemChoice[0]], shopList, itemChoice);
			return;
		}
		// Use panel: key 8192 cancels. Confirm uses the drug on tab 0 or 1, then refilters the
		// lists and rebuilds the rows.
		if (useMode) {
			byte position = pagerPosition(itemPagers[itemChoice[0]]);
			if (KeyState.wasPressed(8192))
				useMode = false;
			if (KeyState.wasPressed(20480)) {
				switch (itemChoice[0]) {
				case 0: {
					Consumable item = drugList[position];
					player.useDrug(item.target);
					drugList = player.filterDrugs(drugTypes, true);
					useMode = false;
					break;
				}
				case 1: {
					Consumable item1 = goodsList[position];
					player.useDrug(item1.target);
					goodsList = player.filterDrugs(drugTypes, false);
					useMode = false;
					break;
				}
				default:
					break;
				}
				buildItemRowsAll();
			}
			return;
		}
		// Page input is handled only while no empty-tab dialog is open.
		if (!potionTip && !itemTip2 && !itemTip) {
			if (lotteryTip && dialogResult > 0) {
				lotteryTip = false;
				useMode = false;
				return;
			}
			// In synthesis mode, each open dialog is waited out first; closing the hint dialog
			// sets questDone.
			if (questMode) {
				if (questFlag) {
					if (dialogResult > 0)
						questFlag = false;
					return;
				}
				if (questReturnFlag) {
					if (dialogResult > 0) {
						questReturnFlag = false;
						questDone = true;
					}
					return;
				}
				if (questFail) {
					if (dialogResult > 0)
						questFail = false;
					return;
				}
			}
			// When a lock-result dialog closes, Game's unlock flags are cleared and input
			// continues in the same update.
			if (tradeKeyFlag && (Game.unlockFailed || Game.unlockSuccess || Game.needKey) && dialogResult > 0) {
				Game.unlockFailed = false;
				Game.unlockSuccess = false;
				Game.needKey = false;
			}
			// The tab stays fixed while picking for a quick slot, for synthesis or for a lock.
			if (!shortcutMode && !questMode && !tradeKeyFlag)
				handleTabKeys(itemChoice);
			int key = handlePagerInput(itemPagers[itemChoice[0]]);
			byte position = pagerPosition(itemPagers[itemChoice[0]]);
			// Selecting tab 3 hands input to the shop handler from the next update on.
			if (itemChoice[0] == 3) {
				itemSubMode = true;
				return;
			}
			itemSubMode = false;
			switch (key) {
			case -5:
			case -4:
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
				break;

			// Back has four exits, depending on the mode. Every list is released, so the next
			// opening rebuilds them.
			case -2:
				popMenu();
				if (shortcutMode) {
					Game.setState(Game.STATE_QUICK_KEYS);
					shortcutMode = false;
				} else if (questMode) {
					Game.setState(Game.STATE_SYNTH);
					questMode = false;
				} else if (tradeKeyFlag) {
					tradeKeyFlag = false;
					Game.usingKey = false;
					Game.setState(Game.STATE_PLAY);
					KeyState.reset();
				} else {
					popMenu();
					pushMenu(14);
					KeyState.reset();
				}
				itemPagers = null;
				drugList = null;
				goodsList = null;
				equipList = null;
				shopList = null;
				itemRows = null;
				itemRowIds = null;
				break;

			case -1:
				switch (itemChoice[0]) {
				case 0:
					if (drugList != null && drugList[position] != null) {
						if (drugList != null && drugList[position] != null) {
							Consumable item = drugList[position];
							// The item's bag index is cleared from all four item slots, then bound
							// to keyList[keyIndex - 2]; keyIndex 3 binds item slot 1.
							if (shortcutMode) {
								for (int i = 0; i <= 3; i++)
									if (i != keyIndex && keyList[i] == item.target)
										keyList[i] = -1;

								for (int k = 0; k < 4; k++)
									if (keyList[k] == item.target)
										keyList[k] = -1;

								keyList[keyIndex - 2] = item.target;
								player.setQuickSlotIds(keyList);
								popMenu();
								KeyState.reset();
								Game.setState(Game.STATE_QUICK_KEYS);
								itemPagers = null;
								drugList = null;
								goodsList = null;
								equipList = null;
								shopList = null;
								itemRows = null;
								itemRowIds = null;
								return;
							}
							// Outside shortcut mode, confirm on a drug opens the use panel.
							useMode = true;
						}
						break;
					}
					// An empty or null drug list shows a dialog instead.
					potionTip = true;
					showDialog("\u73b0\u5728\u4f60\u80cc\u5305\u4e2d\u8fd8\u6ca1\u6709\u836f\u54c1", "\u786e\u5b9a", "", 0);
					return;

				case 1:
					if (goodsList != null && goodsList[position] != null) {
						Consumable item1 = goodsList[position];
						// Type 2 consumes one item and rolls GameUtils.randomInt(100). Below 2
						// pays 1000, below 7 pays 500, below 20 pays 100, below 30 pays 50, and
						// anything else pays nothing; a roll of 15 pays 100.
						if (item1.getStat(0) == 2) {
							item1.count--;
							if (item1.count <= 0)
								Player2.removeFromBag(item1.target);
							buildItemRowsAll();
							int roll = GameUtils.randomInt(100);
							if (roll < 2) {
								showDialog("\u4e00\u7b49\u5956\uff01\u83b7\u5f971000\u91d1\u5e01\u3002", "\u786e\u5b9a", null, 0);
								player.addMoney(1000);
							} else if (roll < 7) {
								showDialog("\u4e8c\u7b49\u5956\uff01\u83b7\u5f97500\u91d1\u5e01\u3002", "\u786e\u5b9a", null, 0);
								player.addMoney(500);
							} else if (roll < 20) {
								showDialog("\u4e09\u7b49\u5956\uff01\u83b7\u5f97100\u91d1\u5e01\u3002", "\u786e\u5b9a", null, 0);
								player.addMoney(100);
							} else if (roll < 30) {
								showDialog("\u5b89\u6170\u5956\uff01\u83b7\u5f9750\u91d1\u5e01\u3002", "\u786e\u5b9a", null, 0);
								player.addMoney(50);
							} else {
								showDialog("\u5f88\u9057\u61be\uff01\u6ca1\u6709\u4e2d\u5956\u3002", "\u786e\u5b9a", null, 0);
							}
							lotteryTip = true;
							break;
						}
						// After the hint closes, the item goes to player.handleEvent for
						// synthSlot. Result 3 shows a wrong-type dialog for the slot, and result 1
						// on slot 2 shows a too-many dialog. Result 0 on slot 0 or 1 returns to
						// the synthesis page; slot 2 stays open so more can be added.
						if (questMode) {
							if (questDone) {
								int result = player.handleEvent(synthSlot, item1);
								buildItemRowsAll();
								if (result == 3) {
									switch (synthSlot) {
									case 1:
										showDialog("\u9519\u8bef\uff0c\u53ea\u80fd\u9009\u62e9\u8840\u6676\u77f3\uff01", "\u786e\u8ba4", null, 0);
										break;

									case 2:
										showDialog("\u9519\u8bef\uff0c\u53ea\u80fd\u9009\u62e9\u7cbe\u70bc\u4e4b\u8840\uff01", "\u786e\u8ba4", null, 0);
										break;

									default:
										break;
									}
									questFail = true;
								} else if (result == 1) {
									switch (synthSlot) {
									case 2:
										showDialog("\u9519\u8bef\uff0c\u7cbe\u70bc\u4e4b\u8840\u6700\u591a\u53ea\u80fd\u9009\u62e99\u9897\uff01", "\u786e\u8ba4", null, 0);
										break;

									default:
										break;
									}
									questFail = true;
								} else if (result == 0) {
									switch (synthSlot) {
									case 0:
									case 1:
										buildItemRowsAll();
										popMenu();
										pushMenu(10);
										questMode = false;
										questDone = false;
										break;

									default:
										break;
									}
								}
							}
							break;
						}
						// For a lock, a type-5 item succeeds when randomInt(Game.lockLevel) is at
						// most its stat 2. One item is consumed and the page pops; any other item
						// asks for a key again.
						if (tradeKeyFlag) {
							if (item1.getStat(0) == 5) {
								int chance = item1.getStat(2);
								if (GameUtils.randomInt(Game.lockLevel) <= chance) {
									Game.lockPending = false;
									Game.unlockSuccess = true;
								} else {
									Game.lockPending = false;
									Game.unlockFailed = true;
								}
								item1.count--;
								if (item1.count <= 0)
									Player2.removeFromBag(item1.target);
								tradeKeyFlag = false;
								popMenu();
								break;
							}
							Game.needKey = true;
							showDialog("\u8bf7\u9009\u62e9\u4e00\u4e2a\u94a5\u5319", "", "", 0);
							break;
						}
						// Types 7, 10 and 11 open the use panel; other types do nothing on
						// confirm.
						switch (goodsList[position].getStat(0)) {
						case 2:
						case 7:
						case 10:
						case 11:
							useMode = true;
							break;

						default:
							break;
						}
						break;
					}
					// An empty or null goods list shows a dialog instead.
					itemTip = true;
					showDialog("\u73b0\u5728\u4f60\u80cc\u5305\u4e2d\u8fd8\u6ca1\u6709\u7269\u54c1", "\u786e\u5b9a", "", 0);
					return;

				case 2:
					// The smith's first slot takes the equipment chosen here.
					if (questMode && questDone && equipList != null && equipList[position] != null
							&& player.handleEvent(synthSlot, equipList[position]) == 0) {
						popMenu();
						pushMenu(10);
						questMode = false;
						questDone = false;
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			return;
		}
		// A dialog close clears all three empty-tab flags.
		if (dialogResult > 0) {
			potionTip = false;
			itemTip2 = false;
			itemTip = false;
		}
	}

	private static final void drawItemPage(Graphics g) {
		drawScreenBackground(g);
		for (int i = 0; i < itemTabLabels.length; i++) {
			rect = SpriteRenderer.getRect((short) 3, (short) (2 + i));
			if (i == itemChoice[0])
				fillShortRect(g, rect, 16711680);
			else
				fillShortRect(g, rect, 3487777);
			drawBevel(g, rect, 1);
			SpriteRenderer.drawElement(g, 3, (short) (2 + i));
		}

		for (int j = 6; j <= 9; j++)
			SpriteRenderer.drawElement(g, 3, j);

		rect = SpriteRenderer.getRect((short) 3, (short) 10);
		fillShortRect(g, rect, 3487777);
		drawBevel(g, rect, 1);
		rect = SpriteRenderer.getRect((short) 3, (short) 13);
		fillShortRect(g, rect, 3487777);
		drawBevel(g, rect, 1);
		SpriteRenderer.drawText(g, String.valueOf(player.stats[11]), SpriteRenderer.getRect((short) 3, (short) 18), 2);
		Consumable item = null;
		Equipment equipment = null;
		byte position = pagerPosition(itemPagers[itemChoice[0]]);
		// Finds the entry under the cursor on the current tab, to show its description.
		switch (itemChoice[0]) {
		case 0:
			if (drugList != null)
				item = drugList[position];
			break;

		case 1:
			if (goodsList != null)
				item = goodsList[position];
			break;

		case 2:
			if (equipList != null)
				equipment = equipList[position];
			break;

		case 3:
			if (shopList != null)
				item = shopList[position];
			break;

		default:
			break;
		}
		String s = null;
		if (equipment != null)
			s = equipment.buildDescription(0);
		else if (item != null)
			s = item.describe();
		rect = SpriteRenderer.getRect((short) 3, (short) 14);
		if (s != null)
			GameUtils.scrollTextUp(g, s, rect, 20);
		drawPagerRows(g, SpriteRenderer.getRect((short) 3, (short) 11), itemPagers[itemChoice[0]], itemRows[itemChoice[0]], itemRowIds[itemChoice[0]], true);
		drawBarSegment(g, pagerCount(itemPagers[itemChoice[0]]), pagerPosition(itemPagers[itemChoice[0]]), SpriteRenderer.getRect((short) 3, (short) 12), -1);
		SpriteRenderer.drawElement(g, 3, 15);
		// The equipment tab blanks element 15 with the background colour.
		if (2 == itemChoice[0]) {
			short area[] = SpriteRenderer.getRect((short) 3, (short) 15);
			g.setColor(24, 24, 41);
			g.fillRect(area[0], area[1], area[2], area[3]);
		}
		SpriteRenderer.drawElement(g, 3, 17);
		SpriteRenderer.drawElement(g, 3, 16);
		drawFooter(g);
		// Use panel preview: the HP bar is rect[2] * hp / maxHp wide, so an 80-pixel bar at 50 of
		// 100 is 40 wide. Stats 4 and 5 of the item show as "U" or "D" changes.
		if (useMode) {
			Consumable item1 = null;
			switch (itemChoice[0]) {
			case 0:
				item1 = drugList[pagerPosition(itemPagers[itemChoice[0]])];
				break;
			case 1:
				item1 = goodsList[pagerPosition(itemPagers[itemChoice[0]])];
				break;
			case 3:
				item1 = shopList[pagerPosition(itemPagers[itemChoice[0]])];
				break;
			default:
				break;
			}
			fillShortRect(g, SpriteRenderer.getRect((short) 23, (short) 1), 3487777);
			drawRectOutline(g, SpriteRenderer.getRect((short) 23, (short) 1), 15975757);
			int hp = player.stats[4];
			int maxHp = player.stats[5];
			int mp = player.stats[6];
			int maxMp = player.stats[7];
			rect = SpriteRenderer.getRect((short) 23, (short) 7);
			fillShortRect(g, rect, 0);
			fillRectColor(g, rect[0], rect[1], rect[2] * hp / maxHp, rect[3], -649966);
			drawRectOutline(g, rect, 0);
			rect = SpriteRenderer.getRect((short) 23, (short) 12);
			fillShortRect(g, rect, 0);
			fillRectColor(g, rect[0], rect[1], rect[2] * mp / maxMp, rect[3], 55553012);
			drawRectOutline(g, rect, 0);
			rect = SpriteRenderer.getRect((short) 23, (short) 8);
			SpriteRenderer.drawText(g, statTexts[8], rect, 2);
			rect = SpriteRenderer.getRect((short) 23, (short) 11);
			SpriteRenderer.drawText(g, statTexts[9], rect, 2);
			String hpChangeText;
			if (item1.getStat(4) > 0)
				hpChangeText = (new StringBuffer()).append("U").append(String.valueOf(item1.getStat(4))).toString();
			else if (item1.getStat(4) < 0)
				hpChangeText = (new StringBuffer()).append("D").append(String.valueOf(-item1.getStat(4))).toString();
			else
				hpChangeText = "";
			String mpChangeText;
			if (item1.getStat(5) > 0)
				mpChangeText = (new StringBuffer()).append("U").append(String.valueOf(item1.getStat(5))).toString();
			else if (item1.getStat(5) < 0)
				mpChangeText = (new StringBuffer()).append("D").append(String.valueOf(-item1.getStat(5))).toString();
			else
				mpChangeText = "";
			rect = SpriteRenderer.getRect((short) 23, (short) 10);
			SpriteRenderer.drawText(g, hpChangeText, rect, 2);
			rect = SpriteRenderer.getRect((short) 23, (short) 9);
			SpriteRenderer.drawText(g, mpChangeText, rect, 2);
			String layerText = Game.describeLevel(player.stats[3]);
			rect = SpriteRenderer.getRect((short) 23, (short) 6);
			if (layerText != null)
				GameUtils.drawOutlinedString(g, layerText, rect[0] + (rect[2] >> 1), rect[1], 17, 3487777, 16777215);
			SpriteRenderer.drawElement(g, 23, 2);
			SpriteRenderer.drawElement(g, 23, 3);
			SpriteRenderer.drawElement(g, 23, 5);
			SpriteRenderer.drawElement(g, 23, 4);
		}
		// The shop quantity box draws over the page while it is open.
		if (tradeMode)
			drawTradeDetail(g, itemPagers[itemChoice[0]], shopList);
	}

	public static void handleShopInput(byte pager[], Consumable items[], byte tabs[]) {
		// Shop handler for item tab 3, called with that tab's pager, shopList and itemChoice.
		// After the success dialog closes, the item rows are rebuilt.
		if (tradeDoneFlag) {
			if (dialogResult > 0) {
				tradeDoneFlag = false;
				buildItemRowsAll();
			}
			return;
		}
		if (tipFlag2) {
			if (dialogResult > 0)
				tipFlag2 = false;
			return;
		}
		if (tipFlag) {
			if (dialogResult > 0)
				tipFlag = false;
			return;
		}
		// The quantity box follows the consumable shop's buying rules, except that keys 4 and 8
		// only reset the key state.
		if (tradeMode) {
			if (fullFlag && dialogResult > 0)
				fullFlag = false;
			if (tradeError) {
				if (dialogResult > 0)
					tradeError = false;
				return;
			}
			if (KeyState.wasPressed(8192)) {
				KeyState.reset();
				tradeMode = false;
			} else if (KeyState.wasPressed(20480)) {
				KeyState.reset();
				Consumable item = items[pagerPosition(pager)];
				if (item.getStat(1) * tradeCount > player.stats[11]) {
					tradeError = true;
					showDialog("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u5e01", "\u786e\u8ba4", "", 0);
				} else if (item.getStat(13) >= 0) {
					int packId = item.getStat(13);
					int length = GameTables.recipeData[packId].length;
					if (player.countEmptySlots() > length) {
						for (int k1 = 0; k1 < GameTables.recipeData[packId].length; k1++) {
							Consumable item1 = Consumable.create(GameTables.recipeData[packId][k1][0]);
							item1.count = GameTables.recipeData[packId][k1][1];
							player.addToBag(item1);
						}

						player.addMoney(-tradeCount * item.getStat(1));
						tradeDoneFlag = true;
						showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
					} else {
						fullFlag = true;
						showDialog("\u4f60\u7684\u80cc\u5305\u6ca1\u6709\u8db3\u591f\u7684\u7a7a\u95f4\u6765\u76db\u653e\u5305\u88f9\u91cc\u6240\u6709\u7684\u7269\u54c1", "\u786e\u5b9a", null, 0);
					}
				} else {
					Consumable item2 = Consumable.create(item.getId());
					item2.count = (short) tradeCount;
					player.addToBag(item2);
					player.addMoney(-tradeCount * item.getStat(1));
					tradeDoneFlag = true;
					showDialog("\u8d2d\u4e70\u6210\u529f", "\u786e\u5b9a", null, 0);
				}
				if (!tradeError)
					tradeMode = false;
			} else if (KeyState.wasPressed(1)) {
				if (items[pagerPosition(pager)].getStat(13) < 0 && tradeMax > tradeCount)
					tradeCount++;
			} else if (KeyState.wasPressed(2)) {
				if (items[pagerPosition(pager)].getStat(13) < 0 && tradeCount > 1)
					tradeCount--;
			} else if (KeyState.wasPressed(4)) {
				if (items[pagerPosition(pager)].getStat(13) < 0)
					KeyState.reset();
			} else if (KeyState.wasPressed(8) && items[pagerPosition(pager)].getStat(13) < 0) {
				KeyState.reset();
			}
			return;
		}
		if (tradeFull) {
			if (dialogResult > 0)
				tradeFull = false;
			return;
		}
		// Key mask 40960 pops the page and enters STATE_MENU.
		if (KeyState.wasPressed(40960)) {
			popMenu();
			Game.setState(Game.STATE_MENU);
		} else if (KeyState.wasPressed(1024)) {
		}
		// Switching to any tab other than 3 leaves the shop sub-mode.
		handleTabKeys(tabs);
		if (tabs[0] == 3)
			itemSubMode = true;
		else
			itemSubMode = false;
		if (pagerCount(pager) > 0) {
			int key = handlePagerInput(pager);
			// Opening the box follows the same rules as the consumable shop: one free slot is
			// required, and tradeMax is free slots times the stack size.
			if (key == -1) {
				KeyState.reset();
				tradeCount = 1;
				int free = player.countEmptySlots();
				int stackSize = 1;
				items[pagerPosition(pager)].getStat(1);
				if (free < 1) {
					tradeFull = true;
					showDialog("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", "\u786e\u8ba4", null, 0);
				} else {
					switch (items[pagerPosition(pager)].getStat(12)) {
					case 0:
						stackSize = 1;
						break;

					case 1:
						stackSize = 9;
						break;

					default:
						break;
					}
					tradeMax = free * stackSize;
					tradeMode = true;
				}
			} else if (key == -2) {
				KeyState.reset();
			} else if (key == -4 || key == -5) {
				GameUtils.textOffset = 0;
				GameUtils.scrollTick = 0;
			}
		}
	}

	public static void drawTradeDetail(Graphics g, byte pager[], Consumable consumables[]) {
		// Quantity box for item tab 3, with up and down icons above and below the count.
		rect = SpriteRenderer.getRect((short) 13, (short) 1);
		fillShortRect(g, rect, 592136);
		drawRectOutline(g, rect, 16768390);
		String s = consumables[pagerPosition(pager)].getName();
		int price = consumables[pagerPosition(pager)].getStat(1);
		rect = SpriteRenderer.getRect((short) 13, (short) 2);
		GameUtils.drawOutlinedString(g, s, rect[0] + rect[2] / 2, rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16777215, 0);
		rect = SpriteRenderer.getRect((short) 13, (short) 5);
		g.drawString("\u8d2d\u4e70", rect[0] + rect[2], rect[1] + (rect[3] - Ui.fontHeight) / 2, 24);
		rect = SpriteRenderer.getRect((short) 13, (short) 7);
		g.drawString("\u4e2a", rect[0], rect[1] + (rect[3] - Ui.fontHeight) / 2, 20);
		rect = SpriteRenderer.getRect((short) 13, (short) 6);
		int oldColor = g.getColor();
		g.setColor(3487777);
		SpriteRenderer.drawIcon(g, 2002, rect[0] + rect[2] / 2, rect[1] + 3 - 4);
		SpriteRenderer.drawIcon(g, 2003, rect[0] + rect[2] / 2 + 1, rect[1] + Ui.fontHeight + 3 + 2);
		g.setColor(oldColor);
		GameUtils.drawOutlinedString(g, (new StringBuffer()).append(tradeCount).append("").toString(), rect[0] + rect[2] / 2,
				rect[1] + (rect[3] - Ui.fontHeight) / 2, 17, 16776960, 0);
		rect = SpriteRenderer.getRect((short) 13, (short) 4);
		g.drawString((new StringBuffer()).append("\u603b\u4ef7\uff1a").append(tradeCount * price).append("\u91d1").toString(),
				rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - Ui.fontHeight) / 2, 17);
		rect = SpriteRenderer.getRect((short) 13, (short) 3);
		SpriteRenderer.drawText(g, String.valueOf(player.stats[11]), rect, 2);
		AnimatedSprite animatedsprite = Game.animations[1];
		animatedsprite.drawCells(g, 21, dialogValues[0], rect[0], rect[1] + (rect[3] >> 1), false);
		animatedsprite.advance((short) 21, dialogValues);
		rect = SpriteRenderer.getRect((short) 13, (short) 1);
		GameUtils.drawOutlinedString(g, "\u8d2d\u4e70", rect[0] + 3, rect[1] + rect[3] - 2, 36, 16777215, 0);
		GameUtils.drawOutlinedString(g, "\u53d6\u6d88", rect[0] + rect[2] - 2, rect[1] + rect[3] - 2, 40, 16777215, 0);
	}

	public static void refreshQuickSlots() {
		// Reads the player's quick-slot ids into keyList; the skill and item pages edit keyList
		// and hand it back through setQuickSlotIds.
		keyList = player.getQuickSlotIds();
	}

	public static void handleKeyInput() {
		// The cursor moves over 0 to 5 as three rows of two: keys 1 and 2 step by 2 with wrapping,
		// keys 4 and 8 by one with wrapping. keyIndex 1 with key 1 gives 5; keyIndex 4 with key 2
		// gives 0.
		if (KeyState.wasPressed(1)) {
			if (keyIndex - 2 >= 0)
				keyIndex -= 2;
			else
				keyIndex = (byte) (6 + keyIndex - 2);
		} else if (KeyState.wasPressed(2)) {
			if (keyIndex < 4)
				keyIndex += 2;
			else
				keyIndex = (byte) ((2 + keyIndex) % 6);
		} else if (KeyState.wasPressed(4)) {
			if (keyIndex > 0)
				keyIndex--;
			else
				keyIndex = 5;
		} else if (KeyState.wasPressed(8)) {
			if (keyIndex < 5)
				keyIndex++;
			else
				keyIndex = 0;
		}
		// Confirm opens the skill page for cursor 0 or 1 and the item page for 2 to 5, both in
		// shortcut mode.
		if (KeyState.wasPressed(20480)) {
			if (keyIndex < 2) {
				shortcutMode = true;
				popMenu();
				pushMenu(6);
			} else {
				shortcutMode = true;
				popMenu();
				pushMenu(21);
			}
		} else if (KeyState.wasPressed(40960)) {
			popMenu();
			shortcutMode = false;
			pushMenu(9);
		}
	}

	public static void drawQuickSlotPage(Graphics g) {
		// Six slot boxes at elements 3 to 8, with the cursor box outlined at keyIndex + 3.
		drawScreenBackground(g);
		SpriteRenderer.drawBox(g, 11, 1, 592136, 11645609, -1, null);
		SpriteRenderer.drawBox(g, 11, 2, 592136, 11645609, -1, null);
		for (int i = 3; i <= 8; i++) {
			rect = SpriteRenderer.getRect((short) 11, (short) i);
			fillShortRect(g, rect, 2039063);
			drawRectOutline(g, rect, 3487777);
		}

		rect = SpriteRenderer.getRect((short) 11, (short) (keyIndex + 3));
		drawRectOutline(g, rect, 15975757);
		rect = SpriteRenderer.getRect((short) 11, (short) 9);
		GameUtils.drawWrappedTextRect(g, "\u8bbe\u7f6e\u6280\u80fd\u5feb\u6377\u952e", 0, rect, 17);
		rect = SpriteRenderer.getRect((short) 11, (short) 10);
		GameUtils.drawWrappedTextRect(g, "\u8bbe\u7f6e\u836f\u54c1\u5feb\u6377\u952e", 0, rect, 17);
		// Item slots 0 to 3 are drawn from Player2.bagSlots at elements 5 to 8, and skill slots 4
		// and 5 at elements 3 and 4 with icon 2500 plus the id. Cursor positions 0 and 1 therefore
		// outline skills and 2 to 5 items, matching handleKeyInput.
		for (int j = 0; j <= 3; j++) {
			if (Player2.quickSlotIds[j] != -1) {
				Object slots[] = Player2.bagSlots;
				Consumable item = (Consumable) slots[Player2.quickSlotIds[j]];
				if (item != null) {
					rect = SpriteRenderer.getBounds(11, j + 5);
					item.draw(g, rect, false, true);
				}
			}
		}

		for (int k = 4; k <= 5; k++) {
			if (Player2.quickSlotIds[k] != -1) {
				rect = SpriteRenderer.getRect((short) 11, (short) (k - 1));
				SpriteRenderer.drawIcon(g, 2500 + Player2.quickSlotIds[k], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
			}
		}

		for (int l = 13; l <= 18; l++)
			SpriteRenderer.drawElement(g, 11, l);

		SpriteRenderer.drawElement(g, 11, 11);
		SpriteRenderer.drawElement(g, 11, 12);
		drawFooter(g);
	}

	public static void initShortcutPage() {
	}

	public static void handleShortcutInput() {
		// The cursor moves on a 3 by 3 grid: keys 1 and 2 move a row up or down with wrapping,
		// keys 4 and 8 step one cell through 0 to 8. keyCursor 1 with key 1 gives 7.
		if (KeyState.wasPressed(1)) {
			if (keyCursor - 3 >= 0)
				keyCursor -= 3;
			else
				keyCursor = (byte) (9 + keyCursor - 3);
		} else if (KeyState.wasPressed(2)) {
			if (keyCursor < 6)
				keyCursor += 3;
			else
				keyCursor = (byte) ((3 + keyCursor) % 9);
		} else if (KeyState.wasPressed(4)) {
			if (keyCursor > 0)
				keyCursor--;
			else
				keyCursor = 8;
		} else if (KeyState.wasPressed(8)) {
			if (keyCursor < 8)
				keyCursor++;
			else
				keyCursor = 0;
		}
		// Back pops twice before pushing the main panel.
		if (KeyState.wasPressed(40960)) {
			popMenu();
			popMenu();
			pushMenu(14);
			KeyState.reset();
		}
	}

	public static void drawFooter(Graphics g) {
		// Footer box with two outlines, the inner one inset by one pixel.
		SpriteRenderer.drawBox(g, 21, 1, -1, -1, -1, null);
		short area[] = SpriteRenderer.getBounds(21, 1);
		g.setColor(4211247);
		g.drawRect(area[0], area[1], area[2] - 1, area[3] - 1);
		g.setColor(11645609);
		g.drawRect(area[0] + 1, area[1] + 1, area[2] - 3, area[3] - 3);
	}
}
