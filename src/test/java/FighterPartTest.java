/*
 * Checks the rules of FighterPart on its own, with six parts at a plain 20 by 16 size: the order
 * in which parts light up, the damage that moves a part's frame on, and how the pace changes
 * between rounds. At the first pace a cycle is 6 × 30 = 180 frames.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules of the parts of the head that is hit.
 */
public class FighterPartTest {
    private static FighterPart[] head() {
        FighterPart[] parts = new FighterPart[6];
        for (int turn = 0; turn < parts.length; ++turn) {
            parts[turn] = new FighterPart(0, 0, turn, parts.length, 20, 16);
        }
        return parts;
    }

    /** The frame, from now, at which the part next lights up, and for how many frames it stays lit. */
    private static int[] nextLit(FighterPart part) {
        // nextLit moves the part on as it counts, so a second call would go on from where the
        // first stopped, and the tests call reset before counting again from frame 0.
        int start = 0;
        for (; !part.isActive(); ++start) {
            part.advanceFrame();
        }
        int lit = 0;
        for (; part.isActive(); ++lit) {
            part.advanceFrame();
        }
        return new int[] {start, lit};
    }

    @Test
    public void partsLightUpAndGoDarkInTurnAndOnlyALitPartCanBeHit() {
        FighterPart[] parts = head();
        for (int frame = 0; frame < 2 * 6 * 30; ++frame) {
            for (int turn = 0; turn < parts.length; ++turn) {
                boolean lit = parts[turn].isActive();
                // With 30 frames lit and 30 frames a step, part t is lit on frames 30t to 30t + 29
                // of each 180. For example, frame 95 gives 95 / 30 = 3, so only part 3 is lit.
                assertEquals("frame " + frame + " part " + turn, frame / 30 % 6 == turn, lit);
                assertEquals(lit, parts[turn].canHit());
                parts[turn].advanceFrame();
            }
        }
    }

    @Test
    public void damageMovesTheFrameOnButNeverPastTheLast() {
        FighterPart part = head()[0];
        part.applyDamage(4);
        assertEquals(5, part.getSpriteCount());
        part.applyDamage(4);
        // 5 + 4 would be frame 9, which is held at 6, while the damage keeps the full 8.
        assertEquals(6, part.getSpriteCount());
        assertEquals(8, part.getDamage());
    }

    @Test
    public void laterRoundsAreFasterAndANewGameGoesBackToTheFirstPace() {
        FighterPart part = head()[1];
        assertEquals(30, nextLit(part)[0]);
        part.reset(false);
        part.updateTimer();
        assertEquals("lit for less time", 27, nextLit(part)[1]);
        part.reset(false);
        part.advanceStep();
        // reset(false) keeps the 27 lit frames from before, and 27 frames a step make part 1 light
        // up at frame 27.
        assertEquals("its turn comes sooner", 27, nextLit(part)[0]);

        part.applyDamage(2);
        part.reset(false);
        assertEquals(0, part.getDamage());
        assertEquals(1, part.getSpriteCount());
        assertEquals("a new round keeps the pace", 27, nextLit(part)[1]);
        part.reset(true);
        int[] first = nextLit(part);
        assertEquals(30, first[0]);
        assertEquals(30, first[1]);
    }

    @Test
    public void thePaceNeverDropsBelowOneFlashCycle() {
        FighterPart part = head()[1];
        // 40 rounds take 120 frames off each value, far past the floors, so part 1 then lights up
        // at frame 12 and stays lit for 9 frames.
        for (int round = 0; round < 40; ++round) {
            part.updateTimer();
            part.advanceStep();
        }
        part.reset(false);
        int[] lit = nextLit(part);
        assertEquals(12, lit[0]);
        assertEquals(9, lit[1]);
    }
}
