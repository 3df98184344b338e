/*
 * Checks the title's quit item: -7 at its prompt cancels, -6 confirms and shows the end screen
 * over the title, and -7 there exits.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static ui.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitAsksThenShowsTheExitImageThenExits() throws Exception {
        title();
        choose(6);
        expect(true, () -> get(canvas, "quitPrompt"));
        key(-7);
        expect(false, () -> get(canvas, "quitPrompt"));
        choose(6);
        key(-6);
        expect(true, () -> get(canvas, "showEndScreen"));
        assertEquals(-9, canvas.screenIndex);
        key(-7);
        // The exit shows as the emulator's current MIDlet changing.
        until(() -> MIDletBridge.getCurrentMIDlet() != LittleGameMidlet.instance, 10000);
        assertNotSame(LittleGameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
