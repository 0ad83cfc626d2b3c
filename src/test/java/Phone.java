import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * The phone for the tests: CreepyCrawlies started by MicroEmulator's headless runner, keys pressed on the
 * current canvas with the codes the code reads, and the canvases' state read and laid out by name.
 */
class Phone {
    /**
     * These raw key codes reach keyPressed as they are, so they must equal the codes the canvases
     * test for.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT_KEY = -6;

    private static boolean started;

    /** starts the MIDlet once in this JVM, on a thread of its own (startApp never returns) */
    static synchronized void start() throws Exception {
        // Later calls return at once, so every test shares one MIDlet and begins from whatever
        // screen the last test left.
        if (started) return;
        started = true;
        // The system class loader lets the statics read here belong to the classes the MIDlet
        // runs. An in-memory record store keeps saved settings only for this JVM.
        Thread phone = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CreepyCrawlies"}));
        // A daemon thread, so the JVM can exit once the tests end even though startApp never
        // returns.
        phone.setDaemon(true);
        phone.start();
        waitUntil("the first screen", () -> current() instanceof GameCanvas);
    }

    /** the screen showing, or null before the MIDlet starts and from the moment it ends */
    static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletContext context = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
        DisplayAccess display = context == null ? null : context.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static void key(int keyCode) {
        Displayable screen = current();
        // Keys are pressed on the test thread. A null screen gives a NullPointerException, and any
        // screen but the two canvases gives a ClassCastException.
        if (screen instanceof GameCanvas) ((GameCanvas) screen).keyPressed(keyCode);
        else ((BugCrawlCanvas) screen).keyPressed(keyCode);
    }

