import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quit on the title menu fades the screen to black, then the MIDlet ends. */
public class QuitTest {

    @Test
    public void quitFadesToBlackThenEndsTheMidlet() throws Exception {
        Phone.titleMenu();
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the fade", () -> Phone.number(GameCanvas.class, "fadeAlpha") > 30);
        assertFalse(GameCanvas.quitRequested);
        // This ends the JVM's only MIDlet, and Phone.start never restarts it, so later tests find
        // no screen.
        Phone.waitUntil("the MIDlet to end", () -> Phone.current() == null);
        assertTrue(GameCanvas.quitRequested);
    }
}
