import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The Entry class is an MIDlet that serves as the entry point for a game application on a mobile device. 
 * It contains references to a GameCanvas, MIDlet, and Display. 
 * The startApp() method sets up the game by obtaining the MIDlet and Display objects, 
 * creating a new GameCanvas instance, setting the MIDlet and Display on the GameCanvas, 
 * and setting the GameCanvas as the current display on the Display.
 */
public class Entry extends MIDlet {
    private GameCanvas gameCanvas;
    /**
     * Static so other classes can reach the display and MIDlet without holding an Entry.
     */
    public static Display display;
    public static MIDlet midlet;

    public void startApp() {
        // startApp runs again after every resume from pause; returning here keeps the one canvas
        // and its game thread instead of starting a second.
        if (gameCanvas != null)
        {
            return;
        }

        midlet = this;
        display = Display.getDisplay(this);

        gameCanvas = new GameCanvas();

        // The canvas thread waits in a loop until the MIDlet is set, so this call releases it to
        // open the record store.
        gameCanvas.setMidlet(midlet);
        gameCanvas.setDisplay(display);

        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
}
