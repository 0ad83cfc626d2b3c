/*
 * Runs the application as one repeating cycle inside the startup call. It shows the menu canvas
 * and spins until that canvas sets turnOver. Unless quitRequested is also set, it passes the
 * chosen bugs and mode to the game screen and spins until that screen's keyPending flag is set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CreepyCrawlies extends MIDlet {
    private static GameCanvas gameCanvas;
    private static BugCrawlCanvas screen;
    private static Display display;

    public CreepyCrawlies() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void startApp() {
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(Display.getDisplay(this));
        screen = new BugCrawlCanvas(Display.getDisplay(this));
        do
        {
            // Both values are reset before each menu visit, so the spin below waits for a fresh
            // choice and the menu reopens on its first entry.
            gameCanvas.turnOver = false;
            gameCanvas.menuSelection = 0;
            Display.getDisplay(this).setCurrent(gameCanvas);
            do
            {

            }
            while(!gameCanvas.turnOver);

            if(!gameCanvas.quitRequested)
            {
                Display.getDisplay(this).setCurrent(screen);
                screen.startGame(gameCanvas.playerBugs[0], gameCanvas.playerBugs[1], gameCanvas.gameMode);
                do
                {

                }
                while(!screen.keyPending);
            }

        }
        while(!gameCanvas.quitRequested);

        exitApp();
    }

    private void exitApp()
    {
        destroyApp(false);
        notifyDestroyed();
    }
}
