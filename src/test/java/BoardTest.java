/*
 * Drives one running two-player game by key presses and reads BugCrawlCanvas's static fields by
 * reflection. The tests check that a turn moves the cursor and slides a column, that the game ends
 * with a winner and returns to the title menu, and that the options box toggles, returns, quits
 * and keeps its values. Each test starts with Phone.twoPlayerGame, which goes back to the title
 * menu first, so a test may begin wherever the last one left the game. The canvas moves on a
 * thread of its own, so each change that takes time is awaited by polling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** BugCrawlCanvas in a two-player game: a turn, the game's end and the options box. */
public class BoardTest {

    @Test
    public void aTurnMovesTheCursorSlidesItsColumnAndPassesTheTurn() throws Exception {
        Phone.twoPlayerGame();
        // Side and column are kept from before any key, so the waits below can tell a change from
        // the starting state.
        int side = Phone.number(BugCrawlCanvas.class, "currentSide");
        int column = Phone.number(BugCrawlCanvas.class, "cursorColumn");
        Phone.key(Phone.RIGHT);
        Phone.waitUntil("the cursor to move right", () -> Phone.number(BugCrawlCanvas.class, "cursorColumn") == column + 1);
        // The next key is pressed only once canMove is true again, the state the test expects
        // after each cursor step.
        Phone.waitUntil("a move", () -> Phone.flag("canMove"));
        // KEY_NUM4 must act like the LEFT arrow code, taking the cursor back to the column
        // recorded above.
        Phone.key(Canvas.KEY_NUM4);
        Phone.waitUntil("the cursor to move back", () -> Phone.number(BugCrawlCanvas.class, "cursorColumn") == column);
        Phone.waitUntil("a move", () -> Phone.flag("canMove"));
        // Phone.get returns the field's own array, so reading it after the turn sees the slid
        // cells; rows come first, as board[y][column].
        int[][] board = (int[][]) Phone.get(BugCrawlCanvas.class, "board");
        int[] before = new int[11];
        int[] after = new int[11];
        for (int y = 0; y < 11; y++) before[y] = board[y][column];
        Phone.key(Phone.UP);
        Phone.waitUntil("the other side's turn", () -> Phone.number(BugCrawlCanvas.class, "currentSide") != side);
        for (int y = 0; y < 11; y++) after[y] = board[y][column];
        int[] slidUp = new int[11];
        // An up slide moves row y+1 into row y and leaves row 10 empty: arraycopy fills
        // slidUp[0..9] from before[1..10], and slidUp[10] stays 0.
        System.arraycopy(before, 1, slidUp, 0, 10);
        assertArrayEquals(slidUp, after);
        Phone.waitUntil("a move", () -> Phone.flag("canMove"));
        // KEY_NUM8 slides the same column back down on the other side's turn.
        Phone.key(Canvas.KEY_NUM8);
        Phone.waitUntil("the turn to come back", () -> Phone.number(BugCrawlCanvas.class, "currentSide") == side);
        for (int y = 0; y < 11; y++) after[y] = board[y][column];
        // Sliding down puts row y-1 into row y and empties row 0, so the column comes back as it
        // began but with row 0 cleared.
        before[0] = 0;
        assertArrayEquals("slid back down", before, after);
    }

    @Test
    public void theGameEndsWithItsWinnerAndAKeyLeadsToANewGame() throws Exception {
        Phone.twoPlayerGame();
        // Side 2's bugs are left off the shelf, and its bug x is put on a stone at the top of
        // column 5, the column scene puts the cursor on; UP then pushes x off the top and leaves
        // side 2 with no bugs.
        String[] rows = Phone.shelf("a#b#c#.#.#.");
        rows[0] = ".....x.....";
        rows[1] = ".....#.....";
        Phone.scene(0, 0, rows);
        Phone.key(Phone.UP);
        Phone.waitUntil("the end", () -> Phone.flag("gameOver"));
        assertFalse("pushed off the top", Phone.alive(1, 0));
        assertEquals("player 1 won", 0, Phone.number(BugCrawlCanvas.class, "winnerIndex"));
        Phone.waitUntil("the word to drop in", () -> Phone.number(BugCrawlCanvas.class, "endAnimationStep") == 33);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the title menu", () -> Phone.current() instanceof GameCanvas);
        // screenState 1 is the title menu, the state TitleMenuTest reaches from the intro.
        assertEquals(1, Phone.number(GameCanvas.class, "screenState"));
        Phone.twoPlayerGame();
        assertTrue("a new game", Phone.flag("canMove"));
    }

    @Test
    public void theOptionsToggleReturnQuitAndComeBackInTheNextGame() throws Exception {
        Phone.twoPlayerGame();
        assertArrayEquals("the first game's options", new boolean[] {true, true, true, false}, options());
        Phone.key(Phone.LEFT_SOFT_KEY);
        assertTrue(Phone.flag("settingsOpen"));
        // FIRE, LEFT, KEY_NUM6 and LEFT_SOFT_KEY each flip the option under the box's cursor,
        // while DOWN and KEY_NUM8 step down, so all four values end up flipped; each state is
        // asserted straight after its key, with no wait.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM6);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT_SOFT_KEY);
        assertArrayEquals(new boolean[] {false, false, false, true}, options());
        // From quick moves, two steps down reach Return.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertFalse("Return closes the box", Phone.flag("settingsOpen"));
        assertFalse(Phone.flag("gameOver"));
        Phone.key(Phone.LEFT_SOFT_KEY);
        // After reopening, two UPs reach Quit, the same keys Phone.titleMenu uses.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Canvas.KEY_NUM5);
        assertTrue("Quit ends the game", Phone.flag("gameOver"));
        Phone.key(Phone.FIRE);
        Phone.twoPlayerGame();
        // Phone.start runs the emulator with an in-memory record store, so the values kept here
        // last only for this JVM.
        assertArrayEquals("loaded from CREEPYSETTINGS", new boolean[] {false, false, false, true}, options());
    }

    /**
     * The order is sound, vibration, lights, quick moves, matching the expected arrays above.
     */
    private static boolean[] options() throws Exception {
        return new boolean[] {Phone.flag("soundEnabled"), Phone.flag("vibrationEnabled"), Phone.flag("lightsEnabled"), Phone.flag("quickMoves")};
    }
}
