/*
 * Runs an enemy driven by the state code in state[3]. update defers to super.update and runs codes
 * 9 and 10 itself, while the state* hooks change code through setState. initAnim copies tuning
 * from state slots into stats, except stats[8], which is fixed at 200. During stateSpecial the
 * player's position is saved into lastTargetX and lastTargetY at frame index 1 with timer 0, and
 * checkHits strikes Game.party on frame events. tryAttack may counter a hit by turning and
 * entering state 7.
 */
import javax.microedition.lcdui.Graphics;

public class Soldier extends Actor {
    /**
     * Row 7 reuses the state 0 ids, and row 5 has a second block for frame set 1. Example: state 6
     * facing 1 reads column 1, id 12.
     */
    public static final short[][] frameTable = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8, 9, 9, 10, 11}, {12, 12, 13, 14}, {0, 0, 1, 2}, {15, 15, 16, 17}, {3, 3, 4, 5}, {3, 3, 4, 5}};

    /**
     * These hold the player position sampled by stateSpecial and stay at -100 until the first
     * sample is taken.
     */
    private int lastTargetX = -100, lastTargetY = -100;

    public void initAnim() {
        this.stats = new int[33];
        this.state[15] = this.state[15];
        // Fixed at 200 rather than read from state[27].
        this.stats[8] = 200;
        this.stats[9] = this.state[28];
        this.stats[26] = this.state[22];
        this.stats[27] = this.state[21];
        this.stats[24] = this.state[20];
        this.stats[25] = this.state[19];
        this.stats[2] = this.state[16];
        this.stats[3] = this.state[17];
        this.stats[21] = this.state[18];
        this.stats[29] = this.state[29];
        this.stats[32] = this.state[30];
        this.stats[28] = this.state[31];
        this.stats[31] = this.state[33];
        this.stats[30] = this.state[34];
        this.stats[4] = this.stats[5] = this.state[39];
        this.stats[10] = this.state[40];
    }

    /**
     * frameSet is 0 except in state 5, where dir picks the block; guard and stateStand set dir to
     * 0 before entering state 5.
     */
    public void onStateChanged() {
        byte frameSet = 0;
        switch (this.state[3]) {
            case 5:
                frameSet = this.dir;
                break;
            case 6:
                frameSet = 0;
                break;
        }
        super.setAnimId(frameTable[this.state[3]][(frameSet << 2) + this.state[15]]);
    }

    /**
     * Codes 9 and 10 are reached only when super.update returns false.
     */
    public boolean update() {
        if (super.update()) {
            return true;
        }
        switch (this.state[3]) {
            case 9:
                guard();
                return true;
            case 10:
                stay();
                return true;
        }
        return false;
    }

    /**
     * Example: counter 15 set by guard gives fifteen early returns before the range test picks
     * state 9 or 1.
     */
    public void stateIdle() {
        if (this.counter > 0) {
            this.counter--;
            return;
        }
        if (this.statusActive[2]) return;
        if (inAttackRange()) {
            setState((short) 9);
        } else {
            setState((short) 1);
        }
    }

    /**
     * A blocked move stops for 10 ticks, but the range test below can still send the actor to
     * state 9. Otherwise each loop end rerolls one of four facings.
     */
    public void stateStart() {
        if (!moveByDistance(this.state[15])) {
            setDirection(getDirectionIndex());
            this.counter = 10;
            setState((short) 0);
        }
        if (inAttackRange()) {
            setState((short) 9);
        } else if (isFrameZero()) {
            setDirection((short) GameUtils.randomInt(4));
            this.counter = 10;
            setState((short) 0);
        }
    }

    public void guard() {
        this.stateTime++;
        // Turns to face the player on entry and at each loop end, but only while invulnTimer is 0.
        // It then rearms the timer from stats[32].
        if ((this.stateTime == 1 || isFrameZero()) && this.invulnTimer == 0) {
            setDirection(directionTo(Game.player));
            this.invulnTimer = (byte) this.stats[32];
        }
        // Leaving range or a blocked step drops to state 0 with a 15-tick wait.
        boolean moved = moveByDistance(this.state[15]);
        if (!inAttackRange() || !moved) {
            this.counter = 15;
            setState((short) 0);
        }
        // stateSpecial reloads chatTimer from stats[29], so this waits on that value being 0.
        if (inSkillRange() && this.chatTimer == 0) {
            this.dir = 0;
            setState((short) 5);
        }
    }

    public void stateSpecial() {
        // Samples the player once per pass, on the first tick of frame index 1.
        if (this.animFrame[0] == 1 && this.animFrame[1] == 0) {
            this.lastTargetX = getPlayer().state[8];
            this.lastTargetY = getPlayer().state[9];
        }
        // Extra frame counts stop advancing the timer once checkHits has stored a hit in
        // stateChanged.
        if (!this.stateChanged && getFrameCount() > 0) {
            short[] frame = this.animFrame;
            frame[1] += getFrameCount();
        }
        if (isAnimDone()) {
            repeatSkill();
            if (hasFrameEvent()) {
                this.stateChanged = checkHits();
                if (this.stateChanged) {
                }
            }
        }
        AnimatedSprite sprite = Game.sprites[this.state[6]];
        if (this.animFrame[0] + 1 >= sprite.frameLengths[this.state[7]] && this.animFrame[1] + 1 >= (sprite.sequenceData[sprite.frameStarts[this.state[7]] + (this.animFrame[0] << 1)] >> 10 & 31)) {
        }
        // Loop end reloads chatTimer and returns to state 0.
        if (isFrameZero()) {
            this.chatTimer = (short) this.stats[29];
            setState((short) 0);
        }
    }

    public void stay() {
    }

    public void stateStand() {
        this.stateTime++;
        // Only the entry tick shows the 防御 label.
        if (this.stateTime == 1) {
            addDamageText(-1, "防御");
        }
        // move with the speed taken from the current animation frame, then restore it
        short saved = (short) this.stats[2];
        this.stats[2] = Game.sprites[this.state[6]].getNibble2(this.state[7], this.animFrame[0]);
        moveByDistance(getDirectionIndex());
        this.stats[2] = saved;
        // Example: stats[31] 40 follows a stand with state 5 about two times in five.
        if (isFrameZero()) {
            if (GameUtils.randomPercent(this.stats[31])) {
                this.dir = 0;
                setState((short) 5);
            } else {
                setState((short) 0);
            }
        }
    }

    public void stateStun() {
        this.stateTime++;
        boolean finished = false;
        // 0 plays a sound, 1 skips frames, and 2 skips frames and may end early on the last frame
        // past timer 20, at 1 in 100.
        switch (this.attackType) {
            case 0:
                playSound();
                break;
            case 1:
                skipFrames();
                break;
            case 2:
                skipFrames();
                if (this.animFrame[0] + 1 >= Game.sprites[this.state[6]].frameLengths[this.state[7]] && this.animFrame[1] > 20 && GameUtils.randomChanceOf(1, 100))
                    finished = true;
                break;
        }
        // stateTime > 1 keeps the entry tick from ending the stun, and attackType returns to 0.
        if (finished || (this.stateTime > 1 && isFrameZero())) {
            setState((short) 0);
            this.attackType = 0;
        }
    }

    public void stateDie() {
        if (isFrameZero()) {
            // drop loot on the tile the actor died on
            int x = this.state[8] / Collision.tileWidth() * Collision.tileWidth() + 1;
            int y = this.state[9] / Collision.tileHeight() * Collision.tileHeight() + 1;
            // These are three independent state[35] rolls; kinds 0 and 1 accept id 0, while kind 2
            // needs an id above 0.
            if (GameUtils.randomPercent(this.state[35]) && this.state[37] >= 0)
                InventoryItem.create((byte) 0, this.state[37]).setPosition((short) x, (short) y);
            if (GameUtils.randomPercent(this.state[35]) && this.state[36] >= 0)
                InventoryItem.create((byte) 1, this.state[36]).setPosition((short) x, (short) y);
            if (GameUtils.randomPercent(this.state[35]) && this.state[38] > 0)
                InventoryItem.create((byte) 2, this.state[38]).setPosition((short) x, (short) y);
        }
        super.stateDie();
    }

    public boolean inSkillRange() {
        return GameUtils.withinRadius(getDirAngle(this.state[15]), this.state[8], this.state[9], this.stats[26], this.stats[27], Game.player.state[8], Game.player.state[9]);
    }

    public boolean inAttackRange() {
        return GameUtils.withinRadius(getDirAngle(this.state[15]), this.state[8], this.state[9], this.stats[24], this.stats[25], Game.player.state[8], Game.player.state[9]);
    }

    /**
     * Each party member is tested with no early exit; the result is true if any of them accepted
     * the hit.
     */
    public boolean checkHits() {
        boolean hit = false;
        for (int i = 0; i < Game.party.length; i++) {
            if (GameUtils.rectsIntersect(getFrameRect(), Game.party[i].getFrameRectNoShift()) && Game.party[i].tryAttack(this))
                hit = true;
        }
        return hit == true;
    }

    /**
     * Returns Game.player, the same actor the range tests read directly.
     */
    public Actor getPlayer() {
        return Game.player;
    }

    public void paint(Graphics graphics, int cameraX, int cameraY) {
        super.paint(graphics, cameraX, cameraY);
    }

    public boolean tryAttack(Actor underAttack) {
        // Hits are refused in states 7 and 2, and in state 6 while damageTimer runs.
        if (this.state[3] == 7 || this.state[3] == 2 || (this.state[3] == 6 && this.damageTimer > 0))
            return false;
        // counter chance depends on which side the player attacks from
        int chance = 0;
        // Example: stats[30] 9 gives 9 when the player is on the facing side, 3 along
        // getDirectionIndex and 6 otherwise.
        if (directionTo(Game.player) == this.state[15]) {
            chance = this.stats[30];
        } else if (getDirectionIndex() == directionTo(Game.player)) {
            chance = this.stats[30] / 3;
        } else {
            chance = this.stats[30] / 3 * 2;
        }
        // A successful counter turns to the attacker, enters state 7 and refuses the hit.
        if (GameUtils.randomPercent(chance) && !this.statusActive[2]) {
            setDirection(directionTo(underAttack));
            setState((short) 7);
            return false;
        }
        return super.tryAttack(underAttack);
    }
}
