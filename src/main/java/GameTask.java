/*
 * Timer callback that acts according to the canvas's state field: state 0 loads the assets, 1
 * redraws the main menu, 40 counts down the turn, and 66 redraws the board with the result panel
 * centred over it. Any other state does nothing.
 */
import java.util.TimerTask;

final class GameTask
extends TimerTask {
    private final GameCanvas owner;

    GameTask(GameCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        if (this.owner.state == 0) {
            this.owner.loadAssets();
            return;
        }
        if (this.owner.state == 1) {
            this.owner.drawMainMenu();
            return;
        }
        if (this.owner.state == 40) {
            // Starting from the 10 set by beginTurn, each one-second tick sends 9 down to 0. The
            // eleventh tick reaches -1 and ends the turn.
            this.owner.countdown--;
            if (this.owner.countdown >= 0) {
                this.owner.playSound(0, false);
                this.owner.sendCountdown();
                return;
            }
            this.owner.endTurn();
            return;
        }
        if (this.owner.state == 66) {
            this.owner.render();
            this.owner.backBufferGraphics.drawImage(this.owner.panelImage, this.owner.getWidth() / 2 - this.owner.panelImage.getWidth() / 2, this.owner.getHeight() / 2 - this.owner.panelImage.getHeight() / 2, this.owner.anchor);
            this.owner.repaint();
        }
    }
}
