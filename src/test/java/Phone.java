import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator with no window, as the program joins it (Entry, GameCanvas,
 * GameEngine), and plays it with the phone's keys. One phone a JVM: the emulator is static.
 */
final class Phone {
    static final int SOFT_RIGHT = -7;

    final Object midlet;
    final Canvas canvas;
    Object engine;

    private Phone(Object midlet) {
        this.midlet = midlet;
        canvas = (Canvas) get(midlet, "gameCanvas");
    }

    /**
     * Starts the suite of a JAD with the Nokia UI stand-ins, as the README's start command does;
     * with no window, the emulator starts the suite's one MIDlet at once.
     */
    static Phone start(String jad) throws Exception {
        // The class path of the Nokia UI jar is handed to the emulator along with the JAD.
        Headless.main(new String[] {"--appclasspath", "target/headgame-stubs.jar", jad});
        final Object[] midlet = new Object[1];
        // An array holds the MIDlet, because the lambda cannot assign a local variable.
        waitFor("Entry started", () -> (midlet[0] = MIDletBridge.getCurrentMIDlet()) != null
                && midlet[0].getClass().getName().equals("Entry"), 10000);
        return new Phone(midlet[0]);
    }

    /** Starts the built game, and waits for its engine. */
    static Phone startGame() throws Exception {
        Phone phone = start("target/headgame.jad");
        // The engine exists only some time after the MIDlet starts, so it is read once it is
        // there.
        waitFor("the engine", () -> phone.engineOrNull() != null, 10000);
        phone.engine = phone.engineOrNull();
        return phone;
    }

    /** Starts the built game, and waits for its main menu to take keys. */
    static Phone startAtMenu() throws Exception {
        Phone phone = startGame();
        phone.waitForState(5, 20000);
        // The menu needs a moment after state 5 before it takes keys.
        sleep(300);
        return phone;
    }

    Object engineOrNull() {
        return get(canvas, "engine");
    }

    int state() {
        // gameState is held as a short.
        return ((Short) get(engine, "gameState")).intValue();
    }

    int intField(String name) {
        return ((Number) get(engine, name)).intValue();
    }

    void waitForState(int state, long ms) {
        // The message is built once, so "now" is the state when the wait began.
        waitFor("game state " + state + " (now " + state() + ")", () -> state() == state, ms);
    }

    /** Presses and releases a key through the emulator's display, as the phone's keypad does. */
    void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // The pause lets the game thread handle the key before the next press.
        sleep(300);
    }

    /** Presses the key of a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE. */
    void action(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    /** Shows another screen over the game, as an incoming call does, or the game again. */
    void hide(boolean hidden) {
        // display is a static field of the MIDlet's class.
        Display display = (Display) get(midlet.getClass(), "display");
        display.setCurrent(hidden ? (javax.microedition.lcdui.Displayable) new Form("call") : canvas);
        sleep(250);
    }

    /** The fighter of the round, characters[0]. */
    Object fighter() {
        return ((Object[]) get(engine, "characters"))[0];
    }

    Object part(int index) {
        return ((Object[]) get(fighter(), "parts"))[index];
    }

    static Object call(Object target, String method) {
        try {
            // getMethod finds only public methods, and here only ones with no arguments.
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (Exception e) {
            throw new IllegalStateException(method, e);
        }
    }

    /** Reads a field, private ones too; target is an object, or a class for a static field. */
    static Object get(Object target, String name) {
        // For a Class target the field is static, so it is read with null.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField sees only the fields a class declares itself, so superclasses are
        // searched in turn.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(name, e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the time is checked, so a condition that already
            // holds passes even with ms 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
