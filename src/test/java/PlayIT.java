import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A round played with the second weapon: swings at the lit part score, a full bar lets the right
 * soft key knock the head out, and the next round is faster. The tests play on from one another,
 * in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayIT {
    /** The key that moves the cursor from part row to part column, by the grid of the engine's cursor moves. */
    private static final String[] AIM = {"-RDDLR", "L-DDLR", "UU-DLR", "UUU-LR", "UURD-R", "UULDL-"};

    private static Phone phone;

    @BeforeClass
    public static void startARound() throws Exception {
        phone = Phone.startAtMenu();
        // FIRE leads to state 14, where RIGHT picks the second weapon and FIRE starts the round in
        // state 0.
        phone.action(Canvas.FIRE);
        phone.waitForState(14, 2000);
        phone.action(Canvas.RIGHT);
        phone.action(Canvas.FIRE);
        phone.waitForState(0, 2000);
    }

    private static boolean lit(int part) {
        return (Boolean) Phone.call(phone.part(part), "isActive");
    }

    private static int barValue() {
        return (Integer) Phone.call(phone.fighter(), "getBarValue");
    }

    private static int litFrames() {
        return (Integer) Phone.get(phone.part(0), "litFrames");
    }

    private static void fireWhenReady() {
        Phone.waitFor("the weapon", () -> (Boolean) Phone.get(phone.engine, "readyForInput"), 3000);
        phone.action(Canvas.FIRE);
    }

    @Test
    public void a_aSwingAtTheLitPartScoresTheWeaponsDamageOnceAndAtADarkPartNothing() {
        // The round opens with part 0, under the cursor, lit.
        assertTrue(lit(0));
        phone.action(Canvas.FIRE);
        // A press while the swing is still drawn lands nothing more.
        phone.action(Canvas.FIRE);
        // 4 is the second weapon's damage, counted once despite two presses.
        assertEquals(4, phone.intField("score"));
        assertEquals(4, barValue());
        // Frame 1 moved on by 4 is frame 5.
        assertEquals(5, Phone.call(phone.part(0), "getSpriteCount"));

        phone.action(Canvas.DOWN);
        assertEquals(2, phone.intField("partIndex"));
        // Part 2's turn is the last of the six, so it is dark this early in the round.
        assertFalse(lit(2));
        fireWhenReady();
        assertEquals(4, phone.intField("score"));
        assertEquals(4, barValue());
    }

    @Test
    public void b_hitsFillTheBarAndTheRightSoftKeyKnocksTheHeadOutIntoAFasterRound() {
        long end = System.currentTimeMillis() + 60000;
        while (!(Boolean) Phone.get(phone.engine, "barFull")) {
            assertTrue("the bar fills within the round", System.currentTimeMillis() < end);
            int target = -1;
            for (int i = 0; i < 6; ++i) {
                // Where more than one part is lit, the highest index wins.
                target = lit(i) ? i : target;
            }
            if (target < 0) {
                Phone.sleep(50);
                continue;
            }
            for (int part; (part = phone.intField("partIndex")) != target;) {
                // The letter's place in "ULDR" picks its game action.
                phone.action(new int[] {Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.RIGHT}["ULDR".indexOf(AIM[part].charAt(target))]);
            }
            fireWhenReady();
        }
        int score = phone.intField("score");
        assertEquals(20, barValue());
        // Only hits have scored so far, so the score equals the bar.
        assertEquals(score, barValue());

        phone.press(Phone.SOFT_RIGHT);
        // The knock-out goes through state 15 and state 12 and back to state 0 for the next round.
        phone.waitForState(15, 2000);
        phone.waitForState(12, 10000);
        phone.waitForState(0, 10000);
        assertEquals(1, phone.intField("roundNum"));
        assertEquals("the time left is the bonus", score + phone.intField("bonus_time"), phone.intField("score"));
        assertEquals(0, barValue());
        // updateTimer has run for the new round.
        assertTrue("parts stay lit for less time", litFrames() < 30);
    }

    @Test
    public void c_aNewGameStartsAgainAtTheFirstPace() {
        phone.press(Phone.SOFT_RIGHT);
        // The right soft key opens the pause menu, state 2. From there UP and FIRE go to the main
        // menu.
        phone.waitForState(2, 2000);
        phone.action(Canvas.UP);
        phone.action(Canvas.FIRE);
        phone.waitForState(5, 2000);
        Phone.sleep(300);
        phone.action(Canvas.FIRE);
        phone.waitForState(14, 2000);
        assertEquals(0, phone.intField("roundNum"));
        assertEquals(30, litFrames());
    }
}
