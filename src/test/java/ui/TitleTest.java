/*
 * Exercises the title menu and the screens it leads to. The tests cover highlight wrapping, the
 * more-games request, music on and off, help paging and scrolling, pausing while another screen
 * covers the canvas, and the touch keypad. Every test starts from Phone.title on the one shared
 * canvas.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.Phone.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class TitleTest {

    @Test
    public void startsAndTheTitleMenuAnswersTheKeys() throws Exception {
        title();
        while ((Byte) get(canvas, "menuIndex") != 0) key(-1);
        // The highlight wraps both ways over seven items: up from 0 gives 6, and down from 6 gives
        // 0.
        key(-1);
        expect((byte) 6, () -> get(canvas, "menuIndex"));
        key(-2);
        expect((byte) 0, () -> get(canvas, "menuIndex"));
        key(-2);
        expect((byte) 1, () -> get(canvas, "menuIndex"));
    }

    @Test
    public void moreGamesHandsThePhoneTheDescriptorsAddress() throws Exception {
        List<String> said = new CopyOnWriteArrayList<String>();
        // The emulator reports the platform request as a message whose text ends with the
        // descriptor's address.
        Message.addListener((level, title, text, error) -> said.add(text));
        title();
        choose(1);
        until(() -> !said.isEmpty(), 10000);
        assertTrue(said.toString(), said.get(0).endsWith("http://localhost/"));

        // Confirming quit and pressing -6 on the end screen requests the same address, while the
        // screen index stays on the title (-9).
        choose(6);
        key(-6);
        expect(true, () -> get(canvas, "showEndScreen"));
        key(-6);
        until(() -> said.size() > 1, 10000);
        assertTrue(said.toString(), said.get(1).endsWith("http://localhost/"));
        // Both flags are then reset by reflection, so later tests in this JVM start from the plain
        // title menu.
        assertEquals(-9, canvas.screenIndex);
        set(canvas, "quitPrompt", false);
        set(canvas, "showEndScreen", false);
    }

    @Test
    public void musicYesPlaysTrackFourAndNoStopsIt() throws Exception {
        title();
        choose(3);
        // Item 3 asks about music (-4); -6 turns it on with a started player, and -7 turns it off
        // and drops the player.
        await(-4);
        key(-6);
        await(-9);
        assertTrue(GameCanvas.musicOn);
        Player player = (Player) get(canvas, "backgroundMusic");
        assertNotNull(player);
        assertEquals(Player.STARTED, player.getState());
        choose(3);
        key(-7);
        await(-9);
        assertEquals(false, GameCanvas.musicOn);
        assertEquals(null, get(canvas, "backgroundMusic"));
    }

    @Test
    public void helpTurnsPagesAndScrollsWhileAKeyIsHeld() throws Exception {
        title();
        choose(4);
        await(-6);
        // Right and left both flip between help pages 0 and 1.
        key(-4);
        expect((byte) 1, () -> get(canvas, "listIndex"));
        key(-4);
        expect((byte) 0, () -> get(canvas, "listIndex"));
        key(-3);
        expect((byte) 1, () -> get(canvas, "listIndex"));
        key(-3);
        // Holding down scrolls from 112 to below 100, the scrolling stops on release, and holding
        // up brings it back to 112.
        display().keyPressed(-2);
        until(() -> (Integer) get(canvas, "scrollY") < 100, 10000);
        display().keyReleased(-2);
        int scrolled = (Integer) get(canvas, "scrollY");
        assertTrue(scrolled < 100);
        Thread.sleep(200);
        assertEquals(scrolled, get(canvas, "scrollY"));
        display().keyPressed(-1);
        until(() -> (Integer) get(canvas, "scrollY") == 112, 10000);
        display().keyReleased(-1);
        assertEquals(112, get(canvas, "scrollY"));
        key(-7);
        await(-9);

        // On item 5's screen, fire does nothing and -7 returns to the title.
        choose(5);
        await(-5);
        key(-5);
        assertEquals(-5, canvas.screenIndex);
        key(-7);
        await(-9);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKeyOrATouch() throws Exception {
        title();
        // Music is turned on first, so that resuming can be checked by the player starting again.
        choose(3);
        key(-6);
        await(-9);
        Object highlight = get(canvas, "menuIndex");
        // Covering the canvas pauses the game; it stays paused through a second cover and uncover
        // until a key, which unpauses without moving the highlight.
        display().setCurrent(new Form("call"));
        expect(true, () -> get(canvas, "paused"));
        display().setCurrent(canvas);
        until(canvas::isShown, 10000);
        display().setCurrent(new Form("call again"));
        until(() -> !canvas.isShown(), 10000);
        display().setCurrent(canvas);
        until(canvas::isShown, 10000);
        key(-2);
        expect(false, () -> get(canvas, "paused"));
        assertEquals(highlight, get(canvas, "menuIndex"));
        expect(Player.STARTED, () -> ((Player) get(canvas, "backgroundMusic")).getState());

        display().setCurrent(new Form("call"));
        expect(true, () -> get(canvas, "paused"));
        display().setCurrent(canvas);
        // A touch unpauses as well.
        display().pointerPressed(120, 160);
        display().pointerReleased(120, 160);
        expect(false, () -> get(canvas, "paused"));
    }

    @Test
    public void eachKeypadRegionActsAsItsKey() throws Exception {
        title();
        choose(4);
        await(-6);
        // Each row is x, y and the key the touch should report; -1000 marks the region that is
        // pressed only at the end, where it leaves help, and (200, 100), outside the keypad,
        // reports 999.
        int[][] regions = {{10, 250, -6}, {50, 250, -1}, {90, 250, -1000}, {10, 275, -3}, {50, 305, -2},
                {90, 275, -4}, {55, 280, -5}, {130, 250, 49}, {170, 250, 50}, {210, 250, 51}, {130, 268, 52},
                {170, 268, 53}, {210, 268, 54}, {130, 288, 55}, {170, 288, 56}, {210, 288, 57}, {130, 309, 42},
                {170, 309, 48}, {210, 309, 35}, {200, 100, 999}};
        for (int[] r : regions) {
            if (r[2] == -1000) continue;
            display().pointerPressed(r[0], r[1]);
            expect(r[2], () -> get(canvas, "lastPointerKey"));
            display().pointerReleased(r[0], r[1]);
            // Release resets the reported key to 99999999, and the left and right regions also
            // flip the help page.
            expect(99999999, () -> get(canvas, "lastPointerKey"));
            if (r[2] == -3) expect((byte) 1, () -> get(canvas, "listIndex"));
            if (r[2] == -4) expect((byte) 0, () -> get(canvas, "listIndex"));
        }
        // None of the other regions has left help.
        assertEquals(-6, canvas.screenIndex);
        display().pointerPressed(90, 250);
        display().pointerReleased(90, 250);
        await(-9);
    }
}
