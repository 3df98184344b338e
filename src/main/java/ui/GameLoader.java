package ui;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * 更多游戏: hands the phone the portal's address, which the descriptor's More-Games-URL attribute
 * sets. It runs on its own thread because platformRequest may block.
 */
final class GameLoader implements Runnable {

    GameLoader(GameCanvas canvas) {
    }

    public void run() {
        LittleGameMidlet midlet = LittleGameMidlet.instance;
        try {
            // true means the phone handles the address only after the MIDlet has exited.
            if(midlet.platformRequest(midlet.getAppProperty("More-Games-URL"))) midlet.quit();
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
