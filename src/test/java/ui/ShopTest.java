/*
 * Drives the sushi shop from a new or continued game. It covers the exam rounds with their scores
 * and stage changes, the game over and ending states, the info screens, the fridge and saving.
 * cook is the shared exam round. It freezes the gauge pointer by reflection, so each score follows
 * only from the chosen position.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.Phone.*;

import java.util.Arrays;

import org.junit.Test;

public class ShopTest {

    /**
     * ALL owns every stage's three ingredients; FIRST owns only stage 0's first.
     */
    static final boolean[] ALL = {true, true, true, true, true, true, true, true, true};
    static final boolean[] FIRST = {true, false, false, false, false, false, false, false, false};

    /** Title item 0: the city transition, the story, then the shop's dialogue. */
    static SushiGameCanvas newGame() throws Exception {
        title();
        // Title item 0 passes through the city transition (-8) and the story (-7) to the shop's
        // screen in dialogue state 13.
        choose(0);
        await(-8);
        await(-7);
        key(-5);
        await(13);
        expect(13, Phone::shopState);
        return shop();
    }

    /** One exam round: opens 考核, picks the ingredient and style, stops the gauge at pos. */
    static int cook(int ingredient, int style, int pos) throws Exception {
        SushiGameCanvas shop = shop();
        open(0, 0);
        key(-6);
        while ((Integer) get(shop, "ingredientCursor") != ingredient) key(-2);
        key(-6);
        expect(true, () -> get(shop, "choosingStyle"));
        while ((Integer) get(shop, "toolCursor") != style) key(-4);
        set(shop, "pointerSpeed", 0);
        set(shop, "pointerPos", pos);
        // With speed 0 the pointer stays at pos; the first -6 starts cooking, the second stops the
        // gauge and fixes the score, and -7 closes the exam.
        key(-6);
        expect(true, () -> get(shop, "isCooking"));
        key(-6);
        expect(true, () -> get(shop, "gaugeStopped"));
        int score = (Integer) get(shop, "score");
        key(-7);
        expect(false, () -> shop.unlocked[0][0]);
        return score;
    }

    @Test
    public void newGameShowsTheDialogueSentenceBySentence() throws Exception {
        SushiGameCanvas shop = newGame();
        // Fire moves the dialogue from sentence 0 to 1, and -6 skips to the menu with the exam
        // still closed.
        until(() -> (Boolean) get(shop, "typing2"), 10000);
        assertEquals((byte) 0, get(shop, "dialogueIndex"));
        key(-5);
        expect((byte) 1, () -> get(shop, "dialogueIndex"));
        key(-6);
        expect(10, Phone::shopState);
        assertFalse(shop.unlocked[0][0]);
    }

    @Test
    public void examCooksAnOwnedIngredientOnceAndKeepsTheDish() throws Exception {
        SushiGameCanvas shop = newGame();
        key(-6);
        expect(10, Phone::shopState);
        open(0, 0);
        key(-6);
        expect(true, () -> get(shop, "inKitchen"));
        // Ingredient 1 is not owned in a new game, so -6 on it does not reach the style choice;
        // ingredient 0 does.
        key(-2);
        key(-6);
        assertEquals(false, get(shop, "choosingStyle"));
        key(-1);
        key(-6);
        expect(true, () -> get(shop, "choosingStyle"));
        // Right and left move the style cursor between 0 and 1.
        key(-4);
        expect(1, () -> get(shop, "toolCursor"));
        key(-3);
        expect(0, () -> get(shop, "toolCursor"));
        key(-6);
        expect(true, () -> get(shop, "isCooking"));
        set(shop, "pointerSpeed", 0);
        set(shop, "pointerPos", 50);
        // With the pointer held at 50, ingredient 0 in style 0 scores 96, which goes into stage
        // 0's total, the first fridge slot and the round count.
        key(-6);
        expect(96, () -> get(shop, "score"));
        assertEquals(96, ((int[]) get(shop, "mastered"))[0]);
        assertEquals("/bp_000.png", ((String[]) get(shop, "dishes"))[0]);
        assertEquals(1, get(shop, "roundCount"));
        key(-7);
        expect(false, () -> shop.unlocked[0][0]);

        // A second exam on the same ingredient still reaches the style choice, but -6 there no
        // longer starts cooking.
        open(0, 0);
        keys(-6, -6);
        expect(true, () -> get(shop, "choosingStyle"));
        key(-6);
        assertEquals(false, get(shop, "isCooking"));
        key(-7);
    }

    @Test
    public void scoresFollowTheGaugeAndAPassOpensTheNextExaminer() throws Exception {
        seed(ALL, new String[0], 0, 0, 0, 0, 0, 0);
        // The pointer's distance from 50 sets the share of the base score; for example 48 is 2
        // away and gives 90% of 80 = 72.
        SushiGameCanvas shop = resume();
        assertEquals(214, cook(1, 0, 51)); // 95 at 120% is 114, +100
        assertEquals(96, cook(0, 0, 50)); // 120% below 100: no bonus
        assertEquals(72, cook(0, 1, 48)); // 90%
        assertEquals(64, cook(0, 2, 55)); // 80%
        assertEquals(59, cook(1, 1, 58)); // 70% of 85
        // 214 + 96 + 72 + 64 + 59 = 505 passes stage 0: the examiner's dialogue (13) opens, stage
        // becomes 1 and stage 1's first ingredient is owned.
        assertEquals(505, ((int[]) get(shop, "mastered"))[0]);
        expect(13, Phone::shopState);
        assertEquals(1, shop.stage);
        assertTrue(shop.inventory[1][0]);
        key(-6);
        expect(10, Phone::shopState);
        assertEquals(56, cook(0, 2, 36)); // 70% up to 14 away
        assertEquals(57, cook(1, 0, 74)); // 60% of 95 up to 24 away
        assertEquals(40, cook(0, 0, 75)); // 50% from 25 away
        // 56 + 57 + 40 = 153 is stage 1's total; the eight rounds include stage 0's five.
        assertEquals(153, ((int[]) get(shop, "mastered"))[1]);
        assertEquals(8, get(shop, "roundCount"));
    }

    @Test
    public void gameOverThenBackReturnsToTheTitleMenu() throws Exception {
        String[] four = {"/bp_001.png", "/bp_001.png", "/bp_001.png", "/bp_001.png"};
        // The save holds four dishes and four rounds, so this cook is the fifth, and its 96 for
        // stage 0 ends in game over (12).
        seed(FIRST, four, 0, 0, 4, 0, 0, 0);
        SushiGameCanvas shop = resume();
        assertEquals(96, cook(0, 0, 50));
        expect(12, Phone::shopState);
        until(() -> (Boolean) get(shop, "menuHintVisible"), 60000);
        // Once the menu hint shows, -7 returns to the title, whose highlight then moves one step
        // down, modulo its seven items.
        key(-7);
        await(-9);
        assertNotNull(get(canvas, "startBg"));
        Object highlight = get(canvas, "menuIndex");
        key(-2);
        expect((byte) (((Byte) highlight + 1) % 7), () -> get(canvas, "menuIndex"));
    }

    @Test
    public void fifteenRoundsOpenTheEndingOnlyAfterTheLastPass() throws Exception {
        String[] fourteen = new String[14];
        Arrays.fill(fourteen, "/bp_001.png");
        // Stage 2 with 14 rounds: the 15th round adds 96 to a stage total of 200, and 296 ends in
        // game over (12).
        seed(ALL, fourteen, 0, 2, 14, 400, 400, 200);
        resume();
        assertEquals(96, cook(0, 0, 50));
        expect(12, Phone::shopState);

        // Starting from 390, the total becomes 486, which opens the ending (11) and records stage
        // 2 as bestStage.
        seed(ALL, fourteen, 0, 2, 14, 400, 400, 390);
        SushiGameCanvas shop = resume();
        assertEquals(96, cook(0, 0, 50));
        expect(11, Phone::shopState);
        assertEquals(2, get(shop, "bestStage"));
    }

    @Test
    public void requirementsAndAbilityOpenAndClose() throws Exception {
        seed(ALL, new String[0], 0, 0, 0, 0, 0, 0);
        SushiGameCanvas shop = resume();
        // Requirements (0,1) and ability (0,2) each close with -7.
        open(0, 1);
        key(-7);
        expect(false, () -> shop.unlocked[0][1]);
        open(0, 2);
        // In the ability view, right and down move the two cursors; from 1, two lefts and two ups
        // give 2, so each wraps over three values, and closing resets the style cursor to 0.
        keys(-4, -2);
        expect(1, () -> get(shop, "toolCursor"));
        expect(1, () -> get(shop, "ingredientCursor"));
        keys(-3, -3, -1, -1);
        expect(2, () -> get(shop, "toolCursor"));
        expect(2, () -> get(shop, "ingredientCursor"));
        key(-7);
        expect(false, () -> shop.unlocked[0][2]);
        assertEquals(0, get(shop, "toolCursor"));
    }

    @Test
    public void fridgeBrowsesTheCookedDishes() throws Exception {
        SushiGameCanvas shop = newGame();
        key(-6);
        open(1, 0);
        // A new game's first fridge slot is empty.
        assertEquals("", ((String[]) get(shop, "dishes"))[0]);
        key(-7);

        seed(FIRST, new String[] {"/bp_000.png", "/bp_011.png"}, 0, 0, 2, 0, 0, 0);
        resume();
        open(1, 0);
        // Right stops at the last cooked dish instead of wrapping, and left goes back to 0.
        key(-4);
        expect(1, () -> get(shop, "recordIndex"));
        key(-4);
        assertEquals(1, get(shop, "recordIndex"));
        keys(-3, -3);
        expect(0, () -> get(shop, "recordIndex"));
        key(-7);
    }

    @Test
    public void saveThenContinueRestoresTheGame() throws Exception {
        noSave();
        title();
        // With no save record, 继续游戏 leaves the title showing and puts the highlight back on item
        // 0.
        choose(2);
        expect((byte) 0, () -> get(canvas, "menuIndex"));
        assertEquals(-9, canvas.screenIndex);

        seed(new boolean[] {true, true, false, false, false, false, false, false, false}, new String[0], 777, 0, 0, 0,
                0, 0);
        SushiGameCanvas shop = resume();
        // Pos 60 is 10 away, and 70% of 95 is 66.5, kept as 66.
        assertEquals(66, cook(1, 0, 60));
        // Item (1,1) saves; the walk to the map and back into the shop leaves that record for the
        // continue below.
        open(1, 1);
        expect(true, () -> get(shop, "saved"));
        key(-7);
        toMap();
        key(-5);
        await(13);
        assertFalse(shop.unlocked[1][2]);
        expect(10, Phone::shopState);

        // Continuing reads the record back, and money, round count, stage 0's total, the dish and
        // the owned ingredients match what was saved.
        SushiGameCanvas back = resume();
        assertEquals(777, back.money);
        assertEquals(1, get(back, "roundCount"));
        assertEquals(66, ((int[]) get(back, "mastered"))[0]);
        assertEquals("/bp_010.png", ((String[]) get(back, "dishes"))[0]);
        assertTrue(back.inventory[0][1]);
        assertFalse(back.inventory[0][2]);
    }
}
