/*
 * Creates the game canvas once, choosing alpha drawing when the display offers more than 4 alpha
 * levels, and shows it. Other screens are shown through showScreen so that their commands reach
 * commandAction, where the back command exits through the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class start extends MIDlet implements CommandListener {

    Display display = Display.getDisplay(this);
    boolean started = false;
    GameCanvas canvas;
    Form errorForm = new Form("Chyba");
    Command cmdBack = new Command("Späť", Command.BACK, 1);

    protected final void startApp() throws MIDletStateChangeException {

        // startApp can run again after a pause; the flag keeps the canvas from being rebuilt and
        // the back command from being added to the form twice.
        if (!started) {

            started = true;
            this.errorForm.addCommand(this.cmdBack);

            boolean useAlpha = false;
            if (display.numAlphaLevels() > 4) {
                useAlpha = true;
            }

            canvas = new GameCanvas(this, useAlpha);
            this.display.setCurrent(canvas);

        }
    }

    final void showScreen(Displayable screen) {
        this.display.setCurrent(screen);
        screen.setCommandListener(this);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void commandAction(Command c, Displayable displayable) {
        if (c.equals(this.cmdBack))
        {
            this.canvas.exitApp();
        }
    }
}
