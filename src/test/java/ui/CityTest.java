/*
 * Drives the running game's city map through Phone's shared canvas. Each test seeds a save with
 * some money, continues it and walks out to the map with map, then uses enter to reach a
 * location's menu. It then checks the money, the board or the owned ingredients afterwards. play
 * and pegs set up the memory game and peg solitaire. Keys go through Phone.key, so each step waits
 * for the game loop before the next assertion.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.Phone.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameData;

public class CityTest {

    /**
     * Nine ownership flags in the save's stage*3+ingredient order, so only stage 0's first
     * ingredient is owned.
     */
    static final boolean[] FIRST = {true, false, false, false, false, false, false, false, false};

    /** Continues a saved game with this much money and walks out to the city map. */
    static SushiGameCanvas map(int money) throws Exception {
        // The six numbers are money, stage, rounds and the three stage totals, so only money is
        // nonzero.
        seed(FIRST, new String[0], money, 0, 0, 0, 0, 0);
        SushiGameCanvas shop = resume();
        toMap();
        return shop;
    }

    /** Fire on the map: the loading bar, then the location's menu. */
    static void enter(int location, int menu) throws Exception {
        while ((Byte) get(canvas, "mapIndex") != location) key(location == 0 ? -3 : -1);
        // The press is held by hand until the screen leaves the map (99), instead of being
        // released after Phone.key's fixed wait.
        display().keyPressed(-5);
        until(() -> canvas.screenIndex != 99, 10000);
        display().keyReleased(-5);
        // Locations 1 to 3 pass through the loading bar (100) on the way to their menu; location 0
        // goes straight to the shop's screen.
        if (location != 0) assertEquals(100, canvas.screenIndex);
        await(menu);
    }

    @Test
    public void arrowsMoveBetweenTheLocationsAndFireEntersThem() throws Exception {
        map(0);
        assertEquals((byte) 0, get(canvas, "mapIndex"));
        // Each key's expected mapIndex in turn: from 0, right gives 1, right 3, right 0 again,
        // then left 3, left 2, and so on.
        int[] keys = {-4, -4, -4, -3, -3, -4, -2, -3, -2, -2, -3, -1, -1, -1, -1, -2};
        int[] then = {1, 3, 0, 3, 2, 3, 2, 0, 2, 1, 0, 1, 2, 3, 1, 3};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            expect((byte) then[i], () -> get(canvas, "mapIndex"));
        }
        // Indexed by location; location 0 stays out of the loop because it opens the shop screen
        // 13 rather than a menu.
        int[] menus = {0, 20, 30, 40};
        for (int location = 1; location < 4; location++) {
            enter(location, menus[location]);
            // Two downs and fire pick each location's third item, which returns to the map.
            keys(-2, -2, -5);
            await(99);
        }
        enter(0, 13);
        // Entering location 0 leaves the shop in its menu state 10.
        expect(10, Phone::shopState);
    }

    @Test
    public void optionsMenuReachesTheTitleMusicAndHelp() throws Exception {
        map(0);
        key(-6);
        await(98);
        boolean music = GameCanvas.musicOn;
        // The options screen's second item toggles music, and the player follows: STARTED when
        // music is on, a null field (read here as -1) when it is off.
        keys(-2, -5);
        expect(!music, () -> GameCanvas.musicOn);
        expect(GameCanvas.musicOn ? Player.STARTED : -1, () -> {
            Player player = (Player) get(canvas, "backgroundMusic");
            return player == null ? -1 : player.getState();
        });
        key(-5);
        expect(music, () -> GameCanvas.musicOn);
        // The third item opens help with scrollY at 112; -7 twice goes back to options and then to
        // the map.
        keys(-2, -5);
        await(-6);
        assertEquals(112, get(canvas, "scrollY"));
        key(-7);
        await(98);
        key(-7);
        await(99);
        key(-6);
        await(98);
        // Fire on the first options item returns to the title menu and reloads its background
        // image.
        key(-5);
        await(-9);
        assertNotNull(get(canvas, "startBg"));
    }

    @Test
    public void randomEventsAddOrTakeMoneyNeverBelowZero() throws Exception {
        SushiGameCanvas shop = map(0);
        enter(1, 20);
        key(-2);
        boolean added = false, floored = false;
        // Runs events until both a gain and a loss that hit the floor have been seen, giving up
        // after 60 events.
        for (int i = 0; i < 60 && !(added && floored); i++) {
            // 30 coins before each event, so the 50 and 80 losses floor and the others do not.
            int before = shop.money = 30;
            key(-5);
            await(22);
            // Column 0 of the event's row is "1" for a gain and anything else for a loss; column 1
            // is the amount.
            String[] event = GameData.eventTable[(Integer) get(canvas, "randomIdx")];
            int amount = Integer.parseInt(event[1]);
            if (event[0].equals("1")) {
                assertEquals(before + amount, shop.money);
                added = true;
            } else {
                // A loss is clamped at zero: 30 minus 50 leaves 0, not -20.
                assertEquals(Math.max(0, before - amount), shop.money);
                floored |= before < amount;
            }
            // Fire returns to menu 20 with the highlight still on the event item, so the next fire
            // triggers another event.
            key(-5);
            await(20);
        }
        assertTrue(added && floored);
    }

    /** Waits for the memory game's input state and types the level's digits, or wrong ones. */
    static void play(boolean right) throws Exception {
        Object game = get(canvas, "memoryGame");
        expect((byte) 3, () -> get(game, "state"));
        // A wrong digit is n % 9 + 1, which differs from n for every digit 0 to 9 (9 becomes 1);
        // '#' submits, and state 5 shows result 0 for success or 1 for failure.
        for (int n : (int[]) get(game, "numbers")) key('0' + (right ? n : n % 9 + 1));
        key('#');
        expect((byte) 5, () -> get(game, "state"));
        assertEquals((byte) (right ? 0 : 1), get(game, "result"));
    }

    @Test
    public void memoryGameBanksTheRunningScoreOnlyAfterASuccess() throws Exception {
        // Fire twice from location 1's menu opens the memory game (24) with 100 coins in hand.
        SushiGameCanvas shop = map(100);
        enter(1, 20);
        key(-5);
        await(21);
        key(-5);
        await(24);
        Object game = get(canvas, "memoryGame");
        play(true);
        // Level 1 adds 5 to the running score; -6 then starts level 2, whose success raises it to
        // 12.
        assertEquals(5, get(game, "cumulativeScore"));
        key(-6);
        expect((byte) 2, () -> get(game, "level"));
        play(true);
        assertEquals(12, get(game, "cumulativeScore"));
        // Leaving with -7 banks the running score: 100 + 12 = 112.
        key(-7);
        await(21);
        assertEquals(112, shop.money);

        key(-5);
        await(24);
        // After a failure, -6 goes back to level 1 instead of on, and a second failure follows.
        play(false);
        key(-6);
        expect((byte) 1, () -> get(get(canvas, "memoryGame"), "level"));
        play(false);
        set(get(canvas, "memoryGame"), "level", (byte) 10);
        // The pause lets the loop repaint with level forced to 10; pixels 0 to 99 of row 160 in
        // the back buffer must then hold no pure white.
        Thread.sleep(300);
        int[] row = new int[100];
        ((Image) get(canvas, "backBuffer")).getRGB(row, 0, 100, 0, 160, 100, 1);
        for (int p : row) assertNotEquals("the all-cleared message after a failure", 0xffffff, p & 0xffffff);
        // Leaving after failures banks nothing, so money stays at 112.
        key(-7);
        await(21);
        assertEquals(112, shop.money);
    }

    @Test
    public void catchingGameScoresTwoACatchAndPaysOnLeaving() throws Exception {
        SushiGameCanvas shop = map(0);
        enter(2, 30);
        key(-5);
        await(31);
        key(-5);
        // Fire twice from location 2's menu opens the catching game (35); state 2 waits for fire,
        // and state 4 is play.
        await(35);
        Object game = get(canvas, "catchingGame");
        expect((byte) 2, () -> get(game, "state"));
        key(-5);
        expect((byte) 4, () -> get(game, "state"));
        Object[] ponds = (Object[]) get(game, "ponds");
        int caught = 0;
        // Presses digit '1' + i for the first pond that is active with under 10 frames, each catch
        // adding 2 to score; 400 tries of about 20 ms bound the wait.
        for (int tries = 0; caught < 2 && tries < 400; tries++) {
            for (int i = 0; i < ponds.length; i++) {
                if ((Boolean) get(ponds[i], "active") && (Integer) get(ponds[i], "frames") < 10) {
                    key('1' + i);
                    caught++;
                    expect(2 * caught, () -> get(game, "score"));
                    break;
                }
            }
            Thread.sleep(20);
        }
        assertEquals(2, caught);
        // The first -7 ends the round (state 5) and the second leaves and pays the score, so two
        // catches give 4 coins.
        key(-7);
        expect((byte) 5, () -> get(game, "state"));
        key(-7);
        await(31);
        assertEquals(4, shop.money);
    }

    @Test
    public void pegSolitaireJumpsGivesUpAndWins() throws Exception {
        SushiGameCanvas shop = map(0);
        enter(2, 30);
        key(-5);
        await(31);
        // The menu's second item opens peg solitaire (32).
        key(-2);
        key(-5);
        await(32);
        Object game = get(canvas, "puzzleGame");
        expect(1, () -> get(game, "state"));
        // The keys select the peg at row 3, column 1 and jump it over column 2 into column 3, as
        // the board checks show; a jump scores 2.
        keys(-2, -2, -2, -3, -5, -4, -4, -5);
        expect(2, () -> get(game, "score"));
        byte[][] board = (byte[][]) get(game, "board");
        assertEquals(0, board[3][1]);
        assertEquals(0, board[3][2]);
        assertEquals(1, board[3][3]);
        // Giving up with -7 shows screen 34 and pays nothing.
        key(-7);
        await(34);
        assertEquals(0, shop.money);

        key(-5);
        await(32);
        set(game, "board", pegs(3, 1, 3, 2));
        // With only the pegs at (3,1) and (3,2) on the board, the same jump leaves one peg, which
        // wins (33) and pays its 2.
        keys(-2, -2, -2, -3, -5, -4, -4, -5);
        await(33);
        assertEquals(2, shop.money);

        // A second jump confirmed while the first one's smoke shows waits for it, and both score.
        key(-5);
        await(32);
        set(game, "board", pegs(3, 1, 3, 2, 3, 4));
        // The first jump lands on (3,3); the raw presses, sent with no wait, select that peg and
        // jump it over (3,4) into (3,5), so two jumps score 4 and money goes from 2 to 6.
        keys(-2, -2, -2, -3, -5, -4, -4, -5);
        expect(3, () -> get(game, "selCol"));
        for (int k : new int[] {-4, -4, -5}) {
            display().keyPressed(k);
            display().keyReleased(k);
        }
        await(33);
        assertEquals(6, shop.money);
        assertEquals(0, ((byte[][]) get(game, "board"))[3][2]);

        // No win while the only move left lands on the cell whose smoke still shows.
        key(-5);
        await(32);
        set(game, "board", pegs(0, 2, 1, 2, 2, 2, 3, 1, 3, 2));
        set(game, "stage", (byte) 1);
        // After the first jump the pegs at (0,2), (1,2), (2,2) and (3,3) remain, and the only jump
        // left, (1,2) over (2,2), lands on (3,2), the cell the first jump just cleared.
        keys(-2, -2, -2, -3, -5, -4, -4, -5);
        expect(2, () -> get(game, "score"));
        assertEquals(false, get(game, "won"));
        // Giving up shows 34, and a second -7 returns to location 2's menu.
        key(-7);
        await(34);
        key(-7);
        await(31);
    }

    /** A board with pegs only at the given cells, each a row and a column. */
    static byte[][] pegs(int... cells) {
        // Cells outside the cross, the four 2 by 2 corners such as (0,0) or (6,5), hold 9; cells
        // are read as row, column pairs, so an odd count throws.
        byte[][] board = new byte[7][7];
        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 7; j++)
                if ((i < 2 || i > 4) && (j < 2 || j > 4)) board[i][j] = 9;
        for (int c = 0; c < cells.length; c += 2) board[cells[c]][cells[c + 1]] = 1;
        return board;
    }

    @Test
    public void instituteSellsEachIngredientOnceForItsPrice() throws Exception {
        SushiGameCanvas shop = map(8400);
        enter(3, 40);
        key(-5);
        await(41);
        // Money left after each purchase: 8400 - 1200 = 7200, then 2200 and 4000 more.
        int[] left = {7200, 5000, 1000};
        for (int column = 0; column < 3; column++) {
            assertFalse(shop.inventory[column][1]);
            key(-5);
            // Fire opens 44 and a second fire opens 45, which returns to 41 without another key.
            await(44);
            key(-5);
            await(45);
            await(41);
            assertEquals(left[column], shop.money);
            assertTrue(shop.inventory[column][1]);
            if (column < 2) key(-4);
        }
        // Fire on the already bought third item shows 42 instead of buying again, and money is
        // unchanged.
        key(-5);
        await(42);
        key(-5);
        await(41);
        // The next row's third item shows 43; after closing, it is still not owned and no money
        // was taken.
        key(-2);
        key(-5);
        await(43);
        key(-7);
        await(41);
        assertFalse(shop.inventory[2][2]);
        assertEquals(1000, shop.money);

        // Back on the map and into the shop, where ingredient 1, now owned, reaches the exam's
        // style choice.
        keys(-7, -2, -2, -5);
        await(99);
        enter(0, 13);
        open(0, 0);
        keys(-6, -2, -6);
        expect(true, () -> get(shop, "choosingStyle"));
    }
}
