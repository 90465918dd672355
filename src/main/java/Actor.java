/*
 * Base class for game actors. It keeps each actor's data in two arrays: the short[] state, which
 * holds the class index, flags, current state, speed, sprite, sequence, position and facing, and
 * the int[] stats, which holds speed, hit points, mana, attack, defense and status chances. Each
 * update() ticks the timers and status effects, advances the animation through Game.updateActor,
 * then dispatches on state[3] to state handlers that subclasses override. setState and
 * setDirection notify subclasses through onStateChanged. Combat runs tryAttack, then calcDamage,
 * then changeHp, and on a special hit applyHitReaction. The movement methods test collision tiles
 * before committing a new position to state[8]/state[9].
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

	/***************************************************************************
	 * 当前动作
	 **************************************************************************/
	public int					prevX;
	public int					prevY;
	public String				label;
	/**
	 * Indices used here: 0 class index into Game.classFlags/classTypes, 1 printed as the actor id,
	 * 2 flag bits, 3 state 0..8, 4 speed, 5 (negative skips the animation update), 6 sprite index
	 * into Game.sprites, 7 sequence, 8/9 world x/y, 10..13 raw frame rect, 15 facing 0..3.
	 */
	public short[]				state;
	/**
	 * Indices used here: 2 step distance, 3 name text id (negative hides it), 4/5 hit points and
	 * their cap, 6/7 mana and its cap, 8 attack, 9 defense, 12..17 effect levels, 18..20 status
	 * chances in percent, 21 name colour index, 33 critical chance, 36 tile-16 permission.
	 */
	public int[]				stats;
	public short[]				appearance;
	public short				headX;
	public short				headY;
	public int					groupId				= -1;
	/**
	 * Set true by setState; nothing in this class clears it.
	 */
	public boolean				stateChanged;
	public short				tempX;
	public short				tempY;
	public short				prevState;
	public short				stateTime			= 0;
	public short				counter				= 0;
	public short				chatTimer			= 0;
	/**
	 * 动画帧数
	 */
	public short				animFrame[]			= new short[2];
	/**
	 * Destination that startMove sets and moveStep steps toward, one axis at a time.
	 */
	public short				targetX;
	public short				targetY;
	/**
	 * 移动结束后的朝向
	 */
	public short				nextState;
	/**
	 * Counts blocked steps in moveTowardDirection; moveStep gives up and goes idle when it reaches
	 * 4.
	 */
	public int					stuckCount;

	/***************************************************************************
	 * shared By all actors
	 **************************************************************************/

	public static byte			movingActorCount;

	/**
	 * Copied from the attacker's facing on a hit; repeatSkillUntilDone and repeatSkillOnce push
	 * along it.
	 */
	public short				hitDirection;

	/**
	 * Angle from GameUtils.atan2Angle of (actor minus target), written by setMoveAngle and read by
	 * moveByAngle.
	 */
	private int					moveAngle;

	public byte					dir;

	/**
	 * Set by startAttack and zeroed by hit reactions. Value 2 lets a class-2 actor already in
	 * state 6 ignore special attacks.
	 */
	public byte					attackType;
	/**
	 * 受伤计时
	 */
	public byte					damageTimer			= 0;
	/**
	 * Counted down once per update; nothing here sets it.
	 */
	public byte					invulnTimer			= 0;

	/**
	 * A single shared buffer: every getFrameRectNoShift call overwrites and returns this same
	 * array.
	 */
	public short[]				frameBoundary		= new short[4];

	/**
	 * Entries are String[2] {text, step counter}; paintDamageTexts ages them and drops each one
	 * when its counter reaches 8.
	 */
	public Vector				damageTexts			= new Vector();
	/**
	 * -1 means no effect is drawn.
	 */
	public int					effectId			= -1;

	public byte[][]				resourceData;
	public byte[][]				extraTable;

	public short				cameraYOffset;
	public short				lastDirection		= 0;
	public byte[]				chatText;

	public boolean				animFinished;

	public boolean				isAlive;

	public Vector				queue				= new Vector();

	public static final byte[]	KEY_INDICES			= { 2, 3, 4, 7, 8, 9, 15 };

	/**
	 * Index into Game.pathData[Game.sceneIndex]; followPath sets it to -1 when a key tagged 8 ends
	 * the path.
	 */
	public int					clipIndex;
	/**
	 * Current 9-byte key record within the path clip.
	 */
	public int					keyIndex			= 0;

	private boolean				showDmgFlag;
	private short				showDmgSequence;
	private short[]				showDmgFrame		= new short[2];

	/********* BEGIN - status *******************************/

	public boolean[]			statusActive		= new boolean[3];

	/**
	 * 状态持续时间
	 */
	public int[]				statusTimer			= new int[3];
	/**
	 * 保存原有的影响参数
	 */
	public short[]				statusSaved			= new short[3];

	/** 减速, 中毒, 眩晕在玩家动画 (Game.sprites[2]) 中的动作 */
	public static final byte[]	STATUS_SEQUENCES	= { 19, 20, 21 };

	/**
	 * Per-status animation frame pair, advanced while the status icon is painted.
	 */
	public short[][]			statusFrame			= new short[3][2];

	/**
	 * Same values that getDirAngle returns, indexed by direction.
	 */
	public static final short	DIR_ANGLES[]		= { 128, 0, 192, 64 };

	/**
	 * The given array becomes this actor's state array without a copy, and its state slot
	 * (index 3) is reset to 0 before the actor is registered.
	 */
	public void resetAll(short[] resourceIndices) {
		state = resourceIndices;
		state[3] = 0;
		Game.registerActor(this);
		// The head position starts at the spawn position, so it must be read after state is
		// assigned.
		headX = state[8];
		headY = state[9];
		// Subclass hook, called only after the actor is registered and its head position is set.
		initAnim();
		label = "我是鬼";
	}

	/**
	 * Leaves state and stats untouched, so a reset actor keeps its position and numbers.
	 */
	public void reset() {
		isAlive = false;
		queue.removeAllElements();
	}

	/***************************************************************************
	 * Save & Load
	 **************************************************************************/

	public void save(DataOutputStream os) throws Exception {
		// Writes state first, then stats; load reads them back in the same order and replaces both
		// arrays.
		GameUtils.writeShorts(state, os);
		GameUtils.writeInts(stats, os);
	}

	public void load(DataInputStream is) throws Exception {
		state = GameUtils.readShorts(is);
		stats = GameUtils.readInts(is);
	}

	/***************************************************************************
	 * States: functional
	 **************************************************************************/

	/**
	 * 设置标志位
	 */
	public final void addFlag(int mask) {
		// Flag bits used here: 8 and 16 (path visibility), 64 moving, 128 hit points reached zero,
		// 256 no overlays, 512 counted in movingActorCount, 1024 animation frozen.
		state[2] |= mask;
	}

	/**
	 * 清除标志位
	 */
	public final void clearFlag(int mask) {
		state[2] &= ~mask;
	}

	/**
	 * 有这个标志位
	 */
	public final boolean hasFlag(int mask) {
		return (state[2] & mask) != 0;
	}

	public final boolean hasClassFlag(int mask) {
		// Per-class flags: 2 or 4 mark actors that take special hits and show health bars, and 32
		// marks a special attacker.
		return hasBits( Game.classFlags[state[0]], mask );
	}

	/**
	 * 判断bits中有无bitmask所包含的位, 有一个都行
	 */
	public static final boolean hasBits(int bits, int bitmask) {
		return (bits & bitmask) != 0;
	}

	/**
	 * Copies the raw state[10..13] without adding the position, unlike getFrameRect.
	 */
	public final short[] getFrameRectNoShift() {
		frameBoundary[0] = state[10];
		frameBoundary[1] = state[11];
		frameBoundary[2] = state[12];
		frameBoundary[3] = state[13];
		return frameBoundary;
	}

	/***************************************************************************
	 * States: Process
	 **************************************************************************/

	public final boolean updateAnim() {
		// A negative state[5] disables this update. When the game update marks the animation
		// finished, update() returns early before dispatching on state.
		if (state[5] > -1 && !animFinished) {
			Game.updateActor(this);
			// Resets prevX/prevY to -1 after every animation update attempt.
			clearTarget();
			if (animFinished) {
				return true;
			}
		}
		return false;
	}

	public void clearTarget() {
		prevX = -1;
		prevY = -1;
	}

	public void setSpeed(short value) {
		state[4] = value;
	}

	public boolean update() {
		updateStatus();
		// Returns true when the animation is marked finished or a known state ran, and false for a
		// state outside 0..8.
		if (statusActive[2]) {
		}
		// All three timers stop at 0 and never go negative.
		if (invulnTimer > 0) {
			invulnTimer--;
		}
		if (damageTimer > 0) {
			damageTimer--;
		}
		if (chatTimer > 0) {
			chatTimer--;
		}

		if (updateAnim()) {
			return true;
		}

		// state[3] is the state, 0..8. An unknown value makes update() return false.
		switch (state[3]) {
			case 0 :
				stateIdle();
				break;
			case 1 :
				stateStart();
				break;
			case 2 :
				stateHit();
				break;
			case 3 :
				stateGuard();
				break;
			case 4 :
				stateMove();
				break;
			case 5 :
				stateSpecial();
				break;
			case 6 :
				stateStun();
				break;
			case 7 :
				stateStand();
				break;
			case 8 :
				stateDie();
				break;
			default :
				return false;
		}

		return true;
	}

	public void stateIdle() {
	}

	public void stateHit() {
	}

	public void stateGuard() {
	}

	public void stateStart() {
	}

	public void stateMove() {
		moveStep();
	}

	public void stateSpecial() {
	}

	public void stateStun() {
	}

	public void stateStand() {
		// Returns to idle once the animation wraps back to frame 0 with time 0.
		if (isFrameZero()) {
			setState((short) 0);
		}
	}

	public void stateDie() {
		// On the first frame of the death state, flag 128 is replaced by 256. Flag 256 stops
		// paint from drawing overlays.
		if (isFrameZero()) {
			// Flag 128 records zero hit points; swapping it for 256 hides the overlays from now
			// on, and clearing 8 and 16 also drops the path flags.
			clearFlag(128);
			addFlag(256);
			clearFlag(8);
			clearFlag(16);
		}
	}

	/**
	 * 按关键帧路径更新位置, 朝向以及动作
	 */
	public void followPath() {
		// Each 9-byte key holds: bytes 0-1 the path frame (via Game.toShort), byte 2 the animation
		// id, bytes 4-5 x, bytes 6-7 y, and byte 8 tag bits (1 chooses facing 1 over 3; 2 or 4
		// clears flags 8/16, otherwise 16 is set; 8 ends the path).
		byte[] keyFrame = Game.pathData[Game.sceneIndex][clipIndex];

		int keysNum = keyFrame.length/9;
		int offs;
		
		// Moves keyIndex back when Game.pathFrame is before the current key and forward when it
		// has reached the next key. For keys at 0, 10 and 20 with pathFrame 15 and keyIndex 0, it
		// steps to 1, then stops because 15 lies between 10 and 20.
		while( true )
		{
			offs = keyIndex*9;
			byte tag = keyFrame[offs+8];
			
			
			if( Game.pathFrame == Game.toShort(keyFrame[offs+0],keyFrame[offs+0+1]) )
			{
				// A key's actions apply only on game frames divisible by 3.
				if (Game.frameCounter % 3 == 0) {
					if ((tag & 0x02) == 0x02 || (tag & 0x04) == 0x04) {
						clearFlag(16);
						clearFlag(8);
					} else {
						addFlag(16);
					}
					
					//朝向
					if ((tag & 0x01) == 0x01)
					{
						setDirection((short) 1);
					}else{
						setDirection((short) 3);
					}
										
					//判断是否结束
					if ((tag & 0x08) == 0x8) {
						clipIndex = -1;//结束该路径
						return;
					}
					
					//播放动画  
					int anim = keyFrame[offs+2]&0x00ff ;
					
					state[8] = Game.toShort(keyFrame[offs+4],keyFrame[offs+4+1]);
					state[9] = Game.toShort(keyFrame[offs+6],keyFrame[offs+6+1]);
		            
					
					if( Game.classTypes[state[0]] == 83 ) {
					}
					
					setAnimId((short) anim);
				}
				break;
			}
			else
			{
				// Stops searching when past the last key or strictly between the current and next
				// key, leaving keyIndex for interpolation.
				if( Game.pathFrame > Game.toShort(keyFrame[keyFrame.length-9+0],keyFrame[keyFrame.length-9+0+1]) || 
						Game.pathFrame > Game.toShort(keyFrame[offs+0],keyFrame[offs+0+1]) && Game.pathFrame < Game.toShort(keyFrame[offs+9+0],keyFrame[offs+9+0+1])){
					break;
				}
				
				if( Game.pathFrame < Game.toShort(keyFrame[offs+0],keyFrame[offs+0+1]) )
				{
					keyIndex--;
					
					// Before the first key the actor loses flag 16 and the path waits at key 0.
					if( keyIndex<0)
					{
						clearFlag(16);
						keyIndex = 0;
						return;
					}
				}
				else if( Game.pathFrame >= Game.toShort(keyFrame[offs+9+0],keyFrame[offs+9+0+1]) )
				{
				    
					keyIndex++;
				}
				
				
			}
		}

		// Moves linearly between the current and next key positions, with each path frame worth 3
		// game frames. For keys at 10 and 20 going from x 0 to 30, with frameCounter 45: fRange is
		// 15 and diffTime is 30, so x is 15.
		if (keyIndex < keysNum - 1) {
			short sx = Game.toShort(keyFrame[offs+4],keyFrame[offs+4+1]);
			short sy = Game.toShort(keyFrame[offs+6],keyFrame[offs+6+1]);
			short ex = Game.toShort(keyFrame[offs+4+9],keyFrame[offs+4+9+1]);
			short ey = Game.toShort(keyFrame[offs+6+9],keyFrame[offs+6+9+1]);

			int framsEx = Game.toShort(keyFrame[offs+9+0],keyFrame[offs+9+0+1]) - Game.toShort(keyFrame[offs+0],keyFrame[offs+0+1]);
			int diffTime = (framsEx)*3;
			int fRange = Game.frameCounter - Game.toShort(keyFrame[offs+0],keyFrame[offs+0+1])*3;
			state[8] = (short) (sx + fRange * (ex - sx) / diffTime);
			state[9] = (short) (sy + fRange * (ey - sy) / diffTime);
		}
		
		return;
	}

	public void paint(Graphics g, int cX, int cY) {
		AnimatedSprite ao = null;
		try {
			short ai = state[6];
			// A negative sprite index draws nothing.
			if (ai < 0) {
				return;
			}
			ao = (Game.sprites[ai]);
			if (ao == null) {
				System.out
						.println(new StringBuffer().append(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation")
								.append("\n\tactorID=").append(state[1])
								.append("\n\tclassID=").append(state[0])
								.append("\n\tanimationID=").append(ai)
								.toString());
				return;
			}
			if (!hasClassFlag(32)) {
				// Mirrors the sprite when facing is 1.
				ao.drawCells(g, state[7], animFrame[0], cX, cY, state[15]==1 );
			} else {
				ao.drawCells(g, state[7], animFrame[0], cX, cY, state[15]==1);
			}

			if (!hasFlag(256)) {
				paintDamageTexts(g, cX, cY);
				// Health bars skip dead actors (state 8) and appear only for class flag 2 or 4,
				// and only while Game.showHealthBars is on.
				if (state[3] != 8
						&& ((Game.classFlags[state[0]] & 4) == 4
								|| (Game.classFlags[state[0]] & 2) == 2)
										&& Game.showHealthBars) {
					paintHealthBar(g, cX, cY);
				}
				// The effect and the damage number are both anchored 50 pixels above the actor.
				paintEffect(g, cX, cY - 50);
				paintDamageShow(g, cX, cY - 50);
				paintStatus(g, cX, cY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ao = null;

	}

	public final void paintHealthBar(Graphics g, int absX, int absY) {
		int width = 20;
		int height = 2;
		int lfX = absX - (width >> 1);
		int topY = absY - 50 - 5;

		// paint main bar
		int fill = stats[4] * width / stats[5] + 1;
		int color1[] = { 0xff0000 };
		g.setColor(color1[0]);
		g.fillRect(lfX, topY, fill, height);
		int color2[] = { 0x000000 };
		g.setColor(color2[0]);
		g.drawRect(lfX, topY, width, height);

		int nameTag;
		// The name sits 3 pixels above the bar, coloured by Game.nameColors[stats[21]].
		if ((nameTag = stats[3]) >= 0) {
			int textY = topY - 3;
			GameUtils.drawOutlinedString(g, Game.getText(nameTag), absX, textY, Graphics.HCENTER | Graphics.BOTTOM, Game.nameColors[
					stats[21]], 0);
		}
	}

	public final void setEffect(int effect) {
		if (effectId != effect) {
			effectId = effect;
		}
	}

	public final void paintEffect(Graphics g, int absX, int absY) {
		if (effectId != -1) {
			Game.drawEffect(g,effectId, absX, absY);
		}
	}

	/**
	 * 开启显示攻击数值的动画
	 * 
	 * @param dmg
	 */
	public void startDamageShow(int dmg) {
		showDmgFlag = true;
		// Picks a sequence in Game.sprites[1] offset by 22; for example, dmg 3 plays sequence 25.
		showDmgSequence = (short) (dmg + 22);
		showDmgFrame[0] = 0;
		showDmgFrame[1] = 0;
	}

	/** 显示攻击数值的动画 */
	public void paintDamageShow(Graphics g, int absX, int absY) {
		if (!showDmgFlag) {
			return;
		}
		AnimatedSprite as = (Game.sprites[1]);
		as.advance(showDmgSequence, showDmgFrame);
		as.drawCells(g, showDmgSequence, showDmgFrame[0], absX, absY, false);
		// Playback ends when advance wraps the frame pair back to 0/0.
		if (showDmgFrame[0] == 0 && showDmgFrame[1] == 0) {
			showDmgFlag = false;
		}
	}

	/**
	 * Each paint bumps an entry's counter. Texts starting with "-" are drawn as number images:
	 * large (9 pixels tall) for counters up to 3, then small (7 pixels), rising 3 pixels per step.
	 * Other texts are outlined strings 20 pixels higher, rising 2 pixels per step, and appear only
	 * once the counter is positive.
	 */
	public final void paintDamageTexts(Graphics g, int topX, int topY) {
		int offY = 0;
		for (int i = 0; i < damageTexts.size(); ++i) {
			String[] str = (String[]) damageTexts.elementAt(i);
			int ofs = Integer.parseInt(str[1]);
			if (str[0].startsWith("-")) {
				ofs++;
				offY = 0;
				if (ofs > 3) {
					int width = String.valueOf(str[0]).length() * 8 >> 1;
					int[] _p = { 0, topX - width, topY - 50 - ofs * 3 - 7,
							width << 1, 7 };
					GameUtils.drawNumberImages(g, Game.smallNumberImage,
							String.valueOf(str[0]), _p);
					_p = null;
				} else {
					int width = String.valueOf(str[0]).length() * 9 >> 1;
					int[] _p = { 0, topX - width, topY - 50 - ofs * 3 - 9,
							width << 1, 9 };
					GameUtils.drawNumberImages(g, Game.largeNumberImage,
							String.valueOf(str[0]), _p);
					_p = null;
				}
			} else {
				ofs++;
				offY = 20;
				if (ofs > 0) {
					GameUtils.drawOutlinedString(g, String.valueOf(str[0]),
							topX, topY - offY - ofs * 2, Graphics.HCENTER | Graphics.BOTTOM,
							0xf0ba09, 0x000000);					
					
				}
			}
			// The entry is removed and put back at the same index with its new counter; when the
			// counter reaches 8 it is not put back.
			damageTexts.removeElementAt(i);
			if (ofs < 8) {
				str[1] = String.valueOf(ofs);
				damageTexts.insertElementAt(str, i);
			}
		}
	}

	public abstract void initAnim();

	/**
	 * 受到攻击者的攻击, 计算伤害
	 */
	public boolean tryAttack(Actor attacker) {
		// A special attack is ignored, and false returned, when the target class has neither flag
		// 2 nor 4, when the target is dying (state 8), or when a class-2 target is in state 6 with
		// attackType 2.
		byte flags = Game.classFlags[state[0]];
		boolean special = attacker.hasClassFlag(32);
		if (special && ((flags & 2) != 2 && (flags & 4) != 4 || state[3] == 8 || (flags & 2) == 2 && state[3] == 6 && attackType == 2)) {
			return false;
		}
		boolean critical = false;
		int attack;
		if (special) {
			// A special attacker that is not a Player2 contributes 0 attack. A normal attacker
			// uses its stats[8].
			if (attacker instanceof Player2) {
				attack = ((Player2) attacker).getAttackPower();
			} else {
				attack = 0;
			}
			// Only a Player2 attacker can land a critical hit. Its chance comes from stats[33], and a
			// critical doubles the attack before defense is applied.
			if (attacker instanceof Player2 && GameUtils.randomPercent(attacker.stats[33])) {
				attack *= 2;
				critical = true;
			}
		} else {
			attack = attacker.stats[8];
		}
		// calcDamage also subtracts the hit points.
		int damage = calcDamage(attack, stats[9]);
		if (damage > 0) {
			addDamageText(damage, null);
			damageTimer = 4;
			if (critical) {
				Game.battleManager.showTip(0, "致命一击");
			}
		}
		// Only special attacks cause knock-back states and status effects.
		if (special) {
			applyHitReaction(attacker);
		}
		return true;
	}

	private void applyHitReaction(Actor attacker) {
		byte flags = Game.classFlags[state[0]];
		// Flag 128 means changeHp already took hit points to zero, so the actor is reported killed
		// and enters state 8.
		if (hasFlag(128)) {
			Game.battleManager.onActorKilled(this);
			attackType = 0;
			setState((short) 8);
			setAttackFlag(state[0]);
		} else {
			if ((flags & 2) == 2) {
				// Class-2 targets turn to face the attacker and aim moveAngle from it.
				setDirection(directionTo(attacker));
				setMoveAngle(attacker.state[8], attacker.state[9], true);
				attackType = 0;
			} else if ((flags & 4) == 4) {
				attackType = 0;
			}
			hitDirection = attacker.state[15];
			setState((short) 6);
			applyStatusFrom(attacker);
		}
	}

	public final void setAttackFlag(short classId) {
	}

	/**
	 * 根据攻击者附加状态
	 */
	public final void applyStatusFrom(Actor attacker) {
		// No new status is applied while any status is active.
		for (int i = statusActive.length - 1; i >= 0; --i) {
			if (statusActive[i]) {
				return;
			}
		}
		boolean afflicted = false;
		// Tries slow, poison and stun in that order using the attacker's chances in stats[18..20];
		// the first one that succeeds with a positive duration stops the loop.
		for (int i = 18; i <= 20 && !afflicted; ++i) {
			if (GameUtils.randomPercent(attacker.stats[i])) {
				int j = i - 18;
				int duration = attacker.getAACDTime2(j);
				int strength = attacker.getAAEffectData2(j);
				int ib = j + 3;
				
				short extraDuration = 0;
				short extraStrength = 0;	
				// The target's own level in stats[15..17] adds its table row to both duration and
				// strength.
				if (stats[12 + ib] > 0) {
					int stuffLevel = stats[12
							+ ib];
					extraDuration = GameTables.effectValues[ib][stuffLevel - 1][1];
					extraStrength = GameTables.effectValues[ib][stuffLevel - 1][0];	 
				}
				duration += extraDuration;
				strength += extraStrength;
				if (duration > 0) {
					applyStatus((byte) j, duration, (short) strength);
					afflicted = true;
				}
			}
		}
	}
	
	/**
	 * Player2 delegates to its own lookup. Other actors read
	 * GameTables.effectValues[j][level-1][1] using level stats[12+j], and get 0 when that level is
	 * 0.
	 */
	private final int getAACDTime2 (int j) {
		if ((this instanceof Player2)) { return ((Player2)this).getAACDTime(j); } 
		else { int stuffLevel = stats[j + 12];
			if (stuffLevel > 0) { return GameTables.effectValues[j][stuffLevel - 1][1]; } } return 0;
		
	}
	private final int getAAEffectData2 (int j) {
		if ((this instanceof Player2)) { return ((Player2)this).getAAEffectData(j); } 
		else { int stuffLevel = stats[j + 12];
			if (stuffLevel > 0) { return GameTables.effectValues[j][stuffLevel - 1][0]; } } return 0;
		
		
	}

	private final void applyStatus(byte index, int time, short effectData) {
		statusActive[index] = true;
		// The duration is scaled by 1000/70 into update ticks; for example, 2 becomes 28.
		statusTimer[index] = (time * 1000 / 70);
		switch (index) {
		/* 缓慢 */
		case 0 :
			// Slow saves the current speed and cuts it by effectData percent. Speed 10 at 30%
			// becomes 7, and a result at or below 0 becomes 2.
			statusSaved[index] = (short) stats[2];
			stats[2] = stats[2] * (100 - effectData)
					/ 100;
			if (stats[2] <= 0) {
				stats[2] = 2;
			}
			break;
			/* 中毒 */
		case 1 :
			statusSaved[index] = effectData;
			break;
		case 2 :
			statusSaved[index] = 0;
			// Stun forces the idle state.
			setState((short) 0);
			break;
		default :
			break;
		}
	}

	public final void clearStatus(byte x) {
		switch (x) {
		/* 缓慢 */
		case 0 :
			// Only slow needs restoring, because only slow changed a stat.
			stats[2] = statusSaved[x];
			break;
		default :
			break;
		}

		statusActive[x] = false;
		statusTimer[x] = 0;
		statusSaved[x] = 0;
	}

	/**
	 * 由update调用, 更新状态持续时间
	 */
	private final void updateStatus() {
		int rate; 
		for (byte i = 0; i < statusActive.length; ++i) {
			if (statusActive[i]) {
				statusTimer[i]--;
				// Expiry clears the slot before the poison check, and clearing zeroes statusSaved,
				// so the final poison tick deals 0.
				if (statusTimer[i] <= 0) {
					clearStatus(i);
				}

				rate = 14;
				// Poison deals its saved strength each time the timer is a multiple of 14.
				if (statusTimer[i] % rate == 0) {
					switch (i) {
					/* 中毒 */
					case 1 :
						changeHp(-statusSaved[i]);
						if (statusSaved[i] > 0) {
							addDamageText(statusSaved[i], null);
						}
						if (hasFlag(128)) { 
							// Player2 actors are not reported to the battle manager, but they
							// still enter the death state.
							if (!(this instanceof Player2))
							Game.battleManager.onActorKilled(this);
							setState((short) 8);
							statusTimer[i] = 0;
							clearStatus(i);
							playSound();
							setAttackFlag(state[0]);
						}
						break;
					default :
						break;
					}
				}
			}
		}
	}

	/**
	 * 在头顶上显示状态
	 */
	public void paintStatus(Graphics g, int absX, int absY) {
		// Paints stun, then poison, then slow, using Game.sprites[2] sequences 19..21.
		for (byte i = 2; i >= 0; --i) {
			if (statusActive[i]) {
				AnimatedSprite sprite = Game.sprites[2];
				
				sprite.advance(STATUS_SEQUENCES[i], statusFrame[i]);
				
				sprite.drawCells(g, STATUS_SEQUENCES[i], statusFrame[i][0], absX, absY, false);
				
				sprite = null;
			}
		}
	}

	public final int calcDamage(int atk, int def) { int damage = 0;
		damage = (atk - def) * 80 / 100;
		if (damage < 0) {
			damage = 0;
		}
		damage += atk * 20 / 100;
		changeHp(-damage);
		return damage;
	}

	public abstract void onStateChanged();
	
	/**
	 * 根据移动速度, 向着指定朝向移动
	 * 
	 * @return 是否移动成功
	 */
	public final boolean moveByDistance(int direction) {
		// The start cell of collision layer 1 is set to -1 during the test and restored to its
		// saved value before returning.
		short startX = tempX = state[8];
		short startY = tempY = state[9];

		int boundFlag = Collision.getLayer((byte) 1, startX, startY);
		Collision.setLayer((byte) 1, startX, startY, (byte) -1);

		clampMove(direction);

		boolean resultX = true;
		// At speed 100 the blocking-tile test is skipped. A Player2 with stats[36] == 1 may also walk
		// on tile 16.
		if (state[4] != 100) {
			resultX = Collision.getTile(this.tempX, tempY) == 0;
		}
		if ((this instanceof Player2)
				&& stats[36] == 1) {
			resultX = (Collision.getTile(this.tempX, tempY) == 16) || (Collision.getTile(this.tempX, tempY) == 0);
		}
		//1 等于主人公否?
		//2 范围判断  前提是在某场景才有范围设置
		if( (this instanceof Player2) && !(Game.player == this) && (!GameUtils.pointInRect(this.tempX,tempY, Game.activeArea[0], Game.activeArea[1], Game.activeArea[2], Game.activeArea[3])) )
		{
			resultX = false;
		}
		if (!resultX) {
			this.tempX = state[8];
			this.tempY = state[9];
		} else { 
			setPosition(this.tempX, this.tempY);
		}
		// Returns true only when the position actually changed, so a move clamped at the edge
		// counts as a failure.
		if (startX == this.tempX && this.tempY == startY) {
			resultX = false;
		}
		Collision.setLayer((byte) 1, startX, startY, (byte) (boundFlag));
		return resultX;
	}

	
	/**
	 * Moves the temp position by stats[2] (direction 0 is -x, 1 is +x, 2 is -y, 3 is +y) only if
	 * it stays within the map edges. With speed 4 and tempX 3, direction 0 does not move.
	 */
	private final void clampMove(int direction) {
		int localLimit = stats[2];

		switch (direction) {
		case 0 :
			if( tempX > localLimit ){
				tempX -= localLimit;
			} 
			break;
		case 1 :
			if( tempX < Collision.getWidth() - localLimit ){
			      tempX += localLimit;
			}
			break;
		case 2 :
			if( tempY > localLimit ){
			      tempY -= localLimit;
		     }
			break;
		case 3 :
			if( tempY < Collision.getHeight() - localLimit ){
			      tempY += localLimit;
		    }
			break;
		default :
			break;
		}
	}

	/***************************************************************************
	 * States: Interfaces
	 **************************************************************************/

	public final void addDamageText(int n, String st) {
		if (st == null)
			st = String.valueOf(-n);
		int offY = 0;
		// A text added while others are showing starts at -Ui.fontHeight, which delays and offsets
		// it.
		if (damageTexts.size() > 0) {
			offY -= Ui.fontHeight;
		}
		damageTexts.addElement(new String[] { st, String.valueOf(offY) });
	}

	public final void changeHp(int n) {
		stats[4] += n;
		// Flag 128 is set before clamping and is never cleared here, even if hit points rise
		// again.
		if (stats[4] <= 0) {
			addFlag(128);
		}
		clampStats();
	}

	/**
	 * 可以为正或为负, 刷新后不会超过上限
	 */
	public final void changeMp(int n) {
		stats[6] += n;
		clampStats();
	}

	public final void clampStats() {
		if (stats[4] < 0) {
			stats[4] = 0;
		} else if (stats[4] > stats[5]) {
			stats[4] = stats[5];
		}
		if (stats[6] < 0) {
			stats[6] = 0;
		} else if (stats[6] > stats[7]) {
			stats[6] = stats[7];
		}
	}

	/***************************************************************************
	 * States: Interfaces: functional
	 **************************************************************************/

	public void setState(short s) {
		prevState = state[3];
		state[3] = s;
		stateTime = 0;
		stateChanged = true;

		// The subclass sees the new state[3] and a zero stateTime.
		onStateChanged();

		if (s == 8) {
			// Entering death zeroes the speed.
			setSpeed((short) 0);
		}
	}

	/**
	 * 设置动作朝向
	 */
	public final void setDirection(short s) {
		state[15] = (s);
		onStateChanged();
	}

	/**
	 * 设置动作
	 * 
	 * @param id
	 *            动作条目
	 */
	public final void setAnimId(short id) {
		// Choosing an animation unfreezes it and restarts it at frame 0 with time 0.
		if( hasFlag(1024))
			clearFlag(1024);
		state[7] = id;
		animFrame[1] = 0;
		animFrame[0] = 0;
	}

	/**
	 * 把动画设置为当前动作的最后一帧
	 */
	public final void nextAim(boolean on) {
		AnimatedSprite ao = getAnimation();
		short aimIndex = state[7];
		int nFrames = ao.getFrameLength(aimIndex);
		// Holds the last frame with one tick left. For 5 frames whose last duration is 3, it sets
		// frame 4 and time 2.
		short first = (short) (nFrames - 1);
		short second = (short) ((ao.getDuration(aimIndex, nFrames - 1)) - 1);
		setAnimFrame(first, second); 
		if (on) {
			addFlag(1024);
		}
		
	}

	/** 设置当前帧号以及下一次帧显示时间 */
	public final void setAnimFrame(short frameIndex, short time) {
		animFrame[0] = frameIndex;
		animFrame[1] = time;
	}

	public final AnimatedSprite getAnimation() {
		AnimatedSprite ao = null;
		try {
			short ai = state[6];
			if (ai < 0) {
				return null;
			}
			ao = (Game.sprites[ai]);
			if (ao == null) {
				System.out
						.println(new StringBuffer().append(">>getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation")
								.append("\n\tactorID=").append(state[1])
								.append("\n\tclassIdx=").append(state[0])
								.toString());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ao;
	}

	/** 当前动画&帧是否第一帧 */
	public final boolean isFrameZero() {
		return animFrame[0] == 0 && animFrame[1] == 0;
	}

	public final void setPosition(short x, short y) {
		state[8] = x;
		state[9] = y;
	}

	/** 返回角色在世界中的x座标 */
	public final short getX() {
		return state[8];
	}

	/** 返回角色在世界中的y座标 */
	public final short getY() {
		return state[9];
	}

	/** 推进当前动画的帧 */
	final public void playSound() {
		// Flag 1024 (frozen) stops advancing.
		if (hasFlag(1024)) {
			return;
		}

		// 减速时隔帧推进
		if (statusActive[0] && (statusTimer[0] & 0x01) == 0 && state[3] != 8) {
			return;
		}

		short ai = state[6];
		short seq = state[7];
		// Sprite 0 and negative sequences are never advanced.
		if (ai > 0 && seq >= 0) {
			AnimatedSprite ao = (Game.sprites[ai]);
			if (ao == null) {
				return;
			}
			
			ao.advance(seq, animFrame);
		}
	}

	/***************************************************************************
	 * States: Interfaces: Collison
	 **************************************************************************/

	public final short directionTo(Actor b) {
		return getDirFromDelta(b.state[8] - state[8],
				b.state[9] - state[9]);
	}

	public final byte getDirectionIndex() {
		// Returns the opposite of the current facing.
		return getOppositeDir(state[15]);
	}

	/**
	 * 根据x,y增量, 转为direction
	 */
	public static final short getDirFromDelta(int dx, int dy) {
		// Uses a 256-step circle: angles 32..96 map to 3, 97..160 to 0, 161..223 to 2, and the
		// rest to 1. For example, 100 gives 0.
		int degree = GameUtils.atan2Angle(dx, dy);
		short direction;
		if (32 <= degree && degree <= 96) {
			direction = 3;
		} else if (96 < degree && degree <= 160) {
			direction = 0;
		} else if (160 < degree && degree < 224) {
			direction = 2;
		} else
			direction = 1;
		return direction;
	}

	public static final byte getOppositeDir(int dir) {
		switch (dir) {
		case 0 :
			return 1;
		case 1 :
			return 0;
		case 2 :
			return 3;
		case 3 :
			return 2;
		default :
			return -1;
		}
	}

	public static final short getDirAngle(int direction) {
		switch (direction) {
		case 0 :
			return 128;
		case 1 :
			return 0;
		case 2 :
			return 192;
		case 3 :
			return 64;
		}
		return 0;
	}

	/**
	 * @return 角色在游戏世界坐标下的当前帧区域
	 */
	public final short[] getFrameRect() {
		return getRectAt(state[6], state[7], animFrame[0], state[8],
				state[9]);
	}

	public final short[] getRectAt(short spriteIndex, short sequence, short frame, short x, short y) {
		AnimatedSprite ao = (Game.sprites[spriteIndex]);
		short[] frameRect = ao.getLogicRect((byte) 2, sequence, frame);
		// When facing 1, the x edges are mirrored unless both are 0. Left -10 and right 4 give d =
		// 6, so the edges become -4 and 10.
		if ((frameRect[0] != 0 || frameRect[0] != frameRect[2])
				&& state[15] == 1) {
			short d = (short) (frameRect[0] + frameRect[2]);
			if (d < 0) {
				d = (short) -d; 
			}
			frameRect[0] += d;
			frameRect[2] += d;
		}
		GameUtils.shiftRect(frameRect, x, y);
		ao=null;
		return frameRect;
	}

	public final short[] getBodyRect() {
		AnimatedSprite ao = (Game.sprites[state[6]]);
		// The body rect, type 1, is never mirrored.
		short[] frameRect = ao.getLogicRect((byte) 1, state[7], animFrame[0]);
		GameUtils.shiftRect(frameRect, (state[8]), (state[9]));
		return frameRect;
	}

	/**
	 * 当前动画是否已播放到最后一帧
	 */
	public final boolean isAnimDone() {
		AnimatedSprite ao = (Game.sprites[state[6]]);
		boolean last = ao.isLastFrame(state[7],animFrame[0] );
		return animFrame[1] == 0 && last;
	}

	/**
	 * 返回当前帧播放时间
	 */
	public final int getFrameTime() {
		return Game.sprites[state[6]].getDuration(state[7],animFrame[0]);
	}

	public final int getFrameCount() {
		return Game.sprites[state[6]].getNibble1( state[7],animFrame[0]);
	}

	public final int getFrameKeyTime() {
		return Game.sprites[state[6]].getNibble2(state[7],animFrame[0]);
	}

	/** 当前帧的打击类型 (2 = 击倒) */
	public final int getHitMode() { return Game.sprites[state[6]].getNibble0(state[7], animFrame[0]); }

	/** 测试当前帧是否存在帧事件 */
	public final boolean hasFrameEvent() {
		int a = Game.sprites[state[6]].getNibble0(state[7], animFrame[0]);
		// An event counts only at the start of a frame, when the time is 0.
		return animFrame[1] == 0 && a != 0;
	}

	public final void repeatSkill() {
		short kTime = (short) getFrameKeyTime();
		if (kTime != 0) {
			// Temporarily uses the frame key time as the step distance for one move along the
			// facing, then restores stats[2].
			short oSpeed = (short) stats[2];
			stats[2] = kTime;
			moveByDistance(state[15]);
			stats[2] = oSpeed;
		}
	}

	public final void repeatSkillUntilDone() {
		short kTime = (short) getFrameKeyTime();
		if (kTime != 0) {
			short oSpeed = (short) stats[2];
			stats[2] = kTime;
			// Repeats until moveByDistance fails, which happens when blocked, clamped at an edge
			// or unmoved.
			while (moveByDistance(hitDirection)) { 
				;
			}
			stats[2] = oSpeed;
		}
	}

	public final void repeatSkillOnce() {
		short kTime = (short) getFrameKeyTime();
		if (kTime != 0) {
			short oSpeed = (short) stats[2];
			stats[2] = kTime;
			moveByDistance(hitDirection);
			stats[2] = oSpeed;
		}
	}

	public final void skipFrames() {
		short kT = (short) getFrameKeyTime();
		if (kT != 0) {
			// Moves along moveAngle by the frame key time.
			moveByAngle(kT);
		}
	}

	public final void startAttack(Actor facingTarget, int type) {
		attackType = (byte) type;
		setMoveAngle(facingTarget.state[8],
				facingTarget.state[9], true);
		resetAttackType();
	}

	private void resetAttackType() {
	}

	public final void setMoveAngle(int targetX, int targetY, boolean permitAdjust) {
		int x = state[8];
		int y = state[9];
		int dx = x - targetX;
		int dy = y - targetY;
		moveAngle = GameUtils.atan2Angle(dx, dy);
	}

	/**
	 * 按当前角度移动指定距离
	 */
	public final boolean moveByAngle(int distance) {
		// Out-of-map moves are clamped 8 pixels inside rather than rejected: x -3 becomes 8. Only
		// a blocking tile or leaving the active area returns false.
		int moveY = GameUtils.scaleBySin(distance, moveAngle);
		int moveX = GameUtils.scaleByCos(distance, moveAngle);
		boolean resultX = true;
		
		short startX = tempX = state[8];
		short startY = tempY = state[9];

		int boundFlag = Collision.getLayer((byte) 1, startX, startY);
		
		Collision.setLayer((byte) 1, startX, startY, (byte) -1);
	
		this.tempX += moveX;
		this.tempY += moveY;
		if( tempX <= 0 ){		tempX = 8; }
		else if( tempX >= Collision.getWidth() ){	tempX =(short)( Collision.getWidth() - 8 ); }
		
		if( tempY <= 0 ){tempY = 8;}
		else if( tempY >= Collision.getHeight() ){tempY = (short)(Collision.getHeight() - 8) ;}

		//1 等于主人公否?
		//2 范围判断  前提是在某场景才有范围设置
		if( (this instanceof Player2) && !(Game.player == this)
				&& !GameUtils.pointInRect(this.tempX,tempY, Game.activeArea[0], Game.activeArea[1], Game.activeArea[2], Game.activeArea[3]) ){
			resultX = false;
		}
		else if( (Collision.getTile(this.tempX, tempY) != 0) ){
			resultX = false;
		}
		else{
			state[8] = this.tempX;
			state[9] = this.tempY;
		}
		
		Collision.setLayer((byte) 1, startX, startY, (byte) (boundFlag));
		return resultX;
	}

	/**
	 * 开始移动到目标位置
	 * 
	 * @param x1
	 *            目标x
	 * @param x2
	 *            目标y
	 * @param nextState
	 *            移动结束后的朝向
	 */
	public final void startMove(short x, short y, short nextState, boolean isYourSpeed) {
		this.targetX = x;
		this.targetY = y;
		this.nextState = nextState;
		stuckCount = 0;
		// Flag 64 marks the move as in progress until moveStep finishes it.
		addFlag(64);

		setState((short) 4);
		if (isYourSpeed) {
			// Flag 512 guarantees movingActorCount is decremented only once, when the move ends.
			addFlag(512);
			movingActorCount++;
		}
	}

	/**
	 * 当前角色向目标位置移动一步
	 */
	public final void moveStep() {
		// X is resolved before Y. From (10,10) toward (10,20), x already matches and y is smaller,
		// so the direction is 3.
		int direction = 1;
		if (state[8] < targetX) {
			direction = 1;
		} else if (state[8] > targetX) {
			direction = 0;
		} else if (state[9] < targetY) {
			direction = 3;
		} else if (state[9] > targetY) {
			direction = 2;
		}
		if (direction != state[15]) {
			setDirection((short) direction);
		}

		moveTowardDirection(state[15]);

		// 尽量逼近
		if (stuckCount == 4 || state[8] == targetX
				&& state[9] == targetY) {
			setState((short) 0);
			setDirection(nextState);
			clearFlag(64);
			if (hasFlag(512)) {
				clearFlag(512);
				movingActorCount--;
			}
		}
	}

	/** 仅在移动过程中调用 */
	private final void moveTowardDirection(short localDirection) {
		short startX = tempX = state[8];
		short startY = tempY = state[9];
		int boundFlag = Collision.getLayer((byte) 1, startX, startY);
		Collision.setLayer((byte) 1, startX, startY, (byte) -1);

		clampMove(localDirection);

		// Snaps to the target instead of overshooting. With speed 4 at x 18, a target of 20 in
		// direction 1 gives 22, which is cut to 20.
		switch( localDirection )
		{
			case 0:
				if (tempX < targetX) {
					tempX = (targetX);
				}
				break;
				
			case 1:
				if( tempX > targetX ){
					tempX = targetX;
				}
				break;
				
				
			case 2:
				if( tempY < targetY	){
					tempY = targetY;
				}
				break;
				
			case 3:
				if( tempY > targetY ){
					tempY = targetY;
				}
				break;
		}
		
		boolean forbidden = Collision.getTile(tempX, tempY) != 0;

		if (forbidden) {
			// A blocked step keeps the old position and adds to stuckCount.
			stuckCount++;
			tempX = state[8];
			tempY = state[9];
		} else {
			state[8] = tempX;
			state[9] = tempY;
		}
	 
		Collision.setLayer((byte) 1, startX, startY, (byte) (boundFlag));
	}
}
