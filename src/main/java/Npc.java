/**
 * An Actor whose behaviour depends on kind. Kind 0, when the player stands within one tile, faces
 * it and presses key 16384, either enters state 8 at speed 50 or, if state[23] is positive, hands
 * that event id and itself to Game and switches to mode 13. Kind 1 enters state 8 when tryAttack
 * is called. Animation ids come from per-kind tables indexed by state[3] and state[15], and on
 * death up to three items may drop on the tile.
 */
public class Npc extends Actor {
	public static final short[][] stepSpeedsA;
	public static final short[][] stepSpeedsB;
	private int kind;

	static {
		// Only rows 0, 2, 3 and 8 have entries, four each, one per state[15] value; entering any
		// other state indexes an empty row.
		stepSpeedsA = new short[][] { { 0, 0, 0, 0 }, new short[0],
				{ 1, 1, 1, 1 }, { 0, 0, 0, 0 }, new short[0], new short[0],
				new short[0], new short[0], { 1, 1, 1, 1 }, };
		stepSpeedsB = new short[][] { { 0, 0, 0, 0 }, new short[0],
				new short[0], new short[0], new short[0], new short[0],
				new short[0], new short[0], { 1, 1, 1, 1 }, };
	}

	public Npc(int type) {
		kind = type;
	}

	public void initAnim() {
		stats = new int[23];
	}

	public void onStateChanged() {
		switch (kind) {
		case 0:
			super.setAnimId(stepSpeedsA[state[3]][state[15]]);
			break;
		case 1:
			super.setAnimId(stepSpeedsB[state[3]][state[15]]);
		}
	}

	public void stateIdle() {
		if (kind == 0) {
			short playerStance = directionTo(getPlayer());
			short playerState = getPlayer().state[15];

			// the player must face this npc
			if (playerStance == 2 && playerState == 3
					|| playerStance == 3 && playerState == 2
					|| playerStance == 1 && playerState == 0
					|| playerStance == 0 && playerState == 1) {

				int dx = Math.abs(state[8] - getPlayer().state[8]);
				int dy = Math.abs(state[9] - getPlayer().state[9]);

				if (dx > Collision.tileWidth() || dy > Collision.tileHeight()) {
					return;
				}

				if (KeyState.wasPressed(16384)) {
					if (state[23] <= 0) {
						KeyState.reset();
						setState((short) 8);
						setSpeed((short) 50);
					} else {
						Game.eventId = state[23];
						Game.eventSource = this;
						Game.changeMode((byte) 13);
					}
				}
			}
		}
	}

	public void stateDie() {
		stateTime++;
		if (isFrameZero()) {
			// Snaps to the tile's corner plus one pixel: tile width 16 and x=37 give 33.
			int blockX = state[8] / Collision.tileWidth() * Collision.tileWidth() + 1;
			int blockY = state[9] / Collision.tileHeight() * Collision.tileHeight() + 1;

			// The three drops roll separately with the same percentage, state[19], so any number
			// of them can appear.
			if (GameUtils.randomPercent(state[19]) && state[21] >= 0) {
				InventoryItem.create((byte) 0, state[21]).setPosition(
						(short) blockX, (short) blockY);
			}

			if (GameUtils.randomPercent(state[19]) && state[20] >= 0) {
				InventoryItem.create((byte) 1, state[20]).setPosition(
						(short) blockX, (short) blockY);
			}

			if (GameUtils.randomPercent(state[19]) && state[22] > 0) {
				InventoryItem.create((byte) 2, state[22]).setPosition(
						(short) blockX, (short) blockY);
			}
		}

		// Kind 0 returns to state 2 instead of running the inherited death.
		if (kind == 0) {
			setState((short) 2);
		} else {
			super.stateDie();
		}
	}

	public boolean tryAttack(Actor other) {
		if (kind == 0) {
			return false;
		}

		if (state[3] == 8) {
			return false;
		}

		setState((short) 8);
		return true;
	}

	public Actor getPlayer() {
		return Game.player;
	}
}
