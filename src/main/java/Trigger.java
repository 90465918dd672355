/**
 * Actor whose update returns false for kind 0 while updateAnim reports true, and otherwise true. A
 * kind 1 instance takes over Game.activeTrigger when forced or when the player's position falls in
 * its frame rectangle, setting the target and step fields on Game and resetting the keys.
 */
public class Trigger extends Actor {
    public int kind;

    public boolean forced = false;

    @Override
    public void initAnim() {
        this.stats = new int[23];
    }

    @Override
    public void onStateChanged() {
    }

    public Trigger(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean update() {
        if (this.kind == 0 && updateAnim()) {
            return false;
        }
        if (this.kind == 1 && Game.activeTrigger != this) {
            Actor player = Game.player;
            short[] bounds = getFrameRectNoShift();
            // activate when forced or when the player stands inside the bounds
            if (this.forced || GameUtils.pointInRect(player.state[8], player.state[9], bounds[0], bounds[1], bounds[2], bounds[3])) {
                // Taking over from another trigger sets that trigger's clipIndex to -1 and adds
                // flag 256 to this one.
                if (Game.activeTrigger != null && Game.activeTrigger != this) {
                    Game.activeTrigger.clipIndex = -1;
                    addFlag(256);
                }
                Game.triggerTarget = Game.resolveTarget(this.state[1]);
                Game.triggerTargetId = this.state[1];
                Game.activeTrigger = this;
                Game.triggerStep = -1;
                // Only party member 0 is checked; if it has flag 8 it is put back in state 0, and
                // KeyState.reset then drops the keys held at activation.
                int i = 0;
                while (i < 1) {
                    if (Game.party[i].hasFlag(8)) {
                        Game.party[i].setState((short) 0);
                    }
                    i++;
                }
                KeyState.reset();
            }
        }
        return true;
    }
}
