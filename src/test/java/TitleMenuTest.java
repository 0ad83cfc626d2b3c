import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GameCanvas: the intro, the title menu, the help and the bug choice, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    @Test
    public void step1StartShowsTheIntroThenAnyKeyTheTitleMenu() throws Exception {
        Phone.start();
        assertEquals(0, Phone.number(GameCanvas.class, "screenState"));
        Phone.waitUntil("the logo to slide in", () -> Phone.number(GameCanvas.class, "logoOffsetY") > 10);
        // The intro's music is held in the music field while the intro shows; step4 expects it to
        // be null once the board appears.
        assertNotNull("intro music", Phone.get(GameCanvas.class, "music"));
        // KEY_NUM2 stands for any key leaving the intro.
        Phone.key(Canvas.KEY_NUM2);
        assertEquals(1, Phone.number(GameCanvas.class, "screenState"));
    }

    @Test
    public void step2TitleMenuCyclesAndWrapsRound() throws Exception {
        Phone.titleMenu();
        GameCanvas.menuSelection = 0;
        // LEFT from entry 0 wraps to 3, so the menu has four entries, 0 to 3.
        Phone.key(Phone.LEFT);
        assertEquals(3, GameCanvas.menuSelection);
        Phone.key(Phone.RIGHT);
        assertEquals(0, GameCanvas.menuSelection);
        // KEY_NUM6 steps right like RIGHT, and KEY_NUM4 steps left like LEFT: 0 goes to 1, then 2,
        // then back to 1.
        Phone.key(Canvas.KEY_NUM6);
        Phone.key(Canvas.KEY_NUM6);
        assertEquals(2, GameCanvas.menuSelection);
        Phone.key(Canvas.KEY_NUM4);
        assertEquals(1, GameCanvas.menuSelection);
    }

    @Test
    public void step3HelpScrollsAndAnyKeyClosesIt() throws Exception {
        Phone.titleMenu();
        GameCanvas.menuSelection = 2;
        // KEY_NUM5 selects like FIRE.
        Phone.key(Canvas.KEY_NUM5);
        assertTrue(GameCanvas.helpVisible);
        Phone.waitUntil("the help to scroll", () -> Phone.number(GameCanvas.class, "helpScrollY") > -30);
        // RIGHT would otherwise step the menu, as in step2; here it only closes the help.
        Phone.key(Phone.RIGHT);
        assertFalse(GameCanvas.helpVisible);
        assertEquals("the key that closes the help moves nothing", 2, GameCanvas.menuSelection);
    }

    @Test
    public void step4OnePlayerGivesTheComputerAnotherBugAtDifficultyFive() throws Exception {
        Phone.titleMenu();
        GameCanvas.menuSelection = 0;
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.number(GameCanvas.class, "screenState"));
        // RIGHT moves the bug cursor from 0 to 1, and FIRE gives bug 1 to player 1.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the board", () -> Phone.current() instanceof BugCrawlCanvas);
        int[] sideBugType = (int[]) Phone.get(BugCrawlCanvas.class, "sideBugType");
        assertEquals(1, sideBugType[0]);
        // The computer's bug must differ from the player's and be one of the six types, 0 to 5.
        assertNotEquals(1, sideBugType[1]);
        assertTrue(sideBugType[1] >= 0 && sideBugType[1] < 6);
        assertTrue(Phone.flag("aiEnabled"));
        assertEquals(5, Phone.number(BugCrawlCanvas.class, "difficulty"));
        assertNull(Phone.get(GameCanvas.class, "music"));
    }

    @Test
    public void step5TwoPlayerCursorSkipsPlayerOnesBug() throws Exception {
        Phone.titleMenu();
        GameCanvas.menuSelection = 1;
        // On Two Player, LEFT from bug 0 wraps round to 5, and FIRE gives 5 to player 1; the
        // cursor then moves to 0 for player 2.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT);
        assertEquals("player 1's cursor wraps round", 5, Phone.number(GameCanvas.class, "bugCursor"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.number(GameCanvas.class, "bugCursor"));
        // For player 2 the cursor steps over 5 both ways: LEFT from 0 lands on 4, and RIGHT from 4
        // lands on 0.
        Phone.key(Phone.LEFT);
        assertEquals("skips player 1's bug as it wraps left", 4, Phone.number(GameCanvas.class, "bugCursor"));
        Phone.key(Phone.RIGHT);
        assertEquals("skips player 1's bug", 0, Phone.number(GameCanvas.class, "bugCursor"));
        // LEFT goes back to 4, which player 2 then takes.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the board", () -> Phone.current() instanceof BugCrawlCanvas);
        int[] sideBugType = (int[]) Phone.get(BugCrawlCanvas.class, "sideBugType");
        assertEquals(5, sideBugType[0]);
        assertEquals(4, sideBugType[1]);
        assertFalse(Phone.flag("aiEnabled"));
    }
}
