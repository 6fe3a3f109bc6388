import javax.microedition.lcdui.Image;

/**
 * The head that is hit in a round: six parts that light up in turn on the head image, and the
 * damage dealt to them this round, which fills the power bar.
 */
public class Fighter {
    /**
     * One row per part, in the order of the cursor grid: 0 top left, 1 top right, 2 centre below
     * them, 3 lowest, 4 left, 5 right. Each row holds where the part's frame sits, x and y from the
     * head image's top left, and the part's turn to light up.
     */
    private static final int[][] PART_TABLE = {
        {22, 30, 0},
        {54, 30, 3},
        {40, 54, 5},
        {32, 88, 2},
        {0, 50, 4},
        {86, 50, 1},
    };

    /**
     * The damage that fills the power bar: 20 hits with the lightest weapon, 5 with the heaviest.
     */
    private static final int FULL_DAMAGE = 20;

    /**
     * Each part has one row of PART_TABLE, and engine.spriteFrames[0] must hold a sprite for each
     * row.
     */
    public FighterPart[] parts;
    private GameEngine engine;

    public Fighter(GameEngine engine, GameCanvas canvas) {
        this.engine = engine;
        parts = new FighterPart[PART_TABLE.length];
        for (int i = 0; i < parts.length; ++i) {
            // Each sprite image holds six frames stacked, from whole to most battered.
            Image sprite = engine.spriteFrames[0][i];
            // Every part is given the same part count, so one cycle gives each part one turn; a
            // frame's height is a sixth of its sprite's height.
            parts[i] = new FighterPart(PART_TABLE[i][0], PART_TABLE[i][1], PART_TABLE[i][2], parts.length,
                    canvas.getImageWidth(sprite), canvas.getImageHeight(sprite) / 6);
        }
    }

    /**
     * @return The damage dealt to the head this round.
     */
    public int getBarValue() {
        int value = 0;
        for (int i = 0; i < parts.length; ++i) {
            // A part's damage has no cap, so this sum can go past FULL_DAMAGE.
            value += parts[i].getDamage();
        }
        return value;
    }

    /**
     * The engine's bar formula counts the bar as full at about half of this value.
     * @return Twice the damage that fills the bar.
     */
    public int getMaxHeight() {
        return FULL_DAMAGE * 2;
    }

    /**
     * @return The most battered frame, shown on every part in the knock-out flash.
     */
    public int getSpriteCount() {
        return 6;
    }

    /**
     * Clears the round's damage and lit state. A new game, which sets the round number to 0
     * first, also starts again at the first round's pace.
     */
    public void reset() {
        for (int i = 0; i < parts.length; ++i) {
            // In any later round the pace set by earlier rounds is kept.
            parts[i].reset(engine.roundNum == 0);
        }
    }
}
