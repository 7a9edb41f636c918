/*
 * The first startApp builds the StageScreen, shows it and starts its frame loop on a new thread;
 * the null check stops a resume from starting a second one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private StageScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new StageScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
