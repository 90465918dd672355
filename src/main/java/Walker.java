/*
 * Drives a scripted map actor whose behaviour depends on the mode passed to its constructor. Modes
 * 0 and 2 keep their own posX/posY, move them each tick from the speed in stats[2], and paint
 * there relative to the camera. Mode 1 stays at the position it is given. The player's position
 * and state cause the change from idle (state 0) to state 1.
 */
import javax.microedition.lcdui.Graphics;

public class Walker extends Actor {
	private int mode;
	public static final short[][] frameTable = { { 0, 0, 0, 0 },
			{ 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	private int posX;
	private int posY;

	public Walker(int mode) {
		this.mode = mode;
	}

	/**
	 * Copies state[16] into stats[2] as the step size, and takes the starting position from
	 * state[8] and state[9] only for the two self-positioning modes.
	 */
	public void initAnim() {
		this.stats = new int[23];
		this.stats[21] = this.state[18];
		this.stats[3] = this.state[17];
		this.stats[2] = this.state[16];
		if ((this.mode == 2) || (this.mode == 0)) {
			this.posX = this.state[8];
			this.posY = this.state[9];
		}
	}

	public void onStateChanged() {
		// The animation is picked by state[3] and direction state[15]. Only state 1 uses animation
		// 1.
		super.setAnimId(frameTable[this.state[3]][this.state[15]]);
	}

	public boolean update() {
		if (super.update()) {
			return true;
		}
		return false;
	}

	public void stateIdle() {
		switch (this.mode) {
		case 0:
			// A hit means the player's state[8]/state[9] point lies inside this actor's unshifted
			// frame rectangle. The actor faces the player and sets a counter of 100.
			if (isHitting()) {
				if (getPlayer().state[8] > this.state[8])
					setDirection((short) 0);
				else
					setDirection((short) 1);
				setState((short) 1);
				this.state[4] = 100;
			}
			break;
		case 1:
			short[] rect = getFrameRectNoShift();
			Actor player = getPlayer();
			// Mode 1 reacts only when the player is inside the frame and in state 1, or is a
			// Player2 in state 9.
			if (GameUtils.pointInRect(player.getX(), player.getY(), rect[0],
					rect[1], rect[2], rect[3])) {
				if (player.state[3] == 1) {
					setState((short) 1);
					break;
				}
				if ((player instanceof Player2) && (player.state[3] == 9)) {
					setState((short) 1);
				}
			}
			break;
		case 2:
			switch (this.state[15]) {
			case 0:
				// Mode 2 wraps around the map. Going past -10 on the left puts it back at map
				// width plus 10, and the reverse happens on the right.
				this.posX -= this.stats[2];
				if (this.posX < -10)
					this.posX = (Collision.getMapWidth() + 10);
				break;
			case 1:
				this.posX += this.stats[2];
				if (this.posX > Collision.getMapWidth() + 10)
					this.posX = -10;
			}
		}
	}

	public void stateStart() {
		switch (this.mode) {
		case 0:
			switch (this.state[15]) {
			case 0:
				this.posX -= this.stats[2];
				break;
			case 1:
				this.posX += this.stats[2];
			}

			// Rising by half the speed plus one means a speed of 4 lifts it 3 pixels a tick.
			// Leaving the view rectangle clears flag 16 and switches to state 6.
			this.posY -= this.stats[2] / 2 + 1;
			short[] r = Game.viewRect;
			if (!GameUtils.pointInRect(this.posX, this.posY, r[0],
					r[1], r[2], r[3])) {
				clearFlag(16);
				setState((short) 6);
			}
			break;
		case 1:
			// Mode 1 returns to idle once its animation is back on frame zero.
			if (isFrameZero())
				setState((short) 0);
			break;
		}
	}

	public void stateStun() {
		switch (this.mode) {
		case 0:
			short[] r = Game.viewRect;
			getPlayer();
			// Once its actor position is outside the view, mode 0 re-arms with flag 16, snaps
			// posX/posY to that position and sets the counter to 50.
			if (!GameUtils.pointInRect(getX(), getY(), r[0], r[1], r[2], r[3])) {
				addFlag(16);
				setState((short) 0);
				this.posX = getX();
				this.posY = getY();
				this.state[4] = 50;
			}
			break;
		}
	}

	public Actor getPlayer() {
		return Game.player;
	}

	public void paint(Graphics g, int x, int y) {
		if ((this.mode == 2) || (this.mode == 0))
			super.paint(g, this.posX - Game.cameraX, this.posY
					- Game.cameraY);
		else
			super.paint(g, x, y);
	}

	public boolean isHitting() {
		short[] rect = getFrameRectNoShift();
		return GameUtils.pointInRect(getPlayer().state[8],
				getPlayer().state[9], rect[0], rect[1], rect[2], rect[3]);
	}
}
