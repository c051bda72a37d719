import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas
extends Canvas {
    start midlet;
    Random random;
    Graphics backBufferGraphics;
    Image backBuffer;
    GameTask timerTask;
    Timer timer;
    Image menuBackground;
    Image panelImage;
    Image panelBackground;
    int anchor = Graphics.TOP | Graphics.LEFT;
    BluetoothLink link;
    boolean useAlpha;
    boolean asServer;
    boolean soundOn = true;
    boolean vibrationOn = true;
    int menuSelected = 0;
    int listSelected = 0;
    int selectedOption;
    Player[] sounds = new Player[15];
    int countdown;
    int selCol;
    int savedCol;
    int selRow;
    int savedRow;
    boolean hasMark;
    int markCol;
    int markRow;
    int[] pendingMove = new int[2];
    int choice;
    boolean isOffer;
    ScaledGraphics painter;
    boolean animationDone;
    int hintIndex;
    boolean[] okReady;
    String[] menuItems = new String[]{"Vytvori\u0165 server", "Pripoji\u0165 sa na server", "Nastavenia", "About", "Koniec"};
    String[] settingItems = new String[]{"Zvuky", "Vibr\u00e1cie"};
    String[] peerNames;
    boolean[][] occupied;
    boolean[][] flagged;
    boolean[][] moved;
    int[][] pieceType;
    int loadProgress = 0;
    int scrollOffset = 0;
    int selectColor = 0xFF0000;
    int markColor = 0xFF19B1;
    int state = 0;
    Image[] numberImages;
    Image[] symbolImages;
    Image[][] tileImages;

    public GameCanvas(start midlet, boolean useAlpha) {
        this.useAlpha = useAlpha;
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        this.backBufferGraphics = this.backBuffer.getGraphics();
        this.painter = new ScaledGraphics(this.backBufferGraphics, this.getWidth(), this.getHeight(), 176, 220, this.useAlpha);
        Font font = this.painter.getFont();
        this.painter.setFont(Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize()));
        this.random = new Random();
        if (RecordStoreUtil.recordStoreExists("zvuk")) {
            this.soundOn = false;
        }
        if (RecordStoreUtil.recordStoreExists("vibra")) {
            this.vibrationOn = false;
        }
        this.numberImages = new Image[11];
        this.symbolImages = new Image[31];
        this.tileImages = new Image[2][8];
        try {
            this.menuBackground = this.painter.loadScaledImage("/menu");
        }
        catch (Exception exception) {
            midlet.errorForm.append("Chyba 'menu'\n");
            midlet.showScreen(midlet.errorForm);
        }
        this.startTimerAfter(33);
    }

    private Image loadImage(String name) {
        try {
            return this.painter.loadScaledImage(name);
        }
        catch (Exception exception) {
            this.midlet.errorForm.append(new StringBuffer().append("Obr\u00e1zok *").append(this.loadProgress).append(" '").append(name).append("'\n").toString());
            this.midlet.showScreen(this.midlet.errorForm);
            return null;
        }
    }

    private static String mapState(boolean value) {
        if (value) {
            return "Zapnut\u00e9";
        }
        return "Vypnut\u00e9";
    }

    private void drawSettings() {
        int top = this.getHeight() / 2 - this.panelImage.getHeight() / 2;
        this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
        this.backBufferGraphics.drawImage(this.panelImage, 0, top, this.anchor);
        int lineHeight = this.painter.getFont().getHeight();
        String soundLabel = mapState(this.soundOn);
        String vibrationLabel = mapState(this.vibrationOn);
        String[] labels = new String[]{soundLabel, vibrationLabel};
        for (int i = 0; i <= this.settingItems.length - 1; ++i) {
            if (this.selectedOption == i) {
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.painter.setColor(0xEEFFAE);
            } else {
                this.painter.setColor(0xCCFF00);
            }
            this.backBufferGraphics.drawString(new StringBuffer().append(this.settingItems[i]).append(" ").append(labels[i]).toString(), 25, top + i * lineHeight, this.anchor);
        }
        this.repaint();
    }

    final void loadAssets() {
        try {
            this.numberImages[0] = this.loadImage("/0");
            this.updateLoadingBar();
            this.numberImages[1] = this.loadImage("/1");
            this.updateLoadingBar();
            this.numberImages[2] = this.loadImage("/2");
            this.updateLoadingBar();
            this.numberImages[3] = this.loadImage("/3");
            this.updateLoadingBar();
            this.numberImages[4] = this.loadImage("/4");
            this.updateLoadingBar();
            this.numberImages[5] = this.loadImage("/5");
            this.updateLoadingBar();
            this.numberImages[6] = this.loadImage("/6");
            this.updateLoadingBar();
            this.numberImages[7] = this.loadImage("/7");
            this.updateLoadingBar();
            this.numberImages[8] = this.loadImage("/8");
            this.updateLoadingBar();
            this.numberImages[9] = this.loadImage("/9");
            this.updateLoadingBar();
            this.numberImages[10] = this.loadImage("/10");
            this.updateLoadingBar();
            this.symbolImages[0] = this.loadImage("/11");
            this.updateLoadingBar();
            this.symbolImages[1] = this.loadImage("/12");
            this.updateLoadingBar();
            this.symbolImages[2] = this.loadImage("/13");
            this.updateLoadingBar();
            this.symbolImages[3] = this.loadImage("/14");
            this.updateLoadingBar();
            this.symbolImages[4] = this.loadImage("/15");
            this.updateLoadingBar();
            this.symbolImages[5] = this.loadImage("/16");
            this.updateLoadingBar();
            this.symbolImages[6] = this.loadImage("/17");
            this.updateLoadingBar();
            this.symbolImages[7] = this.loadImage("/18");
            this.updateLoadingBar();
            this.symbolImages[8] = this.loadImage("/19");
            this.updateLoadingBar();
            this.symbolImages[9] = this.loadImage("/20");
            this.updateLoadingBar();
            this.symbolImages[10] = this.loadImage("/21");
            this.updateLoadingBar();
            this.symbolImages[11] = this.loadImage("/22");
            this.updateLoadingBar();
            this.symbolImages[12] = this.loadImage("/23");
            this.updateLoadingBar();
            this.symbolImages[13] = this.loadImage("/24");
            this.updateLoadingBar();
            this.symbolImages[14] = this.loadImage("/25");
            this.updateLoadingBar();
            this.symbolImages[15] = this.loadImage("/26");
            this.updateLoadingBar();
            this.symbolImages[16] = this.loadImage("/27");
            this.updateLoadingBar();
            this.symbolImages[17] = this.loadImage("/28");
            this.updateLoadingBar();
            this.symbolImages[18] = this.loadImage("/29");
            this.updateLoadingBar();
            this.symbolImages[19] = this.loadImage("/30");
            this.updateLoadingBar();
            this.symbolImages[20] = this.loadImage("/31");
            this.updateLoadingBar();
            this.symbolImages[21] = this.loadImage("/32");
            this.updateLoadingBar();
            this.symbolImages[22] = this.loadImage("/33");
            this.updateLoadingBar();
            this.symbolImages[23] = this.loadImage("/34");
            this.updateLoadingBar();
            this.symbolImages[24] = this.loadImage("/35");
            this.updateLoadingBar();
            this.symbolImages[25] = this.loadImage("/36");
            this.updateLoadingBar();
            this.symbolImages[26] = this.loadImage("/37");
            this.updateLoadingBar();
            this.symbolImages[27] = this.loadImage("/38");
            this.updateLoadingBar();
            this.symbolImages[28] = this.loadImage("/39");
            this.updateLoadingBar();
            this.symbolImages[29] = this.loadImage("/40");
            this.updateLoadingBar();
            this.symbolImages[30] = this.loadImage("/41");
            this.updateLoadingBar();
            this.tileImages[0][0] = this.loadImage("/b0");
            this.updateLoadingBar();
            this.tileImages[1][0] = this.loadImage("/r0");
            this.updateLoadingBar();
            this.tileImages[0][1] = this.loadImage("/b1");
            this.updateLoadingBar();
            this.tileImages[1][1] = this.loadImage("/r1");
            this.updateLoadingBar();
            this.tileImages[0][2] = this.loadImage("/b2");
            this.updateLoadingBar();
            this.tileImages[1][2] = this.loadImage("/r2");
            this.updateLoadingBar();
            this.tileImages[0][3] = this.loadImage("/b3");
            this.updateLoadingBar();
            this.tileImages[1][3] = this.loadImage("/r3");
            this.updateLoadingBar();
            this.tileImages[0][4] = this.loadImage("/b4");
            this.updateLoadingBar();
            this.tileImages[1][4] = this.loadImage("/r4");
            this.updateLoadingBar();
            this.tileImages[0][5] = this.loadImage("/b5");
            this.updateLoadingBar();
            this.tileImages[1][5] = this.loadImage("/r5");
            this.updateLoadingBar();
            this.tileImages[0][6] = this.loadImage("/b6");
            this.updateLoadingBar();
            this.tileImages[1][6] = this.loadImage("/r6");
            this.updateLoadingBar();
            this.tileImages[0][7] = this.loadImage("/b7");
            this.updateLoadingBar();
            this.tileImages[1][7] = this.loadImage("/r7");
            this.updateLoadingBar();
            this.symbolImages[26] = scaleImage(this.symbolImages[26], this.getWidth(), this.painter.getFont().getHeight(), this.useAlpha);
            this.panelBackground = this.symbolImages[27];
            this.symbolImages[27] = scaleImage(this.symbolImages[27], this.getWidth(), this.painter.getFont().getHeight() * this.menuItems.length, this.useAlpha);
            // the first sound is MIDI, all others are MPEG
            String format = "audio/midi";
            for (int i = 0; i <= this.sounds.length - 1; ++i) {
                try {
                    this.sounds[i] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/s").append(i).toString()), format);
                }
                catch (Exception exception) {
                    System.out.println(new StringBuffer().append("-->SOUND #").append(i).toString());
                    System.out.println(format);
                    System.out.println(new StringBuffer().append(exception).append("<--").toString());
                }
                format = "audio/mpeg";
            }
            this.state = 1;
            this.startTimerAfter(1);
            return;
        }
        catch (Exception exception) {
            this.midlet.errorForm.append(new StringBuffer().append("Chyba *").append(this.loadProgress).append(" - ").append(exception).append("\n").toString());
            this.midlet.showScreen(this.midlet.errorForm);
            return;
        }
    }

    final void drawMainMenu() {
        int top = this.getHeight() / 2 - this.symbolImages[27].getHeight() / 2;
        this.backBufferGraphics.drawImage(this.menuBackground, 0, 0, this.anchor);
        this.backBufferGraphics.drawImage(this.symbolImages[27], 0, top, this.anchor);
        int lineHeight = this.backBufferGraphics.getFont().getHeight();
        for (int i = 0; i <= this.menuItems.length - 1; ++i) {
            if (this.menuSelected == i) {
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.backBufferGraphics.setColor(0xEEFFAE);
            } else {
                this.backBufferGraphics.setColor(0xCCFF00);
            }
            this.backBufferGraphics.drawString(this.menuItems[i], 25, top + i * lineHeight, this.anchor);
        }
        this.repaint();
    }

    final void playSound(int index, boolean stopAll) {
        if (this.soundOn) {
            boolean canPlay = true;
            for (int i = 0; i <= this.sounds.length - 1; ++i) {
                if (stopAll) {
                    try {
                        this.sounds[i].stop();
                    }
                    catch (Exception exception) {}
                    continue;
                }
                try {
                    if (this.sounds[i].getState() != Player.STARTED) continue;
                    canPlay = false;
                    break;
                }
                catch (Exception exception) {}
            }
            if (canPlay) {
                try {
                    this.sounds[index].stop();
                    this.sounds[index].start();
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
        }
    }

    final void drawPeerList() {
        int top = this.getHeight() / 2 - this.panelImage.getHeight() / 2;
        this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
        this.backBufferGraphics.drawImage(this.panelImage, 0, top, this.anchor);
        int lineHeight = this.painter.getFont().getHeight();
        for (int i = 0; i <= this.peerNames.length - 1; ++i) {
            if (this.listSelected == i) {
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.backBufferGraphics.drawImage(this.symbolImages[26], 0, top + i * lineHeight + this.scrollOffset, this.anchor);
                this.painter.setColor(0xEEFFAE);
            } else {
                this.painter.setColor(0xCCFF00);
            }
            this.backBufferGraphics.drawString(this.peerNames[i], 25, top + i * lineHeight, this.anchor);
        }
        this.repaint();
    }

    private void createTimer() {
        this.timer = new Timer();
        this.timerTask = new GameTask(this);
    }

    private void startTimer(int delay, int period) {
        this.stopTimer();
        this.createTimer();
        this.timer.schedule(this.timerTask, delay, period);
    }

    private void startTimerAfter(int delay) {
        this.stopTimer();
        this.createTimer();
        this.timer.schedule(this.timerTask, delay);
    }

    final void stopTimer() {
        try {
            this.timer.cancel();
        }
        catch (Exception exception) {}
        try {
            this.timerTask.cancel();
        }
        catch (Exception exception) {}
        this.timer = null;
        this.timerTask = null;
    }

    private static int[] scaleRaster(int[] source, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int[] result = new int[dstWidth * dstHeight];
        for (int i = 0; i < dstHeight; ++i) {
            int srcY = i * srcHeight / dstHeight;
            for (int j = 0; j < dstWidth; ++j) {
                result[dstWidth * i + j] = source[srcWidth * srcY + j * srcWidth / dstWidth];
            }
        }
        return result;
    }

    final void showMessage(String text, int color) {
        int textWidth = this.painter.getFont().stringWidth(text);
        int textHeight = this.painter.getFont().getHeight();
        boolean wrapped = false;
        while (textWidth > this.getWidth()) {
            wrapped = true;
            textWidth -= this.getWidth();
            textHeight += this.painter.getFont().getHeight();
        }
        if (wrapped) {
            textWidth = this.getWidth();
            textHeight += this.painter.getFont().getHeight();
        }
        Image image = scaleImage(this.symbolImages[20], textWidth + 6, textHeight + 2, false);
        this.backBufferGraphics.drawImage(image, this.getWidth() / 2 - image.getWidth() / 2, this.getHeight() / 2 - image.getHeight() / 2, this.anchor);
        this.painter.setColor(color);
        if (!wrapped) {
            this.backBufferGraphics.drawString(text, this.getWidth() / 2 - textWidth / 2, this.getHeight() / 2 - textHeight / 2, this.anchor);
            return;
        }
        // long text is drawn character by character, wrapping at the screen edge
        int x = 5;
        int y = 0;
        for (int i = 0; i <= text.length() - 1; ++i) {
            String ch = new StringBuffer().append(text.charAt(i)).toString();
            this.backBufferGraphics.drawString(ch, x, this.getHeight() / 2 - image.getHeight() / 2 + y, this.anchor);
            if (x + this.painter.getFont().stringWidth(ch) * 2 < this.getWidth()) {
                x += this.painter.getFont().stringWidth(ch) + 1;
                continue;
            }
            x = 5;
            y += this.painter.getFont().getHeight();
        }
    }

    public final Image scaleImage(Image image, int width, int height, boolean alpha) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        pixels = GameCanvas.scaleRaster(pixels, image.getWidth(), image.getHeight(), width, height);
        return Image.createRGBImage(pixels, width, height, alpha);
    }

    private void beginTurn() {
        this.stopTimer();
        this.hasMark = false;
        this.hintIndex = this.asServer ? (this.state == 40 ? 5 : 0) : (this.state == 40 ? 0 : 5);
        if (this.state == 40) {
            this.selCol = this.savedCol;
            this.selRow = this.savedRow;
            this.sendMessage(new StringBuffer().append(")").append((char)this.selCol).append((char)this.selRow).toString());
        }
        this.countdown = 10;
        this.sendCountdown();
        this.startTimer(1000, 1000);
        this.render();
    }

    final void sendCountdown() {
        this.sendMessage(new StringBuffer().append("$").append((char)this.countdown).toString());
        this.render();
    }

    final void endTurn() {
        if (this.state == 40) {
            this.vibrate();
            this.state = 41;
            this.playSound(this.asServer ? 12 : 11, true);
            this.beginTurn();
            this.sendMessage("%");
            this.render();
        }
    }

    private static boolean toBoolean(int value) {
        if (value == 0) {
            return false;
        }
        return true;
    }

    private static boolean isCell(int col, int row) {
        return col >= 0 && col <= 5 && row >= 0 && row <= 5;
    }

    private static boolean isPieceType(int value) {
        return value >= -1 && value <= 4;
    }

    private void openChoiceMenu(boolean offer) {
        this.choice = 1;
        this.isOffer = offer;
        this.playSound(4, true);
        this.state = 81;
        this.pendingMove[0] = -1;
        this.pendingMove[1] = -1;
        this.drawChoiceMenu();
    }

    private static int mapChoice(int value) {
        if (value == 0) {
            return 0;
        }
        if (value == 1) {
            return 2;
        }
        return 1;
    }

    final void handleMessage(String message, boolean isReply) {
        if (message.equals("SP")) {
            this.randomizeBoard();
            if (!isReply) {
                this.sendMessage("SP");
                return;
            }
        } else if (message.equals("OK")) {
            this.okReady[1] = true;
            if (this.okReady[0]) {
                this.sendMessage("OK2");
                this.state = this.asServer ? 40 : 41;
                this.playSound(11, true);
                this.beginTurn();
                return;
            }
        } else {
            // the opponent's board is mirrored, so its coordinates are flipped with 5 - value
            if (message.startsWith(")")) {
                if (message.length() < 3 || !GameCanvas.isCell(5 - message.charAt(1), 5 - message.charAt(2))) {
                    return;
                }
                this.selCol = 5 - message.charAt(1);
                this.selRow = 5 - message.charAt(2);
            } else if (message.equals("%")) {
                this.vibrate();
                this.state = 40;
                this.playSound(this.asServer ? 11 : 12, true);
                this.beginTurn();
            } else {
                if (message.equals("*")) {
                    if (this.asServer) {
                        this.showResultFrame(false);
                        return;
                    }
                    this.showResultFrame(true);
                    return;
                }
                if (message.startsWith(",")) {
                    if (message.length() < 2) {
                        return;
                    }
                    this.pendingMove[1] = message.charAt(1);
                    if (this.pendingMove[0] != -1) {
                        boolean decided = false;
                        boolean secondWins = false;
                        if (this.pendingMove[0] == this.pendingMove[1]) {
                            int offerFlag = 0;
                            if (!this.isOffer) {
                                offerFlag = 1;
                            }
                            this.sendMessage(new StringBuffer().append(".").append((char)offerFlag).toString());
                            this.openChoiceMenu(this.isOffer);
                        } else if (this.pendingMove[0] == 0) {
                            if (this.pendingMove[1] == 1) {
                                secondWins = true;
                            }
                            decided = true;
                        } else if (this.pendingMove[0] == 1) {
                            if (this.pendingMove[1] == 2) {
                                secondWins = true;
                            }
                            decided = true;
                        } else if (this.pendingMove[0] == 2) {
                            if (this.pendingMove[1] == 0) {
                                secondWins = true;
                            }
                            decided = true;
                        }
                        if (decided) {
                            this.hasMark = false;
                            if (this.isOffer) {
                                this.state = 40;
                                if (!secondWins) {
                                    this.pieceType[this.selCol][this.selRow] = GameCanvas.mapChoice(this.pendingMove[0]);
                                    this.occupied[this.selCol][this.selRow] = this.occupied[this.markCol][this.markRow];
                                    this.flagged[this.selCol][this.selRow] = this.flagged[this.markCol][this.markRow];
                                } else {
                                    this.pieceType[this.selCol][this.selRow] = GameCanvas.mapChoice(this.pendingMove[1]);
                                }
                                this.moved[this.selCol][this.selRow] = true;
                                this.sendMessage(new StringBuffer().append("{").append((char)this.selCol).append((char)this.selRow).append((char)(this.pieceType[this.selCol][this.selRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.moved[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.flagged[this.selCol][this.selRow])).toString());
                                this.pieceType[this.markCol][this.markRow] = -1;
                                this.occupied[this.markCol][this.markRow] = false;
                                this.flagged[this.markCol][this.markRow] = false;
                                this.moved[this.markCol][this.markRow] = false;
                                this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                                this.endTurn();
                                return;
                            }
                            this.state = 41;
                            int firstWinsFlag = 0;
                            if (!secondWins) {
                                firstWinsFlag = 1;
                            }
                            this.sendMessage(new StringBuffer().append("-").append((char)firstWinsFlag).append((char)this.pendingMove[0]).append((char)this.pendingMove[1]).toString());
                        }
                        return;
                    }
                    return;
                }
                if (message.startsWith("-")) {
                    if (message.length() < 4) {
                        return;
                    }
                    this.state = 40;
                    char resultFlag = message.charAt(1);
                    this.pendingMove[0] = message.charAt(2);
                    this.pendingMove[1] = message.charAt(3);
                    int firstWins = 0;
                    if (resultFlag == '\u0001') {
                        firstWins = 1;
                    }
                    if (firstWins == 0) {
                        this.pieceType[this.selCol][this.selRow] = GameCanvas.mapChoice(this.pendingMove[1]);
                        this.occupied[this.selCol][this.selRow] = this.occupied[this.markCol][this.markRow];
                        this.flagged[this.selCol][this.selRow] = this.flagged[this.markCol][this.markRow];
                    } else {
                        this.pieceType[this.selCol][this.selRow] = GameCanvas.mapChoice(this.pendingMove[0]);
                    }
                    this.moved[this.selCol][this.selRow] = true;
                    this.sendMessage(new StringBuffer().append("{").append((char)this.selCol).append((char)this.selRow).append((char)(this.pieceType[this.selCol][this.selRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.moved[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.flagged[this.selCol][this.selRow])).toString());
                    this.pieceType[this.markCol][this.markRow] = -1;
                    this.occupied[this.markCol][this.markRow] = false;
                    this.flagged[this.markCol][this.markRow] = false;
                    this.moved[this.markCol][this.markRow] = false;
                    this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                    this.endTurn();
                    return;
                }
                if (message.startsWith(".")) {
                    if (message.length() < 2) {
                        return;
                    }
                    char offerFlag = message.charAt(1);
                    boolean offer = false;
                    if (offerFlag == '\u0001') {
                        offer = true;
                    }
                    this.openChoiceMenu(offer);
                    return;
                }
                if (message.startsWith("$")) {
                    if (message.length() < 2 || message.charAt(1) >= this.numberImages.length) {
                        return;
                    }
                    this.playSound(0, false);
                    this.countdown = message.charAt(1);
                } else {
                    if (message.startsWith("[")) {
                        if (message.length() < 3 || message.charAt(1) > 3) {
                            return;
                        }
                        boolean won = false;
                        if (message.charAt(2) == '\u0001') {
                            won = true;
                        }
                        this.playTransition(message.charAt(1), won, false);
                        return;
                    }
                    if (message.equals("ANIME")) {
                        this.animationDone = true;
                        return;
                    }
                    if (message.equals("OK2")) {
                        this.state = this.asServer ? 40 : 41;
                        this.playSound(11, true);
                        this.beginTurn();
                        return;
                    }
                    if (message.startsWith("{")) {
                        if (message.length() < 7) {
                            return;
                        }
                        int col = 5 - message.charAt(1);
                        int row = 5 - message.charAt(2);
                        if (!GameCanvas.isCell(col, row) || !GameCanvas.isPieceType(message.charAt(3) - 1)) {
                            return;
                        }
                        this.pieceType[col][row] = message.charAt(3) - 1;
                        this.occupied[col][row] = GameCanvas.toBoolean(message.charAt(4));
                        // ownership is seen from the other side
                        if (this.occupied[col][row]) {
                            this.occupied[col][row] = false;
                        } else if (this.pieceType[col][row] != -1) {
                            this.occupied[col][row] = true;
                        }
                        this.moved[col][row] = GameCanvas.toBoolean(message.charAt(5));
                        this.flagged[col][row] = GameCanvas.toBoolean(message.charAt(6));
                    } else if (message.startsWith(":")) {
                        if (message.length() < 3 || !GameCanvas.isCell(5 - message.charAt(1), 5 - message.charAt(2))) {
                            return;
                        }
                        this.hasMark = true;
                        this.markCol = 5 - message.charAt(1);
                        this.markRow = 5 - message.charAt(2);
                    } else if (message.equals("#")) {
                        this.hasMark = false;
                    } else {
                        if (message.startsWith(">")) {
                            String board = message.substring(1);
                            if (board.length() < 72) {
                                return;
                            }
                            int pos = 0;
                            for (int col = 5; col >= 0; --col) {
                                for (int row = 5; row >= 0; --row) {
                                    if (!GameCanvas.isPieceType(board.charAt(pos + 1) - 1)) {
                                        pos += 2;
                                        continue;
                                    }
                                    if (board.charAt(pos) == '\u0002') {
                                        this.occupied[col][row] = false;
                                    } else {
                                        this.occupied[col][row] = true;
                                    }
                                    this.pieceType[col][row] = board.charAt(pos + 1) - 1;
                                    pos += 2;
                                }
                            }
                            return;
                        }
                        if (!message.startsWith("<")) {
                            return;
                        }
                        String board = message.substring(1);
                        if (board.length() < 12) {
                            return;
                        }
                        int pos = 0;
                        for (int col = 5; col >= 0; --col) {
                            for (int row = 1; row >= 0; --row) {
                                char digit = board.charAt(pos);
                                if (digit < '0' || digit > '4') {
                                    ++pos;
                                    continue;
                                }
                                this.pieceType[col][row] = Integer.parseInt(new StringBuffer().append(digit).toString());
                                ++pos;
                            }
                        }
                    }
                }
            }
            this.render();
        }
    }

    private void drawChoiceMenu() {
        this.stopTimer();
        this.render();
        int index = 28 + this.choice;
        int top = this.getHeight() / 2 - this.symbolImages[index].getHeight() / 2;
        int left = this.getWidth() / 2 - this.symbolImages[index].getWidth() / 2;
        this.painter.drawImage(this.symbolImages[index], left, top, this.anchor);
        if (this.pendingMove[0] != -1) {
            this.showMessage("\u010cak\u00e1m...", 0);
        }
        this.repaint();
    }

    final void initBoard() {
        this.okReady = new boolean[2];
        this.occupied = new boolean[6][6];
        this.flagged = new boolean[6][6];
        this.pieceType = new int[6][6];
        this.moved = new boolean[6][6];
        this.savedRow = 4;
        this.savedCol = 0;
        this.hintIndex = -1;
    }

    private int tileIndex(boolean own) {
        if (own) {
            if (this.asServer) {
                return 1;
            }
            return 0;
        }
        if (this.asServer) {
            return 0;
        }
        return 1;
    }

    final void render() {
        this.painter.drawImage(this.symbolImages[13], 0, 0, this.anchor);
        if (this.selCol != -1 & this.selRow != -1) {
            this.painter.setColor(this.selectColor);
            this.painter.drawRect(5 + this.selCol * 28 - 2, 5 + this.selRow * 28 - 2, 30, 30);
            if (this.pieceType[this.selCol][this.selRow] == -1) {
                this.painter.drawImage(this.symbolImages[23], 5 + this.selCol * 28, 5 + this.selRow * 28, this.anchor);
            }
        }
        if (this.hasMark && this.pieceType[this.markCol][this.markRow] != -1) {
            this.painter.setColor(this.markColor);
            this.painter.drawRect(5 + this.markCol * 28 - 2, 5 + this.markRow * 28 - 2, 30, 30);
        }
        if (this.hintIndex != -1) {
            this.painter.drawImage(this.symbolImages[this.hintIndex], 6, 173, this.anchor);
        }
        for (int i = 0; i <= 5; ++i) {
            for (int j = 0; j <= 5; ++j) {
                Image image;
                if (this.occupied[i][j]) {
                    if (this.pieceType[i][j] >= 3) {
                        if (this.pieceType[i][j] == 3) {
                            image = this.tileImages[this.tileIndex(true)][0];
                        } else {
                            if (this.pieceType[i][j] != 4) {
                                continue;
                            }
                            image = this.symbolImages[21];
                        }
                    } else {
                        image = this.tileImages[this.tileIndex(true)][this.pieceType[i][j] + 1];
                    }
                } else {
                    if (this.pieceType[i][j] == -1) {
                        continue;
                    }
                    if (!this.moved[i][j]) {
                        // the opponent's unrevealed piece
                        image = this.tileImages[this.tileIndex(false)][7];
                    } else {
                        image = this.tileImages[this.tileIndex(false)][this.pieceType[i][j] + 4];
                    }
                }
                this.painter.drawImage(image, 5 + i * 28, 5 + j * 28, this.anchor);
            }
        }
        Image image;
        int x;
        int y;
        if (this.state == 98) {
            image = this.symbolImages[1];
            x = 90;
            y = 173;
        } else if (this.state == 96) {
            image = this.symbolImages[22];
            x = 117;
            y = 180;
        } else {
            if (this.state == 97) {
                if (this.asServer) {
                    image = this.symbolImages[5];
                } else {
                    image = this.symbolImages[0];
                }
            } else {
                if (this.countdown == -1) {
                    this.repaint();
                    return;
                }
                image = this.numberImages[this.countdown];
            }
            x = 90;
            y = 173;
        }
        this.painter.drawImage(image, x, y, this.anchor);
        this.repaint();
    }

    private void randomizeBoard() {
        this.countdown = 5;
        this.state = 98;
        this.selCol = -1;
        this.selRow = -1;
        for (int i = 0; i <= 5; ++i) {
            for (int j = 2; j <= 5; ++j) {
                this.pieceType[i][j] = -1;
                this.occupied[i][j] = false;
            }
        }
        for (int i = 0; i <= 5; ++i) {
            for (int j = 4; j <= 5; ++j) {
                this.occupied[i][j] = true;
                this.pieceType[i][j] = Math.abs(this.random.nextInt()) % 3;
            }
        }
        this.render();
    }

    private void vibrate() {
        if (this.vibrationOn) {
            try {
                this.midlet.display.vibrate(400);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    final void sendMessage(String message) {
        try {
            this.link.outputStream.write(message.getBytes());
            // ';' terminates each message
            this.link.outputStream.write(59);
            this.link.outputStream.flush();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private void handleMenuSelection(String item) {
        if (item.equals("Koniec")) {
            this.exitApp();
            return;
        }
        if (item.equals("Vytvori\u0165 server")) {
            this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
            this.showMessage("\u010cak\u00e1m na pripojenie...", 0);
            this.state = 2;
            this.repaint();
            this.resetConnection();
            this.link.startThread();
            return;
        }
        if (item.equals("Pripoji\u0165 sa na server")) {
            this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
            this.showMessage("H\u013ead\u00e1m...", 0);
            this.state = 3;
            this.listSelected = 0;
            this.repaint();
            this.resetConnection();
            this.link.startInquiry();
            return;
        }
        if (item.equals("Nastavenia")) {
            this.state = 16;
            this.selectedOption = 0;
            this.panelImage = scaleImage(this.panelBackground, this.getWidth(), this.painter.getFont().getHeight() * this.settingItems.length, this.useAlpha);
            this.drawSettings();
            return;
        }
        if (item.equals("About")) {
            this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
            Image icon = ScaledGraphics.createImage(1, 1);
            try {
                icon = this.painter.loadScaledImage("/icq");
            }
            catch (Exception exception) {}
            String[] lines = new String[]{"Vyrobil", "      J\u00e1n Kov\u00e1\u010d", "      123-456-789", "Obr\u00e1zky", "      Peter Mal\u00fd", "author.example"};
            int[] colors = new int[]{0xEEFFAE, 0xCCFF00, 0xCCFF00, 0xEEFFAE, 0xCCFF00, 0xEEFFAE};
            Image panel = scaleImage(this.panelBackground, this.getWidth(), this.painter.getFont().getHeight() * lines.length, this.useAlpha);
            int top = this.getHeight() / 2 - panel.getHeight() / 2;
            this.backBufferGraphics.drawImage(panel, 0, top, this.anchor);
            for (int i = 0; i <= lines.length - 1; ++i) {
                this.painter.setColor(colors[i]);
                this.backBufferGraphics.drawString(lines[i], 25, top + this.painter.getFont().getHeight() * i, this.anchor);
                if (i != 2) continue;
                this.backBufferGraphics.drawImage(icon, 25, top + this.painter.getFont().getHeight() * i, this.anchor);
            }
            this.repaint();
        }
    }

    final void showMessageAndRefresh(String text, int color, boolean refresh, boolean clearBackground) {
        if (clearBackground) {
            this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
        }
        this.showMessage(text, color);
        if (refresh) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    final void resetConnection() {
        try {
            // interrupt wakes neither acceptAndOpen nor a blocked read; closing the notifier, the
            // streams and the connection does
            this.link.notifier.close();
        }
        catch (Exception exception) {}
        try {
            this.link.inputStream.close();
        }
        catch (Exception exception) {}
        try {
            this.link.outputStream.close();
        }
        catch (Exception exception) {}
        try {
            this.link.connection.close();
        }
        catch (Exception exception) {}
        try {
            this.link.listenerThread.interrupt();
        }
        catch (Exception exception) {}
        try {
            this.link.listenerThread = null;
        }
        catch (Exception exception) {}
        this.link = new BluetoothLink(this);
    }

    private void updateLoadingBar() {
        try {
            ++this.loadProgress;
            this.painter.drawImage(this.menuBackground, 0, 0, this.anchor);
            this.painter.setRgbColor(10, 100, 10);
            this.backBufferGraphics.drawRect(5, this.getHeight() - 5 - 13, 57, 13);
            this.painter.setRgbColor(0, 255 * this.loadProgress / 53, 0);
            this.backBufferGraphics.fillRect(7, this.getHeight() - 5 - 11, this.loadProgress, 10);
            this.repaint();
            this.serviceRepaints();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    protected final void paint(Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, this.anchor);
    }

    public final void exitApp() {
        this.midlet.notifyDestroyed();
    }

    protected final void keyPressed(int keyCode) {
        int action = -99;
        try {
            action = this.getGameAction(keyCode);
        }
        catch (Exception exception) {}
        if (this.state == 1) {
            if (action == DOWN) {
                if (this.menuSelected + 1 <= this.menuItems.length - 1) {
                    this.scrollList(true, false);
                }
            } else if (action == UP && this.menuSelected - 1 > -1) {
                this.scrollList(false, false);
            }
            if (action == FIRE) {
                this.handleMenuSelection(this.menuItems[this.menuSelected]);
                return;
            }
            if (keyCode == -11 | keyCode == KEY_STAR) {
                this.exitApp();
                return;
            }
            this.drawMainMenu();
            return;
        }
        if (this.state == 30) {
            if (action == DOWN) {
                if (this.listSelected + 1 <= this.peerNames.length - 1) {
                    this.scrollList(true, true);
                }
            } else if (action == UP && this.listSelected - 1 > -1) {
                this.scrollList(false, true);
            }
            if (action == FIRE) {
                this.state = 31;
                this.showMessage("Prip\u00e1jam...", 0);
                this.repaint();
                this.link.connectToDevice(this.listSelected);
                return;
            }
            if (keyCode == -11 | keyCode == KEY_STAR) {
                this.state = 1;
                this.resetConnection();
                this.drawMainMenu();
                return;
            }
            this.drawPeerList();
            return;
        }
        if (this.state == 2) {
            if (keyCode == -11 | keyCode == KEY_STAR) {
                this.state = 1;
                this.resetConnection();
                this.drawMainMenu();
                return;
            }
        } else if (this.state == 66) {
            if (keyCode == -11 | keyCode == KEY_STAR) {
                this.resetConnection();
                this.state = 1;
                this.drawMainMenu();
                return;
            }
        } else {
            if (this.state == 16) {
                if (action == DOWN) {
                    ++this.selectedOption;
                } else if (action == UP) {
                    --this.selectedOption;
                }
                if (this.selectedOption < 0) {
                    this.selectedOption = this.settingItems.length - 1;
                } else if (this.selectedOption > this.settingItems.length - 1) {
                    this.selectedOption = 0;
                }
                if (action == LEFT | action == RIGHT) {
                    if (this.selectedOption == 0) {
                        if (this.soundOn) {
                            this.soundOn = false;
                            RecordStoreUtil.createRecordStore("zvuk");
                        } else {
                            this.soundOn = true;
                            RecordStoreUtil.deleteRecordStore("zvuk");
                        }
                    } else if (this.selectedOption == 1) {
                        if (this.vibrationOn) {
                            this.vibrationOn = false;
                            RecordStoreUtil.createRecordStore("vibra");
                        } else {
                            this.vibrationOn = true;
                            RecordStoreUtil.deleteRecordStore("vibra");
                        }
                    }
                }
                if (action != FIRE & keyCode != -11 & keyCode != KEY_STAR) {
                    this.drawSettings();
                    return;
                }
                this.state = 1;
                this.drawMainMenu();
                return;
            }
            if (this.state == 81) {
                if (action == LEFT) {
                    --this.choice;
                } else if (action == RIGHT) {
                    ++this.choice;
                }
                if (this.choice < 0) {
                    this.choice = 2;
                } else if (this.choice > 2) {
                    this.choice = 0;
                }
                if (action == FIRE) {
                    this.state = 82;
                    this.pendingMove[0] = this.choice;
                    this.sendMessage(new StringBuffer().append(",").append((char)this.choice).toString());
                }
                this.drawChoiceMenu();
                return;
            }
            if (this.state == 98) {
                if (action == FIRE) {
                    this.panelImage = this.tileImages[this.tileIndex(true)][0];
                    this.panelImage = AlphaImageUtil.applyAlpha(this.panelImage, 200, this.useAlpha);
                    this.selCol = 0;
                    this.selRow = 4;
                    this.render();
                    this.painter.drawImage(this.panelImage, 5 + this.selCol * 28, 5 + this.selRow * 28, this.anchor);
                    this.repaint();
                    this.state = 97;
                    return;
                }
                this.randomizeBoard();
                return;
            }
            if (this.state == 97) {
                this.moveCursor(action);
                if (action != FIRE) {
                    this.render();
                    this.painter.drawImage(this.panelImage, 5 + this.selCol * 28, 5 + this.selRow * 28, this.anchor);
                    this.repaint();
                    return;
                }
                if (this.occupied[this.selCol][this.selRow]) {
                    this.pieceType[this.selCol][this.selRow] = 3;
                    this.state = 96;
                    this.render();
                    this.panelImage = this.symbolImages[21];
                    this.panelImage = AlphaImageUtil.applyAlpha(this.panelImage, 200, this.useAlpha);
                    this.painter.drawImage(this.panelImage, 5 + this.selCol * 28, 5 + this.selRow * 28, this.anchor);
                    this.repaint();
                    return;
                }
            } else if (this.state == 96) {
                this.moveCursor(action);
                if (action != FIRE) {
                    this.render();
                    this.painter.drawImage(this.panelImage, 5 + this.selCol * 28, 5 + this.selRow * 28, this.anchor);
                    this.repaint();
                    return;
                }
                if (this.occupied[this.selCol][this.selRow] && this.pieceType[this.selCol][this.selRow] != 3) {
                    this.pieceType[this.selCol][this.selRow] = 4;
                    this.state = 95;
                    this.panelImage = null;
                    this.selCol = -1;
                    this.selRow = -1;
                    this.render();
                    this.sendBoardState();
                    this.sendMessage("OK");
                    this.okReady[0] = true;
                    return;
                }
            } else if (this.state == 40) {
                this.moveCursor(action);
                this.sendMessage(new StringBuffer().append(")").append((char)this.selCol).append((char)this.selRow).toString());
                boolean skipRender = false;
                if (action == FIRE) {
                    if (!this.hasMark) {
                        if (this.pieceType[this.selCol][this.selRow] != -1 & this.occupied[this.selCol][this.selRow]) {
                            this.markCol = this.selCol;
                            this.markRow = this.selRow;
                            this.hasMark = true;
                            this.sendMessage(new StringBuffer().append(":").append((char)this.markCol).append((char)this.markRow).toString());
                        }
                    } else if (this.hasMark & this.selCol == this.markCol & this.selRow == this.markRow) {
                        this.hasMark = false;
                        this.sendMessage("#");
                    } else if (this.pieceType[this.markCol][this.markRow] < 3 && !this.occupied[this.selCol][this.selRow] && Math.abs(this.selCol - this.markCol) + Math.abs(this.selRow - this.markRow) == 1) {
                        if (this.pieceType[this.selCol][this.selRow] == -1) {
                            this.pieceType[this.selCol][this.selRow] = this.pieceType[this.markCol][this.markRow];
                            this.occupied[this.selCol][this.selRow] = this.occupied[this.markCol][this.markRow];
                            this.moved[this.selCol][this.selRow] = this.moved[this.markCol][this.markRow];
                            this.flagged[this.selCol][this.selRow] = this.flagged[this.markCol][this.markRow];
                            this.pieceType[this.markCol][this.markRow] = -1;
                            this.occupied[this.markCol][this.markRow] = false;
                            this.flagged[this.markCol][this.markRow] = false;
                            this.moved[this.markCol][this.markRow] = false;
                            this.sendMessage(new StringBuffer().append("{").append((char)this.selCol).append((char)this.selRow).append((char)(this.pieceType[this.selCol][this.selRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.moved[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.flagged[this.selCol][this.selRow])).toString());
                            this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                            this.render();
                            this.endTurn();
                        } else if (this.pieceType[this.selCol][this.selRow] == 4) {
                            this.pieceType[this.markCol][this.markRow] = -1;
                            this.occupied[this.markCol][this.markRow] = false;
                            this.flagged[this.markCol][this.markRow] = false;
                            this.moved[this.markCol][this.markRow] = false;
                            this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                            this.hasMark = false;
                            this.state = 49;
                            this.sendMessage("#");
                            this.animationDone = false;
                            this.sendMessage(new StringBuffer().append("[").append((char)3).append((char)0).toString());
                            this.playTransition(3, false, true);
                        } else if (this.pieceType[this.selCol][this.selRow] == 3) {
                            this.pieceType[this.selCol][this.selRow] = this.pieceType[this.markCol][this.markRow];
                            this.occupied[this.selCol][this.selRow] = this.occupied[this.markCol][this.markRow];
                            this.moved[this.selCol][this.selRow] = this.moved[this.markCol][this.markRow];
                            this.flagged[this.selCol][this.selRow] = this.flagged[this.markCol][this.markRow];
                            this.pieceType[this.markCol][this.markRow] = -1;
                            this.occupied[this.markCol][this.markRow] = false;
                            this.flagged[this.markCol][this.markRow] = false;
                            this.moved[this.markCol][this.markRow] = false;
                            this.sendMessage(new StringBuffer().append("{").append((char)this.selCol).append((char)this.selRow).append((char)(this.pieceType[this.selCol][this.selRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.moved[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.flagged[this.selCol][this.selRow])).toString());
                            this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                            this.endTurn();
                            this.showResultFrame(this.asServer);
                            this.sendMessage("*");
                            skipRender = true;
                        } else if (this.pieceType[this.selCol][this.selRow] == this.pieceType[this.markCol][this.markRow]) {
                            this.sendMessage(".\u0000");
                            this.openChoiceMenu(true);
                            skipRender = true;
                        } else {
                            int defender = this.pieceType[this.selCol][this.selRow];
                            int attacker = this.pieceType[this.markCol][this.markRow];
                            int outcome = -1;
                            boolean attackerWins = true;
                            if (defender == 0) {
                                if (attacker == 1) {
                                    outcome = 0;
                                    attackerWins = false;
                                } else if (attacker == 2) {
                                    outcome = 2;
                                }
                            } else if (defender == 1) {
                                if (attacker != 0) {
                                    if (attacker == 2) {
                                        outcome = 1;
                                        attackerWins = false;
                                    }
                                } else {
                                    outcome = 0;
                                }
                            } else if (defender == 2) {
                                if (attacker == 0) {
                                    outcome = 2;
                                    attackerWins = false;
                                } else if (attacker == 1) {
                                    outcome = 1;
                                }
                            }
                            this.moved[this.selCol][this.selRow] = true;
                            if (attackerWins) {
                                this.pieceType[this.selCol][this.selRow] = this.pieceType[this.markCol][this.markRow];
                                this.occupied[this.selCol][this.selRow] = this.occupied[this.markCol][this.markRow];
                                this.flagged[this.selCol][this.selRow] = this.flagged[this.markCol][this.markRow];
                            }
                            this.sendMessage(new StringBuffer().append("{").append((char)this.selCol).append((char)this.selRow).append((char)(this.pieceType[this.selCol][this.selRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.moved[this.selCol][this.selRow])).append(GameCanvas.boolToChar(this.flagged[this.selCol][this.selRow])).toString());
                            this.pieceType[this.markCol][this.markRow] = -1;
                            this.occupied[this.markCol][this.markRow] = false;
                            this.flagged[this.markCol][this.markRow] = false;
                            this.moved[this.markCol][this.markRow] = false;
                            this.sendMessage(new StringBuffer().append("{").append((char)this.markCol).append((char)this.markRow).append((char)(this.pieceType[this.markCol][this.markRow] + 1)).append(GameCanvas.boolToChar(this.occupied[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.moved[this.markCol][this.markRow])).append(GameCanvas.boolToChar(this.flagged[this.markCol][this.markRow])).toString());
                            this.hasMark = false;
                            this.state = 49;
                            this.sendMessage("#");
                            if (outcome != -1) {
                                int lostFlag = 0;
                                if (!attackerWins) {
                                    lostFlag = 1;
                                }
                                this.animationDone = false;
                                this.sendMessage(new StringBuffer().append("[").append((char)outcome).append((char)lostFlag).toString());
                                this.playTransition(outcome, attackerWins, true);
                            } else {
                                this.endTurn();
                            }
                        }
                    }
                }
                if (!skipRender) {
                    this.render();
                }
            }
        }
    }

    private void playTransition(int kind, boolean won, boolean initiator) {
        this.stopTimer();
        Image previous = this.backBuffer;
        int side = this.asServer ? (!won ? 1 : 0) : (won ? 1 : 0);
        if (kind >= 0 & kind < 3) {
            this.playSound(kind + 1, true);
        }
        int[][] imageIds = new int[][]{{26, 25, 27, 23}, {29, 28, 30, 23}};
        Image overlay = this.symbolImages[imageIds[side][kind] - 11];
        int x = this.getWidth() / 2 - overlay.getWidth() / 2;
        int y = this.getHeight() / 2 - overlay.getHeight() / 2;
        // fade the overlay in
        for (int alpha = 0; alpha <= 255; alpha += 33) {
            this.painter.drawImage(previous, 0, 0, this.anchor);
            this.backBufferGraphics.drawImage(AlphaImageUtil.applyAlpha(overlay, alpha, this.useAlpha), x, y, this.anchor);
            this.repaint();
            this.serviceRepaints();
        }
        this.painter.drawImage(previous, 0, 0, this.anchor);
        this.backBufferGraphics.drawImage(overlay, x, y, this.anchor);
        this.repaint();
        this.serviceRepaints();
        long start = System.currentTimeMillis();
        // wait up to two seconds, or until the peer reports its animation finished
        while (System.currentTimeMillis() - start < 2000L && !(initiator & this.animationDone)) {
        }
        if (!initiator) {
            this.sendMessage("ANIME");
        }
        if (this.state == 49) {
            this.state = 40;
            this.endTurn();
        }
    }

    private void showResultFrame(boolean won) {
        this.state = 66;
        this.panelImage = won ? this.symbolImages[11] : this.symbolImages[10];
        this.startTimer(1, 50);
        this.playSound(this.asServer & won ? 13 : (!this.asServer & !won ? 13 : 14), true);
    }

    private static char boolToChar(boolean value) {
        if (value) {
            return '\u0001';
        }
        return '\u0000';
    }

    private void sendBoardState() {
        String board = "";
        for (int i = 0; i <= 5; ++i) {
            for (int j = 4; j <= 5; ++j) {
                board = new StringBuffer().append(board).append(this.pieceType[i][j]).toString();
            }
        }
        this.sendMessage(new StringBuffer().append("<").append(board).toString());
    }

    private void moveCursor(int action) {
        if (action == DOWN) {
            ++this.selRow;
            if (this.selRow > 5) {
                this.selRow = 0;
            }
        } else if (action == UP) {
            --this.selRow;
            if (this.selRow < 0) {
                this.selRow = 5;
            }
        } else if (action == LEFT) {
            --this.selCol;
            if (this.selCol < 0) {
                this.selCol = 5;
            }
        } else if (action == RIGHT) {
            ++this.selCol;
            if (this.selCol > 5) {
                this.selCol = 0;
            }
        }
        if (this.state == 40) {
            this.savedCol = this.selCol;
            this.savedRow = this.selRow;
        }
    }

    private void scrollList(boolean down, boolean peerList) {
        int offset;
        if (down) {
            for (offset = 0; offset <= this.painter.getFont().getHeight(); offset += 3) {
                this.scrollOffset = offset;
                if (!peerList) {
                    this.drawMainMenu();
                } else {
                    this.drawPeerList();
                }
                this.serviceRepaints();
            }
            this.scrollOffset = 0;
            if (!peerList) {
                ++this.menuSelected;
                return;
            }
            ++this.listSelected;
            return;
        }
        for (offset = 0; offset >= 0 - this.painter.getFont().getHeight(); offset -= 3) {
            this.scrollOffset = offset;
            if (!peerList) {
                this.drawMainMenu();
            } else {
                this.drawPeerList();
            }
            this.serviceRepaints();
        }
        this.scrollOffset = 0;
        if (!peerList) {
            --this.menuSelected;
            return;
        }
        --this.listSelected;
    }
}
