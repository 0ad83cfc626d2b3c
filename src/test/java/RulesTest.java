/*
 * Checks the bugs' rules on one two-player game kept for the whole class. Each case lays out a
 * board with Phone.scene and lets the bugs react, through Phone.settle or a direct call of
 * updateBugs. It then reads bug positions, deaths, escape and remaining counts, the winner and the
 * sound field. scene resets every bug and counter before each layout, so cases within a test do
 * not carry over.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The bugs' rules in updateBugs, finishBug and checkSettled, laid out on the board of a two-player game. */
public class RulesTest {
    private static final String EMPTY = "...........";
    /**
     * Static, so the one game survives JUnit making a new test instance for each method.
     */
    private static BugCrawlCanvas canvas;

    @Before
    public void game() throws Exception {
        if (canvas == null) canvas = Phone.twoPlayerGame();
        // Turned on before every test, overriding whatever the options box left in it.
        Phone.set(BugCrawlCanvas.class, "quickMoves", true);
    }

    @Test
    public void bugsFallWalkForwardEscapeAndDie() throws Exception {
        // Bug a starts in row 2, column 3, above the shelf's stones in row 8; row 7 holds a stone
        // at column 6.
        String[] rows = Phone.shelf("......#..#x");
        rows[2] = "...a.......";
        Phone.scene(0, 0, rows);
        Phone.settle(canvas);
        assertEquals("fell onto the shelf", 7, Phone.bug("bugY", 0, 0));
        // Side 1 walks toward higher columns and stops at 5, the cell before the stone at 6.
        assertEquals("walked on to the stone", 5, Phone.bug("bugX", 0, 0));
        assertTrue(Phone.alive(0, 0));

        // a on column 8 and x on column 2 both leave the board; scene set both escape counts to 0,
        // so each is now 1.
        Phone.scene(0, 0, Phone.shelf("..x.....a.."));
        Phone.settle(canvas);
        assertFalse(Phone.alive(0, 0));
        assertFalse(Phone.alive(1, 0));
        assertArrayEquals("both escaped at the far edge", new int[] {1, 1}, (int[]) Phone.get(BugCrawlCanvas.class, "escapedCounts"));

        rows = Phone.shelf("...a.....#x");
        // The shelf has a gap under a at column 3, so it drops through rows 8 to 10 and off the
        // bottom.
        rows[8] = "###.#######";
        Phone.scene(0, 0, rows);
        Phone.settle(canvas);
        assertFalse("fell off the bottom", Phone.alive(0, 0));
        // scene sets bugsRemaining to the escapes plus the bugs laid out, here 0 + 1, so this
        // death leaves 0.
        assertEquals(0, ((int[]) Phone.get(BugCrawlCanvas.class, "bugsRemaining"))[0]);

        rows = Phone.shelf(".........#x");
        rows[0] = ".....a.....";
        // a stands on a stone at the top of column 5, where scene puts the cursor, so UP pushes it
        // off the board.
        rows[1] = ".....#.....";
        Phone.scene(0, 0, rows);
        Phone.key(Phone.UP);
        // currentSide becoming 1 shows the slide finished and the turn passed.
        Phone.waitUntil("the slide", () -> Phone.number(BugCrawlCanvas.class, "currentSide") == 1);
        assertFalse("pushed off the top", Phone.alive(0, 0));
        assertEquals(0, ((int[]) Phone.get(BugCrawlCanvas.class, "bugsRemaining"))[0]);
    }

    @Test
    public void anyTwoBugsOnOneSquareKillEachOther() throws Exception {
        // c and z, one of each side, meet: each side loses one of its three, leaving 2 and 2.
        meet(0, 2, 1, 2);
        Phone.settle(canvas);
        assertFalse(Phone.alive(0, 2));
        assertFalse(Phone.alive(1, 2));
        int[][] blood = (int[][]) Phone.get(BugCrawlCanvas.class, "bloodState");
        assertTrue("blood", blood[0][2] > 0 && blood[1][2] > 0);
        assertArrayEquals(new int[] {2, 2}, (int[]) Phone.get(BugCrawlCanvas.class, "bugsRemaining"));

        // Two bugs of the same side meet too, so side 1 loses two and keeps 1.
        meet(0, 0, 0, 2);
        Phone.settle(canvas);
        assertFalse(Phone.alive(0, 0));
        assertFalse(Phone.alive(0, 2));
        assertArrayEquals(new int[] {1, 3}, (int[]) Phone.get(BugCrawlCanvas.class, "bugsRemaining"));

        meet(0, 2, 1, 2);
        // simulateBugs is called instead of settle, and the deaths are read straight after it.
        Phone.call(canvas, "simulateBugs");
        assertFalse("the computer's look-ahead reckons the same", Phone.alive(0, 2) || Phone.alive(1, 2));
    }

