/*
 * Runs an enemy whose behaviour follows the state code in state[3]. update defers to super.update
 * and runs codes 9 and 10 itself, while the state* hooks switch between codes 0, 1, 5, 7 and 9
 * through setState. initAnim copies tuning values into stats, which set the ranges tested against
 * Game.player, the timer reloads and the percent chances. onStateChanged turns state, frame set
 * and facing into an animation id; checkHits strikes Game.party, and tryAttack may answer a hit
 * with a counter.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter extends Actor {
    /**
     * Rows are state codes and the column is frameSet * 4 + facing. Example: state 7 facing 2
     * reads column 2, id 13.
     */
    public static final short[][] frameTableA = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11}, {12, 12, 13, 14}, {15, 15, 16, 17}, {3, 3, 4, 5}, {3, 3, 4, 5}};

    /**
     * Used by variant 1. Row 5 holds two blocks, so frame set 1 with facing 3 reads column 7, id
     * 11.
     */
    public static final short[][] frameTableB = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8, 9, 9, 10, 11}, {15, 15, 16, 17}, {12, 12, 13, 14}, {18, 18, 19, 20}, {3, 3, 4, 5}, {3, 3, 4, 5}};

    /**
     * 0 selects frameTableA and 1 selects frameTableB; only variant 1 takes attackType as the
     * frame set in state 6.
     */
    public int variant;

    /**
     * Copies tuning values from state slots into a 33-slot stats array. The range tests read
     * stats[24] to stats[27], guard reloads invulnTimer from stats[32], stateSpecial reloads
     * chatTimer from stats[29], and stats[30] and stats[31] are percent chances.
     */
    public void initAnim() {
        this.stats = new int[33];
        this.state[15] = this.state[15];
        this.stats[8] = this.state[27];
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

    public Fighter(int variant) {
        this.variant = variant;
    }

    public void onStateChanged() {
        byte frameSet = 0;
        switch (this.state[3]) {
            case 5:
                frameSet = this.dir;
                break;
            case 6:
                if (this.variant == 1) {
                    frameSet = this.attackType;
                    break;
                }
                break;
        }
        switch (this.variant) {
            case 0:
                super.setAnimId(frameTableA[this.state[3]][(frameSet << 2) + this.state[15]]);
                break;
            case 1:
                super.setAnimId(frameTableB[this.state[3]][(frameSet << 2) + this.state[15]]);
                break;
        }
    }

    /**
     * A true result from super.update ends the tick; otherwise codes 9 and 10 run here and report
     * true.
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
     * Example: counter 10 makes ten calls return early, and the eleventh tests range. While
     * statusActive[2] is set the actor stays idle.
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

    public void stateStart() {
        if (!moveByDistance(this.state[15])) {
            setDirection(getDirectionIndex());
            this.counter = 10;
            setState((short) 0);
        }
        // This runs even after a blocked move, so a player in range still gives state 9; otherwise
        // each loop end picks a random facing and a 10-tick pause.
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
        // Turns to face the player on entry and at each loop end while invulnTimer is 0, then rearms
        // it from stats[32].
        if ((this.stateTime == 1 || isFrameZero()) && this.invulnTimer == 0) {
            setDirection(directionTo(Game.player));
            this.invulnTimer = (byte) this.stats[32];
        }
        boolean moved = moveByDistance(this.state[15]);
        if (!inAttackRange() || !moved) {
            this.counter = 15;
            setState((short) 0);
        }
        // This is tested after the drop to state 0. chatTimer is reloaded by stateSpecial, so this
        // waits on that value being 0.
        if (inSkillRange() && this.chatTimer == 0) {
            this.dir = 0;
            setState((short) 5);
        }
    }

    /**
     * The frame count is added to animFrame[1] only until a hit is stored in stateChanged. Frame
     * events check hits, and the loop end reloads chatTimer from stats[29] and returns to state 0.
     */
    public void stateSpecial() {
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
        if (isFrameZero()) {
            this.chatTimer = (short) this.stats[29];
            setState((short) 0);
        }
    }

    public void stay() {
    }

    public void stateStand() {
        this.stateTime++;
        if (this.stateTime == 1) {
            addDamageText(-1, "防御");
        }
        // move with the speed taken from the current animation frame, then restore it
        short saved = (short) this.stats[2];
        this.stats[2] = (short) Game.sprites[this.state[6]].getNibble2(this.state[7], this.animFrame[0]);
        moveByDistance(getDirectionIndex());
        this.stats[2] = saved;
        // Example: stats[31] 25 follows about one stand in four with state 5.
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
        // attackType 2 can also end early on the last frame once its timer passes 20, with a
        // 1-in-100 roll per tick.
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
        // stateTime > 1 keeps the entry tick from ending the stun, and attackType is reset for the
        // next one.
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
            // Three independent rolls share the percent in state[35], and kind 2 needs an id above
            // 0. Example: x 37 with 16-pixel tiles snaps to 33.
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
     * Every party member is tested with no early exit, so each overlapping one gets its own
     * tryAttack call.
     */
    public boolean checkHits() {
        boolean hit = false;
        for (int i = 0; i < Game.party.length; i++) {
            if (GameUtils.rectsIntersect(getFrameRect(), Game.party[i].getFrameRectNoShift()) && Game.party[i].tryAttack(this))
                hit = true;
        }
        return hit == true;
    }

    public boolean tryAttack(Actor underAttack) {
        // States 7 and 2, and state 6 while damageTimer runs, refuse every hit before any counter
        // roll.
        if (this.state[3] == 7 || this.state[3] == 2 || (this.state[3] == 6 && this.damageTimer > 0))
            return false;
        // counter chance depends on which side the player attacks from
        int chance = 0;
        // Example: stats[30] 10 gives 10 when the player is on the facing side, 3 when it matches
        // getDirectionIndex and 6 otherwise, by integer division.
        if (directionTo(Game.player) == this.state[15]) {
            chance = this.stats[30];
        } else if (getDirectionIndex() == directionTo(Game.player)) {
            chance = this.stats[30] / 3;
        } else {
            chance = this.stats[30] / 3 * 2;
        }
        // A counter turns to the attacker, enters state 7 and refuses the hit.
        if (GameUtils.randomPercent(chance) && !this.statusActive[2]) {
            setDirection(directionTo(underAttack));
            setState((short) 7);
            return false;
        }
        return super.tryAttack(underAttack);
    }

    public void paint(Graphics graphics, int cameraX, int cameraY) {
        super.paint(graphics, cameraX, cameraY);
    }
}
