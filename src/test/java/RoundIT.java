/*
 * Starts one phone at the main menu and shares it across the four tests, which run in name order
 * and each go on from where the last one stopped. The tests cover the menu cursor, the start of a
 * round, the falling time left, pausing when another screen hides the game, and game over once the
 * time has run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The keys reach the menus, and a round's time runs, holds while the game is hidden, and ends in
 * game over. The tests play on from one another, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundIT {
    private static Phone phone;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        phone = Phone.startAtMenu();
    }

    @Test
    public void a_keysMoveTheMenuCursorAndConfirmTakesTheChoice() {
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        assertEquals(2, phone.intField("menuCursor"));
        phone.action(Canvas.FIRE);
        // The third menu entry leads to state 7, and FIRE there returns to the menu with its
        // cursor back at 0.
        phone.waitForState(7, 2000);
        phone.action(Canvas.FIRE);
        phone.waitForState(5, 2000);
        assertEquals(0, phone.intField("menuCursor"));
    }

    @Test
    public void b_theRoundsTimeFallsAsFramesRun() {
        phone.action(Canvas.FIRE);
        phone.waitForState(14, 2000);
        phone.action(Canvas.FIRE);
        phone.waitForState(0, 2000);
        // The first timeLeft is read half a second after the round starts.
        Phone.sleep(500);
        int start = phone.intField("timeLeft");
        // Over the 2.5 seconds waited, timeLeft is expected to fall by at least 2.
        Phone.sleep(2500);
        assertTrue(phone.intField("timeLeft") <= start - 2);
    }

    @Test
    public void c_hidingTheGamePausesTheRoundAndResumeGoesOnFromTheTimeLeft() {
        int before = phone.intField("timeLeft");
        phone.hide(true);
        // Hiding the game brings up state 2, whose cursor at 0 is Resume.
        phone.waitForState(2, 2000);
        Phone.sleep(3000);
        phone.hide(false);
        assertEquals("Resume", 0, phone.intField("menuCursor"));
        phone.action(Canvas.FIRE);
        phone.waitForState(0, 2000);
        Phone.sleep(200);
        int after = phone.intField("timeLeft");
        // One unit of slack covers the time that passes between reading before and hiding the
        // game.
        assertTrue("the time hidden is not counted: " + before + " then " + after, after >= before - 1);
        Phone.sleep(2000);
        assertTrue("the time runs again", phone.intField("timeLeft") < after);
    }

    @Test
    public void d_theRoundEndsInGameOver() {
        // The round is left to run with no input, for up to 95 seconds, until game over in state
        // 1.
        phone.waitForState(1, 95000);
    }
}