    static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Only static fields can be read. An instance field with a null target throws
        // NullPointerException.
        return field.get(null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static boolean flag(String name) throws Exception {
        return (Boolean) get(BugCrawlCanvas.class, name);
    }

    static int number(Class<?> owner, String name) throws Exception {
        return (Integer) get(owner, name);
    }

    static void call(Object target, String method) throws Exception {
        // Only a no-argument method declared on the target's own runtime class is found, not an
        // inherited one.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gets at most 15 seconds, polled every 5 ms. A condition that throws ends the
        // wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    /** back to the title menu as a player gets there: Quit in the options box, then any key */
    static void titleMenu() throws Exception {
        start();
        if (current() instanceof BugCrawlCanvas) {
            // While the game runs, Quit goes through the options box. Once the game is over, a
            // single key leads back.
            waitUntil("a move", () -> flag("canMove") || flag("gameOver"));
            if (!flag("gameOver")) {
                key(LEFT_SOFT_KEY);
                key(UP);
                key(UP);
                key(FIRE);
            }
            key(FIRE);
            waitUntil("the title menu", () -> current() instanceof GameCanvas);
        }
        // Screen 0 is the intro, and any key leaves it for the menu.
        if (number(GameCanvas.class, "screenState") == 0) key(FIRE);
    }

    /** a new two-player game waiting for a move: Two Player, and each player takes the bug under the cursor */
    static BugCrawlCanvas twoPlayerGame() throws Exception {
        titleMenu();
        // menuSelection is static and outlives each game, so it is reset before RIGHT moves it to
        // Two Player, entry 1.
        GameCanvas.menuSelection = 0;
        key(RIGHT);
        // The first FIRE opens the bug choice, and the next two each take the bug under the
        // cursor.
        key(FIRE);
        key(FIRE);
        key(FIRE);
        waitUntil("the board", () -> current() instanceof BugCrawlCanvas && (flag("canMove") || flag("gameOver")));
        return (BugCrawlCanvas) current();
    }

    /**
     * Lays out the board once the bugs are still: '#' a stone, '.' an empty cell, a b c side 1's bugs and
     * x y z side 2's; a bug not on the board is gone, escaped0 and escaped1 of them escaped. Side 1 to move.
     */
    static void scene(int escaped0, int escaped1, String... rows) throws Exception {
        // Waiting for still bugs keeps the game from moving them while the arrays are overwritten.
        waitUntil("the bugs to stop", () -> flag("allSettled") && number(BugCrawlCanvas.class, "slideOffsetY") == 0);
        int[][] board = (int[][]) get(BugCrawlCanvas.class, "board");
        boolean[][] alive = (boolean[][]) get(BugCrawlCanvas.class, "bugAlive");
        boolean[][] placed = (boolean[][]) get(BugCrawlCanvas.class, "bugPlaced");
        int[][] bugX = (int[][]) get(BugCrawlCanvas.class, "bugX");
        int[][] bugY = (int[][]) get(BugCrawlCanvas.class, "bugY");
        int[][] offsetX = (int[][]) get(BugCrawlCanvas.class, "moveOffsetX");
        int[][] offsetY = (int[][]) get(BugCrawlCanvas.class, "moveOffsetY");
        int[][] blood = (int[][]) get(BugCrawlCanvas.class, "bloodState");
        int[] remaining = (int[]) get(BugCrawlCanvas.class, "bugsRemaining");
        int[] escaped = (int[]) get(BugCrawlCanvas.class, "escapedCounts");
        escaped[0] = escaped0;
        escaped[1] = escaped1;
        // bugsRemaining starts at the escaped count and gains one per bug laid out. For example, 2
        // escaped plus a and b on the board gives 4.
        remaining[0] = escaped0;
        remaining[1] = escaped1;
        for (int side = 0; side < 2; side++) {
            for (int bug = 0; bug < 3; bug++) {
                alive[side][bug] = false;
                // Every bug is first marked placed and dead, and only the letters found below come
                // back alive.
                placed[side][bug] = true;
                offsetX[side][bug] = 0;
                offsetY[side][bug] = 0;
                blood[side][bug] = 0;
            }
        }
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 11; x++) {
                char cell = rows[y].charAt(x);
                // Any other character, bug letters included, leaves the cell empty.
                board[y][x] = cell == '#' ? 1 : 0;
                // Index 0 to 5: dividing by 3 gives the side and the remainder gives the bug, so
                // 'y' at 4 is side 1, bug 1.
                int bug = "abcxyz".indexOf(cell);
                if (bug >= 0) {
                    alive[bug / 3][bug % 3] = true;
                    bugX[bug / 3][bug % 3] = x;
                    bugY[bug / 3][bug % 3] = y;
                    remaining[bug / 3]++;
                }
            }
        }
        set(BugCrawlCanvas.class, "gameOver", false);
        set(BugCrawlCanvas.class, "endAnimationStep", 0);
        set(BugCrawlCanvas.class, "winnerIndex", 2);
        set(BugCrawlCanvas.class, "currentSide", 0);
        set(BugCrawlCanvas.class, "cursorColumn", 5);
        set(BugCrawlCanvas.class, "canMove", true);
    }

    /** the board with all six bugs sitting on a shelf of stones in row 8, walled in; row 7 as given */
    static String[] shelf(String row7) {
        String empty = "...........";
        // Callers may replace any row, but each needs 11 cells, since scene reads 11 characters of
        // all 11 rows.
        return new String[] {empty, empty, empty, empty, empty, empty, empty, row7, "###########", empty, empty};
    }

    /** lets the bugs react to the board, as they do after each slide, until a move may be made or the game ends */
    static void settle(BugCrawlCanvas canvas) throws Exception {
        // updateBugs runs on the test thread. The wait then lasts until a move is allowed or the
        // game is over.
        call(canvas, "updateBugs");
        waitUntil("the bugs to settle", () -> flag("canMove") || flag("gameOver"));
    }

    /**
     * array names an int[side][bug] field, such as bugX or bugY.
     */
    static int bug(String array, int side, int bug) throws Exception {
        return ((int[][]) get(BugCrawlCanvas.class, array))[side][bug];
    }

    static boolean alive(int side, int bug) throws Exception {
        return ((boolean[][]) get(BugCrawlCanvas.class, "bugAlive"))[side][bug];
    }
}
