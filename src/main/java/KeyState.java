/**
 * Tracks key state for a frame loop. keyEvent, which is synchronized, folds each code into the
 * current mask and queues a snapshot in a six-slot ring. update takes one snapshot per call, or
 * current when the ring is empty, and derives this frame's pressed and released edges and a double
 * tap. isHeld, anyPressed and wasPressed then report those edges.
 */
public class KeyState {
    /** 当前按下的按键集合 */
    private static int keys;

    /** 本帧新按下的按键 */
    private static int pressed;

    /** 本帧释放的按键 */
    private static int released;

    /** 本帧需要触发的双击掩码 */
    private static int doubleTap;

    /** 上一次单次按键掩码 */
    private static int lastPress;

    /** 两次按键之间的帧数，用于判定双击 */
    private static int holdFrames;

    /** 缓冲区为空时使用的当前按键掩码 */
    public static int current;

    /** 按键采样环形缓冲区 */
    private static int[] history = new int[6];

    /**
     * This is the next slot keyEvent fills. The ring counts as full when advancing this would
     * reach readIndex, so at most five snapshots wait.
     */
    private static int writeIndex;

    /**
     * This is the next slot update consumes; when it equals writeIndex the ring is empty.
     */
    private static int readIndex;

    /** 重置全部按键状态 */
    public static void reset() {
        keys = 0;
        pressed = 0;
        released = 0;
        doubleTap = 0;
        lastPress = 0;
        holdFrames = 0;
        current = 0;
        int idx = 0;
        while (idx < history.length) {
            history[idx] = 0;
            idx++;
        }
        writeIndex = 0;
        readIndex = 0;
    }

    /** 取出下一个缓冲样本，缓冲区为空时返回 current */
    private static int nextSample() {
        if (writeIndex == readIndex) {
            return current;
        } else {
            int sample = history[readIndex];
            readIndex = (readIndex + 1) % history.length;
            return sample;
        }
    }

    /** 取样并更新按下、释放与双击状态 */
    public static void update() {
        int sample = nextSample();
        // Example: keys 1 and sample 3 give pressed 2 and released 0.
        pressed = ~keys & sample;
        released = keys & ~sample;
        keys = sample;

        holdFrames++;

        if (pressed != 0) {
            // A repeat of the same mask within five frames is a double tap, and lastPress is
            // cleared so a third press starts a new pair. Example: presses on frames 10 and 14
            // give holdFrames 4.
            if (lastPress != 0 && holdFrames < 6 && lastPress == pressed) {
                doubleTap = pressed;
                lastPress = 0;
            } else {
                holdFrames = 0;
                doubleTap = 0;
                lastPress = pressed;
            }
        } else if (doubleTap != 0) {
            doubleTap = 0;
        }
    }

    /**
     * 按键按下或释放 (Game 的键码): 更新 current, 并把样本排入缓冲区, 两帧之间的轻按也不会丢失。
     * 缓冲区满时只更新 current。
     */
    public static synchronized void keyEvent(int code, boolean down) {
        int mask = toKeyMask(code);
        current = down ? current | mask : current & ~mask;
        int next = (writeIndex + 1) % history.length;
        if (next != readIndex) {
            history[writeIndex] = current;
            writeIndex = next;
        }
    }

    /** 判断按键是否持续按住 */
    public static boolean isHeld(int mask) {
        return (keys & mask) != 0;
    }

    /** 当前帧是否有任意按键按下 */
    public static boolean anyPressed() {
        return pressed != 0;
    }

    /** 判断指定按键是否在本帧被按下 */
    public static boolean wasPressed(int mask) {
        // wasPressed(0) is true on frames with no new press.
        if (mask == 0 && pressed == 0) {
            return true;
        }
        return (pressed & mask) != 0;
    }

    /** 根据键码返回内部按键掩码 */
    public static int toKeyMask(int code) {
        // Codes 48 to 57 are the MIDP digit key codes, and 35 and 42 are # and *. Several small
        // codes share a mask with a digit, and unknown codes give 0.
        switch (code) {
            case -1:
                return 32768;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 50:
            case 1:
                return 1;
            case 51:
                return 64;
            case 52:
            case 3:
                return 4;
            case 53:
            case 5:
                return 16384;
            case 54:
            case 4:
                return 8;
            case 55:
                return 256;
            case 56:
            case 2:
                return 2;
            case 57:
                return 512;
            default:
                return 0;
        }
    }
}
