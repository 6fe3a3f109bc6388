/**
 * One part of the head that is hit. As frames run, the parts light up and go dark again in turn;
 * a swing lands only on a lit part, and its damage moves the part's frame on toward the most
 * battered.
 */
public class FighterPart {
    /**
     * Frames a part stays lit, and frames from one part lighting up to the next, in the first
     * round. At 12 frames a second both are 2.5 seconds.
     */
    private static final int FIRST_LIT_FRAMES = 30;
    private static final int FIRST_STEP_FRAMES = 30;
    /**
     * Later rounds never go below one flash cycle of the engine (9 frames) lit, nor below 12
     * frames from one part to the next.
     */
    private static final int MIN_LIT_FRAMES = 9;
    private static final int MIN_STEP_FRAMES = 12;

    /**
     * The engine's own flash counter.
     */
    public int tickCounter;

    private int offsetX;
    private int offsetY;
    private int turn;
    private int partCount;
    private int width;
    private int frameHeight;
    private int litFrames;
    private int stepFrames;
    private int frame;
    private int damage;
    private int spriteCount;

    /**
     * @param offsetX Where the frame sits, from the head image's left.
     * @param offsetY Where the frame sits, from the head image's top.
     * @param turn The part's turn to light up, from 0.
     * @param partCount The number of parts that take turns.
     * @param width The width of the part's sprite.
     * @param frameHeight The height of one of its six frames.
     */
    public FighterPart(int offsetX, int offsetY, int turn, int partCount, int width, int frameHeight) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.turn = turn;
        this.partCount = partCount;
        this.width = width;
        this.frameHeight = frameHeight;
        // A new part starts at the first round's pace.
        reset(true);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * @return Where the weapon lands: the middle of the part, from the head image's left.
     */
    public int getX() {
        return offsetX + width / 2;
    }

    public int getY() {
        return offsetY + frameHeight / 2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return frameHeight;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * @return The frame shown, 1 for the whole part to 6 for the most battered.
     */
    public int getSpriteCount() {
        return spriteCount;
    }

    public int getDamage() {
        return damage;
    }

    /**
     * A part is lit for litFrames from its turn in a cycle that gives every part one turn.
     * @return Whether the part is lit: the one to hit.
     */
    public boolean isActive() {
        int cycle = stepFrames * partCount;
        // Adding the cycle keeps the left side from going negative, because turn * stepFrames is
        // always less than the cycle. At the first pace the cycle is 30 * 6 = 180, and part 3 is
        // lit while (frame + 90) % 180 < 30, that is for frames 90 to 119.
        return (frame + cycle - turn * stepFrames) % cycle < litFrames;
    }

    /**
     * @return Whether a swing at the part lands: only while it is lit.
     */
    public boolean canHit() {
        return isActive();
    }

    /**
     * Moves the part on by one drawn frame.
     */
    public void advanceFrame() {
        // The wrap keeps frame below one cycle, so the sum in isActive stays small.
        frame = (frame + 1) % (stepFrames * partCount);
    }

    /**
     * Adds a landed swing's damage and moves the frame on by as much, never past the last.
     */
    public void applyDamage(int amount) {
        damage += amount;
        // Starting from frame 1, a damage of 4 gives frame 5, and another 4 gives frame 6, not 9.
        // The damage itself reaches 8.
        spriteCount = Math.min(6, spriteCount + amount);
    }

    /**
     * Every new round: the part stays lit for less time.
     */
    public void updateTimer() {
        // 30, 27, and so on, reaching 9 after seven rounds and then staying there.
        litFrames = Math.max(MIN_LIT_FRAMES, litFrames - 3);
    }

    /**
     * Every second round: the parts take their turns sooner after each other.
     */
    public void advanceStep() {
        // 30, 27, and so on, reaching 12 after six calls.
        stepFrames = Math.max(MIN_STEP_FRAMES, stepFrames - 3);
    }

    /**
     * Clears the round's damage and lit state.
     * @param firstPace Whether to go back to the first round's pace, as a new game does.
     */
    public void reset(boolean firstPace) {
        damage = 0;
        spriteCount = 1;
        frame = 0;
        // The engine's flash counter starts again with the round.
        tickCounter = 0;
        // Without the first pace, the cuts made by updateTimer and advanceStep carry into the new
        // round.
        if (firstPace) {
            litFrames = FIRST_LIT_FRAMES;
            stepFrames = FIRST_STEP_FRAMES;
        }
    }
}