    /** all six on the shelf, then the second bug moved onto the first one's square */
    private static void meet(int side, int bug, int otherSide, int otherBug) throws Exception {
        // Every bug sits in row 7, so setting only bugX puts the second bug on the first one's
        // square; on this shelf c is at column 4 and z at 10.
        Phone.scene(0, 0, Phone.shelf("a#b#c#x#y#z"));
        ((int[][]) Phone.get(BugCrawlCanvas.class, "bugX"))[otherSide][otherBug] = Phone.bug("bugX", side, bug);
    }

    @Test
    public void theWinnerIsDecidedOnceAllBugsAreStill() throws Exception {
        // Each case gives its name, side 1's and side 2's escapes, row 7 of the shelf, and the
        // winner: -1 for no end yet, and 2 for the all-gone cases with no escapes or even escapes.
        // In the ninth, side 1 has 2 escaped and 1 on the board against side 2's 1 on the board,
        // and side 1 wins.
        Object[][] cases = {
            {"nobody is done", 0, 0, "a#b#c#x#y#z", -1},
            {"all three of side 1 escaped", 3, 0, ".#.#.#x#y#z", 0},
            {"all three of side 2 escaped", 0, 3, "a#b#c#.#.#.", 1},
            {"side 2 wiped out", 0, 0, "a#b#c#.#.#.", 0},
            {"side 1 wiped out", 0, 0, ".#.#.#x#y#z", 1},
            {"both wiped out", 0, 0, ".#.#.#.#.#.", 2},
            {"all gone, escapes even", 1, 1, ".#.#.#.#.#.", 2},
            {"all gone, side 1 escaped more", 2, 1, ".#.#.#.#.#.", 0},
            {"side 1's escapes outnumber side 2's bugs left", 2, 0, "a#.#.#x#.#.", 0},
            {"side 2's escapes outnumber side 1's bugs left", 0, 2, "a#.#.#x#.#.", 1},
        };
        for (Object[] c : cases) {
            Phone.scene((Integer) c[1], (Integer) c[2], Phone.shelf((String) c[3]));
            // updateBugs is called once with no wait, so gameOver and winnerIndex are read as it
            // leaves them.
            Phone.call(canvas, "updateBugs");
            int winner = (Integer) c[4];
            // For -1, only the absence of an end is checked.
            assertEquals((String) c[0], winner >= 0, Phone.flag("gameOver"));
            if (winner >= 0) assertEquals((String) c[0], winner, Phone.number(BugCrawlCanvas.class, "winnerIndex"));
        }
    }

    @Test
    public void slidesIntoAFullCellAndCursorMovesOffTheBoardAreRefused() throws Exception {
        String[] rows = Phone.shelf("a#b#c#x#y#z");
        // Stones at the top and bottom of column 5, the cursor's column, leave no empty cell to
        // slide into either way.
        rows[0] = ".....#.....";
        rows[10] = ".....#.....";
        Phone.scene(0, 0, rows);
        Phone.key(Phone.UP);
        Phone.key(Phone.DOWN);
        // slideOffsetY still 0 shows neither slide began.
        assertEquals(0, Phone.number(BugCrawlCanvas.class, "slideOffsetY"));
        // Columns 1 and 9 are taken as the cursor's limits, the same range ComputerTest allows for
        // the computer's moveColumn.
        Phone.set(BugCrawlCanvas.class, "cursorColumn", 1);
        Phone.key(Phone.LEFT);
        Phone.set(BugCrawlCanvas.class, "cursorColumn", 9);
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.number(BugCrawlCanvas.class, "slideOffsetX"));
        assertTrue("still side 1's move", Phone.flag("canMove"));
    }

    @Test
    public void aDyingOrEscapingBugPlaysATuneUnlessSoundIsOff() throws Exception {
        // The test relies on a new object being put in the sound field each time a tune is made,
        // comparing references.
        Phone.set(BugCrawlCanvas.class, "soundEnabled", true);
        Object sound = Phone.get(BugCrawlCanvas.class, "sound");
        String[] rows = Phone.shelf(EMPTY);
        // A bug in row 10 has no stone under it and falls off the bottom.
        rows[10] = "...a.......";
        Phone.scene(0, 0, rows);
        Phone.settle(canvas);
        // Java evaluates the arguments left to right, so the old object is compared, and sound
        // then holds the new one for the next check.
        assertNotSame("died", sound, sound = Phone.get(BugCrawlCanvas.class, "sound"));

        // A bug on column 10 is already at the edge it walks to, so it escapes.
        Phone.scene(0, 0, Phone.shelf("..........a"));
        Phone.settle(canvas);
        assertNotSame("escaped", sound, sound = Phone.get(BugCrawlCanvas.class, "sound"));

        Phone.set(BugCrawlCanvas.class, "soundEnabled", false);
        // The bottom-row layout again, now with sound off: the bug still dies, but the field keeps
        // the same object.
        Phone.scene(0, 0, rows);
        Phone.settle(canvas);
        assertFalse(Phone.alive(0, 0));
        assertSame("sound off", sound, Phone.get(BugCrawlCanvas.class, "sound"));
    }
}
