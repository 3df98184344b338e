package ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. GameCanvas's constructor sets instance, and SushiGameCanvas
 * reaches the canvas through it.
 */
public final class LittleGameMidlet extends MIDlet {

    public static LittleGameMidlet instance;

    public GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every pause, so the canvas and its loop are made only once.
        if(canvas == null) canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * 退出游戏
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
