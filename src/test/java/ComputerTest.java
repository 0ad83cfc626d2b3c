/*
 * Starts one-player games and checks the computer's reply on side 2's turn, reading the column and
 * direction it chose from moveColumn and moveDirection and comparing the board with a copy taken
 * before. The first test lets side 1 slide up, then waits for the turn to pass to the computer and
 * back. The second hands the computer a board where every column's top cell is full.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The computer opponent of a one-player game: it slides a column by itself on side 2's turn. */
public class ComputerTest {

    @Test
    public void onSideTwosTurnTheComputerSlidesAColumnByItself() throws Exception {
        onePlayerGame();
        // The board is copied row by row because the live array is slid in place.
        int[][] before = copy((int[][]) Phone.get(BugCrawlCanvas.class, "board"));
        int column = Phone.number(BugCrawlCanvas.class, "cursorColumn");
        Phone.key(Phone.UP);
        // The player's own up slide is applied to the copy, so it matches the board the computer
        // starts from.
        for (int y = 0; y < 11; y++) before[y][column] = y < 10 ? before[y + 1][column] : 0;
        Phone.waitUntil("the computer's turn", () -> Phone.number(BugCrawlCanvas.class, "currentSide") == 1);
        Phone.waitUntil("the computer's move", () -> Phone.number(BugCrawlCanvas.class, "currentSide") == 0);
        assertLegalSlide(before);
    }

    @Test
    public void withEveryTopFullTheComputerSlidesDown() throws Exception {
        onePlayerGame();
        String[] rows = Phone.shelf("a#b#c#x#y#z");
        // A stone on top of every column leaves no empty top cell, so only a down slide can pass
        // assertLegalSlide.
        rows[0] = "###########";
        Phone.scene(0, 0, rows);
        int[][] before = copy((int[][]) Phone.get(BugCrawlCanvas.class, "board"));
        // The turn is handed to side 2 directly and updateBugs is called, so the laid-out board is
        // not changed by a player's move first.
        Phone.set(BugCrawlCanvas.class, "currentSide", 1);
        Phone.call(Phone.current(), "updateBugs");
        Phone.waitUntil("the computer's move", () -> Phone.number(BugCrawlCanvas.class, "currentSide") == 0);
        // Direction 1 is down; assertLegalSlide treats a negative direction as up.
        assertEquals(1, Phone.number(BugCrawlCanvas.class, "moveDirection"));
        assertLegalSlide(before);
    }

    /** One Player, and player 1 takes the first bug */
    private static void onePlayerGame() throws Exception {
        Phone.titleMenu();
        // Entry 0 is One Player; the second FIRE takes the bug under the cursor for player 1.
        GameCanvas.menuSelection = 0;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("side 1's move", () -> Phone.current() instanceof BugCrawlCanvas && Phone.flag("canMove")
            && Phone.number(BugCrawlCanvas.class, "currentSide") == 0);
    }

    /** the column the computer chose, in the direction it chose, slid one block into an empty cell */
    private static void assertLegalSlide(int[][] before) throws Exception {
        int column = Phone.number(BugCrawlCanvas.class, "moveColumn");
        int direction = Phone.number(BugCrawlCanvas.class, "moveDirection");
        int[][] after = (int[][]) Phone.get(BugCrawlCanvas.class, "board");
        assertTrue("column " + column, column >= 1 && column <= 9);
        // An up slide fills row 0 and a down slide fills row 10, so that cell had to be empty.
        assertEquals("the cell it moves into was empty", 0, before[direction < 0 ? 0 : 10][column]);
        for (int y = 0; y < 11; y++) {
            // Each row holds what stood one row against the slide: with direction 1, row 5 takes
            // row 4, and row 0, whose source is -1, must be empty.
            int from = y - direction;
            assertEquals("row " + y, from < 0 || from > 10 ? 0 : before[from][column], after[y][column]);
        }
    }

    private static int[][] copy(int[][] board) {
        int[][] copy = new int[11][];
        // Each row is cloned, since cloning only the outer array would share the rows.
        for (int y = 0; y < 11; y++) copy[y] = board[y].clone();
        return copy;
    }
}
