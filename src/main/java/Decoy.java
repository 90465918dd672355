/**
 * Actor that allocates 23 stats and ignores state changes.
 */
public class Decoy extends Actor {
    @Override
    public void initAnim() {
        this.stats = new int[23];
    }

    @Override
    public void onStateChanged() {
    }
}
