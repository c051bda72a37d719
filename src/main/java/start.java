import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet entry point; startApp can be called again after a pause, so the started flag keeps
 * setup to a single run.
 */
public class start extends MIDlet implements CommandListener {

    Display d = Display.getDisplay(this);
    boolean started = false;
    GameCanvas v;
    Form errorForm = new Form("Chyba");
    Command cmdBack = new Command("Späť", Command.BACK, 1);

    protected final void startApp() throws MIDletStateChangeException {

        if (!started) {

            started = true;
            this.errorForm.addCommand(this.cmdBack);

            boolean useAlpha = false;
            // Alpha blending is used only when the display offers more than 4 alpha levels; with
            // fewer, images are drawn without it.
            if (d.numAlphaLevels() > 4) {
                useAlpha = true;
            }

            v = new GameCanvas(this, useAlpha);
            this.d.setCurrent(v);

        }
    }

    final void showScreen(Displayable screen) {
        this.d.setCurrent(screen);
        // Each screen shown here sends its commands back to this MIDlet, where Back exits the
        // application.
        screen.setCommandListener(this);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(this.cmdBack))
        {
            this.v.exitApp();
        }
    }
}
