/*
 * Models a dropped item that first scatters from its spawn point and then waits on the ground to
 * be collected. create registers it in Game.entities and fills its state array. Each update either
 * moves it one scatter step in a fixed random direction or, once scattering has ended, checks
 * whether the player is close enough to take it into the bag or wallet. The item clears its own
 * entity slot when it is picked up or when its lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;

public class InventoryItem extends Actor
{
  private Equipment equipment;
  private Consumable consumable;
  private int itemId;
  private int phase;
  private int kind;
  /**
   * Random angle from 0 to 255 passed to scaleByCos and scaleBySin; it is fixed for the item's
   * whole scatter, so every step goes the same way.
   */
  private int seed;
  private int stepX;
  private int stepY;
  private int stepIndex;
  /**
   * Scatter step lengths, used from last to first, one per update: the item moves 16, then 8, 4,
   * 3, 2 and 1 along its direction.
   */
  public static final int[] STEP_SIZES = { 1, 2, 3, 4, 8, 16 };
  /**
   * Counts only pickup-phase updates, because phase 0 returns early.
   */
  private int lifetime = 10000;

  /**
   * Lets the full-bag notice show once per item.
   */
  private boolean warnedFull = false;

  private static final short[] slotData = new short[16];

  public static final InventoryItem create(byte type, int id)
  {
    // Returns null when no entity slot is free, so callers must check the result.
    int i = Game.findFreeEntitySlot();
    if (i == -1) {
      return null;
    }
    InventoryItem item = new InventoryItem();
    Game.entities[i] = item;
    item.state = new short[16];
    item.state[0] = Game.currentScene;
    // state[1] keeps the slot index so update can clear exactly this slot on removal.
    item.state[1] = (short)i;
    item.state[4] = 0;
    item.state[5] = -1;
    item.state[6] = Game.sceneValues[Game.currentScene];
    item.state[7] = 0;
    item.state[8] = 0;
    item.state[9] = 0;
    item.addFlag(8);
    item.addFlag(16);
    item.warnedFull = true;
    item.phase = 0;
    item.seed = GameUtils.randomInt(256);
    // Starts at the largest step; stepX and stepY hold the offset that the first update applies.
    item.stepIndex = (STEP_SIZES.length - 1);
    item.stepX = GameUtils.scaleByCos(STEP_SIZES[item.stepIndex], item.seed);
    item.stepY = GameUtils.scaleBySin(STEP_SIZES[item.stepIndex], item.seed);
    if (item != null) {
      switch (type) {
      case 0:
        item.equipment = GameTables.getItem(id);
        item.kind = 0;
        break;
      case 1:
        item.consumable = GameTables.getGear(id);
        item.state[7] = 18;
        item.kind = 1;
        break;
      case 2:
        item.itemId = id;
        item.state[7] = 20;
        item.kind = 2;
        break;
      case -1:
        System.out.println("你看到我说明掉落物品类型出问题了:)");
      }
      return item;
    }
    return null;
  }

  public boolean update() {
    if (this.phase == 0) {
      int i = this.state[8];
      int j = this.state[9];

      int k = i + this.stepX;
      int m = j + this.stepY;
      // The move is skipped when the target is blocked, but stepIndex still counts down, so
      // scattering ends after six updates whatever the terrain.
      if (Collision.isBlocked(k, m) == 0) {
        this.state[8] = (short)k;
        this.state[9] = (short)m;
      }
      this.stepIndex -= 1;
      if (this.stepIndex < 0) {
        this.phase = 1;
        // state[7] is advanced by one from the per-kind value that create set.
        this.state[7]++;
      } else {
        this.stepX = GameUtils.scaleByCos(STEP_SIZES[this.stepIndex], this.seed);
        this.stepY = GameUtils.scaleBySin(STEP_SIZES[this.stepIndex], this.seed);
      }

      return true;
    }

    boolean remove = false;
    boolean picked = false;

    // The pickup range is a box: the distances on both axes must be below the collision width and
    // height.
    if ((Math.abs(getBag().state[8] - this.state[8]) < Collision.getWidth()) && (Math.abs(getBag().state[9] - this.state[9]) < Collision.getHeight())) {
      switch (this.kind) {
      case 0:
        // addToBag returns 0 on success, and only then is "+name" announced.
        picked = getBag().addToBag(this.equipment) == 0;
        if (picked) {
          getBag().handleEvent(0, new StringBuffer().append("+").append(this.equipment.getName()).toString());
        }
        break;
      case 1:
        picked = getBag().addToBag(this.consumable) == 0;
        if (picked) {
          getBag().handleEvent(0, new StringBuffer().append("+").append(this.consumable.getName()).toString());
        }
        break;
      case 2:
        picked = getBag().addMoney(this.itemId);
      }

      // A failed pickup shows the notice only once (and only while bagCapacity is below 127). The
      // item stays in place and pickup is retried on every update.
      if ((!picked) && (this.warnedFull)) {
        if (Game.player.bagCapacity < 127) {
          Game.player.handleEvent(0, "装备栏已满！");
        }
        remove = false;
        this.warnedFull = false;
      } else if (picked) {
        remove = true;
      }
    }
    // Post-decrement: m runs 10000, 9999, … 0, -1, so removal happens on the 10002nd pickup-phase
    // update.
    int m = this.lifetime--;
    if (m < 0) {
      remove = true;
    }

    if (remove) {
      Game.entities[this.state[1]] = null;
    }

    return true;
  }

  public Player2 getBag() {
    return Game.player;
  }

  public void initAnim()
  {
  }

  public void onStateChanged()
  {
  }

  public void paint(Graphics g, int x, int y) {
    super.paint(g, x, y);
  }

  /**
   * Fills the shared template with the defaults that create writes, except that index 6 takes
   * scene 1's value instead of the current scene's.
   */
  static
  {
    slotData[4] = 0;
    slotData[5] = -1;
    slotData[6] = Game.sceneValues[1];
    slotData[7] = 0;
    slotData[8] = 0;
    slotData[9] = 0;
  }
}
