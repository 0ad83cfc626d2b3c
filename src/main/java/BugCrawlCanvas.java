import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas whose own thread runs the frame loop. All state is static, so there is
 * only one game at a time.
 */
class BugCrawlCanvas extends FullCanvas implements Runnable {

	/** the display */
	private static Display display;
	
	/** the back buffer - draw to this then it gets flipped to the main display */
	private static Image backBuffer;

	private static Random random; // random number generator

	private static Image grassTile;
	private static Image[] stoneImages = new Image[5];
	private static Image arrowImage;
	private static Image[] numberImages = new Image[4];
	private static Image[][] bugImages = new Image[6][3];
	private static Image[] bloodImages = new Image[4];
	private static Image loadingImage;
	private static Image[] playerImages = new Image[3];
	private static Image thinkingImage;

	private static Image noisyImage;
	private static Image notNoisyImage;
	private static Image shakyImage;
	private static Image notShakyImage;
	private static Image lightsImage;
	private static Image noLightsImage;
	private static Image quickMovesImage;
	private static Image slowMovesImage;
	private static Image quitImage;
	private static Image returnImage;

	/**
	 * Indexed [row][column]. 0 is empty and 1..4 select a stone image.
	 */
	private static int[][]  board = new int[11][11]; // the game board
	private static int cursorColumn = 5; // cursor position
	private static int grassOffset = 0; // the background scroll offset
	private static int frameCounter = 0;
	private static int slideOffsetY = 0; // Y offset for cursor sliding up and down
	private static int slideOffsetX = 0; // X offset for cursor movement
	private static int endAnimationStep = 0; // the step for the end game animation
	/**
	 * Shared scratch values used by board generation and by drawGame, and reused for different
	 * things in each.
	 */
	private static int rowA, rowB;
	/* used for the end game animation */
	private static final int[] endAnimationOffsets = new int[] {-24, -14, -4, 4, 14, 24, 34, 44, 54, 64, 58, 52, 46, 40, 44, 48, 52, 56, 60, 64, 61, 58, 55, 52,
			55, 58, 61, 64, 62, 60, 62, 64, 63, 64};
	/* lots of booleans for various things */
	private static boolean autoPlayOn = true;
	private static boolean soundEnabled = true;
	private static boolean vibrationEnabled = true;
	private static boolean quickMoves = false;
	private static boolean grassVisible = true;
	private static boolean lightsEnabled = true;
	private static boolean canMove = false;
	private static boolean gameOver = false;
	private static boolean allSettled = true; // are all the bugs in their positions?
	private static boolean boardReady = false;
	private static boolean settingsOpen = false;
	/* used to tell if a key has been pressed */
	static volatile boolean keyPending = false;
	/* whether computer controlled the other player */
	private static boolean aiEnabled = false;
	/* display a message that the computer is choosing a move */
	private static boolean showThinking = false;
	/* the AI move difficulty level */
	private static int difficulty;
	/* look ahead evaluations for the AI */
	private static int[] leftScores = new int[11];
	private static int[] rightScores = new int[11];
	private static int bestLeftColumn, bestRightColumn, bestLeftScore, bestRightScore, bestScore, evaluation;
	private static int bestBugIndex, bestBugX, bestBugDir, moveColumn, moveDirection;
	/* store the bugs etc for the AI */
	private static boolean[][] savedBugAlive = new boolean[2][3]; // are the bugs alive
	private static boolean[][] savedSettled = new boolean[2][3]; // has a bug completely moved into position
	private static int[][] savedBugX = new int[2][3]; // bug x position
	private static int[][] savedBugY = new int[2][3]; // bug y position
	private static int[][] savedOffsetY = new int[2][3]; // bug y pixel offset while moving
	private static int[][] savedOffsetX = new int[2][3]; // bug x pixel offset while moving
	private static int[] savedBugsRemaining = new int[2]; // how many bugs a player has on the board
	private static int[] savedEscaped = new int[2]; // how many bugs escaped
	private static int[][] savedBoard = new int[11][11];
	private static boolean savedAllSettled;
	private static int[] leftCandidates = new int[9];
	private static int[] rightCandidates = new int[9];
	private static int leftCount, rightCount, searchCount;

	/* used to figure out which player is moving */
	private static int currentSide = 0;
	/* 0 = player 1, 1 = player 2, 2 = draw */
	private static int winnerIndex = 2;
	/* move direction offsets for left and right */
	private static final int[] sideDirection = new int[] {1, -1};
	/* the flip flag for left and right (horizontal flip for the right side) */
	private static final int[] sideFlip = new int[] {0, DirectGraphics.FLIP_HORIZONTAL};
	/* the number of bugs that have escaped */
	private static int[] escapedCounts = new int[] {0, 0};
	/* the bug type for the players */
	private static int[] sideBugType = new int[] {0, 2};
	/* the number of bugs a player has left */
	private static int[] bugsRemaining = new int[] {3, 3};
	
	/**
	 * Bug arrays are indexed [player][bug]: 2 players with 3 bugs each. Player 1 starts in column
	 * 0 and player 2 in column 10, both in rows 3, 5 and 7.
	 */
	private static boolean[][] bugAlive = new boolean[][] {{true, true, true}, {true, true, true}}; // are the bugs alive
	private static int[][] bugX = new int[][] {{0, 0, 0}, {10, 10, 10}}; // bug x position
	private static int[][] bugY = new int[][] {{3, 5, 7}, {3, 5, 7}}; // bug y position
	private static int[][] moveOffsetX = new int[][] {{0, 0, 0}, {0, 0, 0}}; // bug x pixel offset while moving
	private static int[][] moveOffsetY = new int[][] {{0, 0, 0}, {0, 0, 0}}; // bug y pixel offset while moving
	private static boolean[][] bugPlaced = new boolean[][] {{true, true, true}, {true, true, true}}; // has a bug completely moved into position
	private static int[][] bloodState = new int[][] {{0, 0, 0}, {0, 0, 0}}; // blood effect state
	private static int menuSelection = 0;

	private static Sound sound; // for playing sounds
	private static Runtime runtime; // used for garbage collection

	BugCrawlCanvas(Display displayref) {
		display = displayref;

    /* the default applications double buffering setting */
    boolean buffered = isDoubleBuffered();

		if (! buffered) {
		}

		// create and start our thread for animating the game
		Thread animator = new Thread(this);
		animator.start();

		try {
			// The animation thread is already running, so paint shows this image until startGame
			// sets boardReady.
			loadingImage = Image.createImage("/words/loading.png");
		} catch (IOException e2) { }

		boardReady = false;

	}

	/**
	 * setup the game
	 */
	public void startGame(int player1, int player2, int controllerLevel) {
		// All game state is static and survives between games, so every field is reset here.
		// loadSettings runs after these defaults, so saved options override them.
		cursorColumn = 5;
		grassOffset = 0;
		frameCounter = 0;
		slideOffsetY = 0;
		slideOffsetX = 0;
		endAnimationStep = 0;
		autoPlayOn = true;
		soundEnabled = true;
		vibrationEnabled = true;
		quickMoves = false;
		grassVisible = true;
		lightsEnabled = true;
		canMove = false;
		gameOver = false;
		allSettled = true;
		settingsOpen = false;
		keyPending = false;
		escapedCounts[0] = 0;
		escapedCounts[1] = 0;
		// Player types index the rows of bugImages, so they must be in 0..5.
		sideBugType[0] = player1;
		sideBugType[1] = player2;
		bugsRemaining[0] = 3;
		bugsRemaining[1] = 3;
		winnerIndex = 2;
		menuSelection = 0;

		bugAlive = new boolean[][] {{true, true, true}, {true, true, true}};
		bugX = new int[][] {{0, 0, 0}, {10, 10, 10}};
		bugY = new int[][] {{3, 5, 7}, {3, 5, 7}};
		moveOffsetX = new int[][] {{0, 0, 0}, {0, 0, 0}};
		moveOffsetY = new int[][] {{0, 0, 0}, {0, 0, 0}};
		bugPlaced = new boolean[][] {{true, true, true}, {true, true, true}};
		bloodState = new int[][] {{0, 0, 0}, {0, 0, 0}};
		
		/* enable the AI for any non-zero controller level */
		if (controllerLevel != 0) {
			aiEnabled = true;
		} else {
			aiEnabled = false;
		}
	
		/* set difficulty */
		difficulty = controllerLevel;
		
		/* load settings from the record store */
		loadSettings();

		/* load the images */
		if (! boardReady) loadImages();

		generateBoard(); /* create a new board to play on */
		
	}

	/**
	 * generate a new board with random blocks
	 */
	private void generateBoard() {
	
		/* reset the board */
		for (int y = 0; y < board.length; y++) {
			for (int x = 0; x < board[0].length; x++) {
				board[y][x] = 0;
			}
		}
	
		/* fill the board with random blocks */
		for (int y = 2; y < board.length - 2; y++) {
			for (int x = 1; x < board[0].length - 1; x++) {
				// The generator is reseeded for every cell. Each stone value is in 1..4: nextInt()
				// = -7 gives -7 % 4 = -3, abs 3, plus 1 = 4.
				random = new Random(System.currentTimeMillis() + x + y);
				board[y][x] = Math.abs(random.nextInt() % 4) + 1;
			}
		}

		/* make two gaps in each column */
		for (int x = 1; x < board[0].length - 1; x++) {

			/* keep searching for unique positions */
			do {
				random = new Random(System.currentTimeMillis() + x);
				// Both gap rows are in 3..7 and must differ, so every inner column gets exactly
				// two empty cells there.
				rowA = Math.abs(random.nextInt() % 5) + 3;

				rowB = Math.abs(random.nextInt() % 5) + 3;
			} while (rowA == rowB);

			/* make the gaps in the board */
			board[rowA][x] = 0;
			board[rowB][x] = 0;
		}

		/* make sure the corners are not too difficult */
		if (board[2][2] != 0 && board[3][2] != 0 && board[4][2] != 0 && board[5][2] != 0) {
			board[Math.abs(random.nextInt() % 4) + 2][2] = 0;
		}

		// board.length - 2 is used as a column index, which works because the board is square (11
		// x 11).
		if (board[2][board.length - 2] != 0 && board[3][board.length - 2] != 0 && board[4][board.length - 2] != 0 && board[5][board.length - 2] != 0) {
			board[Math.abs(random.nextInt() % 4) + 2][board.length - 2] = 0;
		}

		if (board[5][2] != 0 && board[6][2] != 0 && board[7][2] != 0 && board[8][2] != 0) {
			board[Math.abs(random.nextInt() % 4) + 5][2] = 0;
		}

		if (board[5][board.length - 2] != 0 && board[6][board.length - 2] != 0 && board[7][board.length - 2] != 0 && board[8][board.length - 2] != 0) {
			board[Math.abs(random.nextInt() % 4) + 5][board.length - 2] = 0;
		}

		/* put random stones in the edge columns */
		board[2][0] = Math.abs(random.nextInt() % 4) + 1;
		board[4][0] = Math.abs(random.nextInt() % 4) + 1;
		board[6][0] = Math.abs(random.nextInt() % 4) + 1;
		board[8][0] = Math.abs(random.nextInt() % 4) + 1;

		board[2][board.length - 1] = Math.abs(random.nextInt() % 4) + 1;
		board[4][board.length - 1] = Math.abs(random.nextInt() % 4) + 1;
		board[6][board.length - 1] = Math.abs(random.nextInt() % 4) + 1;
		board[8][board.length - 1] = Math.abs(random.nextInt() % 4) + 1;

		/* all set up so the game can begin */
		boardReady = true;

		// The first pass lets bugs start falling or walking on the fresh board before any player
		// input.
		updateBugs();

	}

	/**
	 * update the bug positions
	 */
	private void updateBugs() {

		// Advances every bug by one decision: fall if the cell below is empty, otherwise walk one
		// cell toward its own edge, then check collisions. With quickMoves the offset starts at
		// 11, so updateFrame finishes the move in one frame. Otherwise a fall starts at 1 and
		// grows by 2 per frame, taking 6 frames (1, 3, ..., 13 > 11).
		for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++) {

			/* for each bug on the board */
			for (int playerIndex = 0; playerIndex < 2; playerIndex++) {

				/* check for any bug movements */
				if (bugAlive[playerIndex][bugIndex] && moveOffsetX[playerIndex][bugIndex] == 0) {

					/* go down */
					if (bugY[playerIndex][bugIndex] < 10) { // not hit the bottom
						// A bug at row 10 has nothing below it, so it dies and counts against
						// bugsRemaining.
						if (board[bugY[playerIndex][bugIndex] + 1][bugX[playerIndex][bugIndex]] == 0) { // nothing below
							if (quickMoves) moveOffsetY[playerIndex][bugIndex] = 11;
							else if (moveOffsetY[playerIndex][bugIndex] == 0) moveOffsetY[playerIndex][bugIndex] = 1;
							canMove = false;
							allSettled = false;
							bugPlaced[playerIndex][bugIndex] = false;
						}
					} else {
						/* bug has hit the bottom so finished */
						bugAlive[playerIndex][bugIndex] = false;
						bugsRemaining[playerIndex]--;
						playSound(2);
						vibrate();

						finishBug(playerIndex, bugIndex);
					}

					/* move sideways */
					if ((playerIndex == 0 && bugX[playerIndex][bugIndex] < 10) || (playerIndex == 1 && bugX[playerIndex][bugIndex] > 0)) { // not hit the edge
						// Player 1 (index 0) walks toward column 10 and player 2 toward column 0.
						// A sideways step only starts when the bug is not falling (moveOffsetY ==
						// 0).
						if (bugAlive[playerIndex][bugIndex] && board[bugY[playerIndex][bugIndex]][bugX[playerIndex][bugIndex] + sideDirection[playerIndex]] == 0 && moveOffsetY[playerIndex][bugIndex] == 0) { // nothing to the left or right
							canMove = false;
							allSettled = false;
							if (quickMoves) moveOffsetX[playerIndex][bugIndex] = 11 * sideDirection[playerIndex];
							else moveOffsetX[playerIndex][bugIndex] = sideDirection[playerIndex];
						
							bugPlaced[playerIndex][bugIndex] = false;
						
						}
					
					} else {
						/* bug has hit the edge so finished */
						escapedCounts[playerIndex]++;
						// An escape does not decrease bugsRemaining, so bugsRemaining counts bugs
						// not killed, escaped ones included. This is why the win checks below
						// compare escapedCounts with bugsRemaining.
						bugAlive[playerIndex][bugIndex] = false;
						playSound(1);
						finishBug(playerIndex, bugIndex);
					}
				}

			}

			/* check for squashed bugs - only for this one bug */
			for (int otherIndex = 0; otherIndex < bugAlive[0].length; otherIndex++) {

				/* player 1 bug meets player 2 bug */
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == bugX[1][otherIndex] && bugY[0][bugIndex] == bugY[1][otherIndex] && bugAlive[1][otherIndex]) {
					// Two bugs on the same cell are squashed only once both have finished moving.
					// A bug passing through mid-animation is never squashed. Both die, and the
					// blood animation starts at state 1.
					if (bugPlaced[0][bugIndex] && bugPlaced[1][otherIndex]) {
						bugAlive[0][bugIndex] = false;
						bugAlive[1][otherIndex] = false;
							
						bloodState[0][bugIndex] = 1;
						bloodState[1][otherIndex] = 1;
						
						vibrate();
						playSound(2);
						
						bugsRemaining[0]--;
						bugsRemaining[1]--;
						finishBug(0, bugIndex);
						finishBug(1, otherIndex);
						
					}
				}

				/* player 1 bug meets another player 1 bug */
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == bugX[0][otherIndex] && bugY[0][bugIndex] == bugY[0][otherIndex] && bugIndex != otherIndex && bugAlive[0][otherIndex]) {
					if (bugPlaced[0][bugIndex] && bugPlaced[0][otherIndex]) {
						bugAlive[0][bugIndex] = false;
						bugAlive[0][otherIndex] = false;
						
						bloodState[0][bugIndex] = 1;
						bloodState[0][otherIndex] = 1;
						
						bugsRemaining[0] = bugsRemaining[0] - 2;
						vibrate();
						playSound(2);
						finishBug(0, bugIndex);
						finishBug(0, otherIndex);
						
					}
				}

				/* player 2 bug meets player 1 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == bugX[0][otherIndex] && bugY[1][bugIndex] == bugY[0][otherIndex] && bugAlive[0][otherIndex]) {
					if (bugPlaced[1][bugIndex] && bugPlaced[0][otherIndex]) {
						bugAlive[1][bugIndex] = false;
						bugAlive[0][otherIndex] = false;
						
						bloodState[1][bugIndex] = 1;
						bloodState[0][otherIndex] = 1;
						
						bugsRemaining[0]--;
						bugsRemaining[1]--;
						vibrate();
						playSound(2);
						finishBug(1, bugIndex);
						finishBug(0, otherIndex);
						
					}
				}

				/* player 2 bug meets another player 2 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == bugX[1][otherIndex] && bugY[1][bugIndex] == bugY[1][otherIndex] && bugIndex != otherIndex && bugAlive[1][otherIndex]) {
					if (bugPlaced[1][bugIndex] && bugPlaced[1][otherIndex]) {
						bugAlive[1][bugIndex] = false;
						bugAlive[1][otherIndex] = false;
						
						bloodState[1][bugIndex] = 1;
						bloodState[1][otherIndex] = 1;
						
						bugsRemaining[1] = bugsRemaining[1] - 2;
						vibrate();
						playSound(2);
						finishBug(1, bugIndex);
						finishBug(1, otherIndex);
						
					}
				}

			}

		}

		/* check if everything has moved into place */
		allSettled = true;
		for (int playerIndex = 0; playerIndex < bugAlive.length; playerIndex++) {
			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++) {
				if (! bugPlaced[playerIndex][bugIndex] && bugAlive[playerIndex][bugIndex]) allSettled = false; // something hasn't moved into place yet
			}
		}

		/* if all the bugs have settled then we can see who won */
		if (allSettled) {
			// The end of the game is only judged once every living bug has settled. The checks
			// below run in sequence and later ones overwrite winnerIndex, so "escaped more than
			// the opponent has left" takes precedence. For example, escapedCounts {2, 0} and
			// bugsRemaining {3, 1} end the game with player 1 winning, because 2 > 1.
			if (! bugAlive[0][0] && ! bugAlive[0][1] && ! bugAlive[0][2] &&
				! bugAlive[1][0] && ! bugAlive[1][1] && ! bugAlive[1][2] || escapedCounts[0] > 2 || escapedCounts[1] > 2
				|| bugsRemaining[0] < 1 || bugsRemaining[1] < 1 || escapedCounts[0] > bugsRemaining[1] || escapedCounts[1] > bugsRemaining[0]) {

				/* all bugs dead or escaped so finished */

				if (escapedCounts[0] == bugsRemaining[0] && escapedCounts[1] == bugsRemaining[1]) {
					if (escapedCounts[0] == escapedCounts[1]) winnerIndex = 2; /* draw */
					else if (escapedCounts[0] > escapedCounts[1]) winnerIndex = 0; /* player 1 won */
					else winnerIndex = 1; /* player 2 won */
				} else {
					if (escapedCounts[0] == bugsRemaining[0]) {
						/* player 1 won as all their remaining bugs escaped */
						winnerIndex = 0;
					} else if (escapedCounts[1] == bugsRemaining[1]) {
						/* player 2 won as all their remaining bugs escaped */
						winnerIndex = 1;
					}
				}
				
				if (escapedCounts[0] > 2 && escapedCounts[1] > 2) /* draw */
				{
					winnerIndex = 2;
				} else if (escapedCounts[0] > 2)
				{
					/* player 1 won */
					winnerIndex = 0;
				} else if (escapedCounts[1] > 2)
				{
					/* player 2 won */
					winnerIndex = 1;
				}
				
				if (bugsRemaining[0] < 1 && bugsRemaining[1] < 1) /* draw */
				{
					winnerIndex = 2;
				} else if (bugsRemaining[0] < 1)
				{
					/* player 2 won */
					winnerIndex = 1;
				} else if (bugsRemaining[1] < 1)
				{
					/* player 1 won */
					winnerIndex = 0;
				}
				
				if (escapedCounts[0] > bugsRemaining[1])
				{ /* player 1 won */
					winnerIndex = 0;
				}
				
				if (escapedCounts[1] > bugsRemaining[0])
				{ /* player 2 won */
					winnerIndex = 1;
				}
				
				endAnimationStep = 1;
				gameOver = true;
				canMove = false;
			} else {
				
				/* check for controller */
				if (currentSide == 1 && aiEnabled) showThinking = true;
				else canMove = true;
				
			}
		}
	}

	/**
	 * a bug has finished moving so update so
	 */
	private void finishBug(int playerIndex, int bugIndex) {

		bugPlaced[playerIndex][bugIndex] = true;

		// Marking the bug placed can complete the whole board, in which case checkSettled
		// re-enters updateBugs. A chain of falls and walks is resolved by this mutual recursion.
		checkSettled();

	}

	/**
	 * see if all the bugs have settled into their new positions
	 */
	private void checkSettled() {

		// Recomputes allSettled from scratch, and a true result immediately triggers another
		// updateBugs pass.
		allSettled = true;
		for (int playerIndex = 0; playerIndex < bugAlive.length; playerIndex++) {
			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++) {
				if (! bugPlaced[playerIndex][bugIndex] && bugAlive[playerIndex][bugIndex]) allSettled = false; // something hasn't moved into place yet
			}
			
			/* everything has moved into position so update the board again */
			if (allSettled) updateBugs();
		}

	}

	/**
	 * make the device vibrate
	 */
	private void vibrate() {

		if (vibrationEnabled) {
			try {
				// Frequency 25 for 500 ms. Any exception is ignored so devices without vibration
				// keep running.
				DeviceControl.startVibra(25, 500);
			} catch (Exception e) {
	
			}
		}

	}

	public void paint(Graphics g) {

    /* draw to the back buffer if there is one, else to the main Graphics object */
		Graphics gBack = backBuffer == null ? g : backBuffer.getGraphics();

    /* get access to the direct graphics methods */
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		gBack.setColor(0xFFFFFF);
		gBack.fillRect(0, 0, getWidth(), getHeight());

		if (boardReady) {

			/* draw the game */
			drawGame(gBack, dg);

		} else {

			/* game is still loading */
			dg.drawImage(loadingImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER, 0);

		}

    /* if there is a back buffer flip it onto the main graphics object */
		if (backBuffer != null) g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.RIGHT);

	}

	/**
	 * draw the entire game
	 */
	private void drawGame(Graphics g, DirectGraphics dg) {

		/* draw the grass background */
		if (grassVisible) {
			for (int x = -1; x < getWidth() / grassTile.getWidth() + 1; x++) {
				for (int y = -1; y < getHeight() / grassTile.getHeight() + 1; y++) {
					dg.drawImage(grassTile, grassOffset + (grassTile.getWidth() * x), grassOffset + (grassTile.getHeight() * y), Graphics.TOP | Graphics.LEFT, 0);
				}
			}
		}

		/* draw the stones */
		for (int x = 0; x < board.length; x++) {
			for (int y = 0; y < board[0].length; y++) {

				/* move the whole column for sliding cursor */

				if (x == cursorColumn) rowA = slideOffsetY;
				else rowA = 0;

				/* draw a piece of the board */
				switch (board[y][x]) {
				case 1:
					// Each cell is 11 pixels square with a 3-pixel margin, so column 4 is drawn at
					// x = 47.
					dg.drawImage(stoneImages[1], (x * 11) + 3, (y * 11) + 3 + rowA, Graphics.TOP | Graphics.LEFT, 0);
					break;
				case 2:
					dg.drawImage(stoneImages[2], (x * 11) + 3, (y * 11) + 3 + rowA, Graphics.TOP | Graphics.LEFT, 0);
					break;
				case 3:
					dg.drawImage(stoneImages[3], (x * 11) + 3, (y * 11) + 3 + rowA, Graphics.TOP | Graphics.LEFT, 0);
					break;
				case 4:
					dg.drawImage(stoneImages[4], (x * 11) + 3, (y * 11) + 3 + rowA, Graphics.TOP | Graphics.LEFT, 0);
					break;
				}

			}
		}

		/* draw the bugs */
		for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
			for (int bugIndex = 0; bugIndex < bugAlive[playerIndex].length; bugIndex++) {

				/* if the bug is alive then draw it */
				if (bugAlive[playerIndex][bugIndex]) {

					/* calculate which image to use */
					rowA = (moveOffsetX[playerIndex][bugIndex]) % 3;
					// Player 2 offsets are negative, so multiplying by the side direction keeps
					// the frame index in 0..2. For example, offset -4 gives -4 % 3 = -1, and -1 *
					// -1 = frame 1.
					rowA = rowA * sideDirection[playerIndex];

					/* move the bug if under the cursor when sliding */
					if (bugX[playerIndex][bugIndex] == cursorColumn) rowB = slideOffsetY;
					else rowB = 0;

					dg.drawImage(bugImages[sideBugType[playerIndex]][rowA], (bugX[playerIndex][bugIndex] * 11) + 3 + moveOffsetX[playerIndex][bugIndex], (bugY[playerIndex][bugIndex] * 11) + 3 + rowB + moveOffsetY[playerIndex][bugIndex], Graphics.TOP | Graphics.LEFT, sideFlip[playerIndex]);
				}

				/* draw any blood */
				if (bloodState[playerIndex][bugIndex] > 0) {
					dg.drawImage(bloodImages[bloodState[playerIndex][bugIndex]], (bugX[playerIndex][bugIndex] * 11) + 3 + moveOffsetX[playerIndex][bugIndex], (bugY[playerIndex][bugIndex] * 11) + 3 + moveOffsetY[playerIndex][bugIndex], Graphics.TOP | Graphics.LEFT, 0);
				}

			}
		}

		/* draw the green selection cursor */
		if (! settingsOpen) {
			g.setColor(0x00FF00);
			g.drawRoundRect((11 * cursorColumn) + 2 + slideOffsetX, 2, 11, getHeight() - 5, 3, 3);
			g.setColor(0x004600);
			g.drawRoundRect((11 * cursorColumn) + 2 + slideOffsetX + 1, 2 + 1, 11 - 2, getHeight() - 5 - 2, 3, 3);
			g.drawRoundRect((11 * cursorColumn) + 2 + slideOffsetX - 1, 2 - 1, 11 + 2, getHeight() - 5 + 2, 3, 3);
		}

		/* draw the escaped bug counts */
		dg.drawImage(numberImages[escapedCounts[0]], 3, 3, Graphics.TOP | Graphics.LEFT, 0);
		dg.drawImage(numberImages[escapedCounts[1]], getWidth() - 3, 3, Graphics.TOP | Graphics.RIGHT, 0);

		/* draw the right side bug that indicates whose move it is */
		if (allSettled) dg.drawImage(bugImages[sideBugType[currentSide]][0], getWidth() - 13, getHeight() - 15, Graphics.TOP | Graphics.LEFT, sideFlip[currentSide]);

		/* draw the arrow */
		dg.drawImage(arrowImage, 3 + 3, getHeight() - 4 - 3, Graphics.HCENTER|Graphics.VCENTER, 0);

		/* show player his move is being processed */
		if (showThinking) {
		try {
				g.drawImage(thinkingImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);
			} catch (OutOfMemoryError e) {
				System.out.println("IMAGE LOAD ERROR");
			}
		}

		/* make the edges fade towards end of game */
		if (gameOver) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), endAnimationStep * 3);
			g.fillRect(0, 0, endAnimationStep * 3, getHeight());
			g.fillRect(getWidth() - (endAnimationStep * 3), 0, getWidth(), getHeight());
			g.fillRect(0, getHeight() - (endAnimationStep * 3), getWidth(), getHeight());
		}

		/* show the player who won, draw even if settings menu is open */
		if (gameOver) {
			// endAnimationStep starts at 1 when the game ends and is clamped at 33 in updateFrame,
			// so the banner slides and bounces until it rests at y = 64. The black edge bars grow
			// 3 pixels per step.
			dg.drawImage(playerImages[winnerIndex], getWidth() / 2, endAnimationOffsets[endAnimationStep], Graphics.HCENTER|Graphics.VCENTER, 0);
		}

		/* draw the settings screen */
		if (settingsOpen) {
			g.setColor(0x004600); // dark green
			g.fillRoundRect(15, 14, getWidth() - 30, getHeight() - 29, 3, 3);
			g.drawRoundRect(14, 13, getWidth() - 28, getHeight() - 27, 3, 3);
			g.setColor(0x00FF00);
			g.drawRoundRect(15, 14, getWidth() - 30, getHeight() - 29, 3, 3);

			g.drawRoundRect(20, 16 * menuSelection + 16, getWidth() - 40, 15, 2, 2);

			if (soundEnabled) dg.drawImage(noisyImage, getWidth() / 2, 24, Graphics.HCENTER|Graphics.VCENTER, 0);
			else dg.drawImage(notNoisyImage, getWidth() / 2, 24, Graphics.HCENTER|Graphics.VCENTER, 0);

			if (vibrationEnabled) dg.drawImage(shakyImage, getWidth() / 2, 40, Graphics.HCENTER|Graphics.VCENTER, 0);
			else dg.drawImage(notShakyImage, getWidth() / 2, 40, Graphics.HCENTER|Graphics.VCENTER, 0);

			if (lightsEnabled) dg.drawImage(lightsImage, getWidth() / 2, 56, Graphics.HCENTER|Graphics.VCENTER, 0);
			else dg.drawImage(noLightsImage, getWidth() / 2, 56, Graphics.HCENTER|Graphics.VCENTER, 0);

			if (quickMoves) dg.drawImage(quickMovesImage, getWidth() / 2, 72, Graphics.HCENTER|Graphics.VCENTER, 0);
			else dg.drawImage(slowMovesImage, getWidth() / 2, 72, Graphics.HCENTER|Graphics.VCENTER, 0);

			dg.drawImage(quitImage, getWidth() / 2, 88, Graphics.HCENTER|Graphics.VCENTER, 0);
			dg.drawImage(returnImage, getWidth() / 2, 104, Graphics.HCENTER|Graphics.VCENTER, 0);

		}

	}

	/**
	 * load in all the images
	 */
	private void loadImages() {

		try {
			grassTile = Image.createImage("/grass1.png");

			stoneImages[0] = Image.createImage("/null.png");
			stoneImages[1] = Image.createImage("/stones/stone1.png");
			stoneImages[2] = Image.createImage("/stones/stone2.png");
			stoneImages[3] = Image.createImage("/stones/stone3.png");
			stoneImages[4] = Image.createImage("/stones/stone4.png");

			arrowImage = Image.createImage("/arrow.png");

			numberImages[0] = Image.createImage("/numbers/zero.png");
			numberImages[1] = Image.createImage("/numbers/one.png");
			numberImages[2] = Image.createImage("/numbers/two.png");
			numberImages[3] = Image.createImage("/numbers/three.png");

			bugImages[0][0] = Image.createImage("/bugs/slug0.png");
			bugImages[0][1] = Image.createImage("/bugs/slug1.png");
			bugImages[0][2] = Image.createImage("/bugs/slug2.png");

			bugImages[1][0] = Image.createImage("/bugs/spider0.png");
			bugImages[1][1] = Image.createImage("/bugs/spider1.png");
			bugImages[1][2] = Image.createImage("/bugs/spider2.png");

			bugImages[2][0] = Image.createImage("/bugs/fly0.png");
			bugImages[2][1] = Image.createImage("/bugs/fly1.png");
			bugImages[2][2] = Image.createImage("/bugs/fly2.png");

			bugImages[3][0] = Image.createImage("/bugs/frog0.png");
			bugImages[3][1] = Image.createImage("/bugs/frog1.png");
			bugImages[3][2] = Image.createImage("/bugs/frog2.png");

			bugImages[4][0] = Image.createImage("/bugs/bee0.png");
			bugImages[4][1] = Image.createImage("/bugs/bee1.png");
			bugImages[4][2] = Image.createImage("/bugs/bee2.png");

			bugImages[5][0] = Image.createImage("/bugs/ant0.png");
			bugImages[5][1] = Image.createImage("/bugs/ant1.png");
			bugImages[5][2] = Image.createImage("/bugs/ant2.png");

			bloodImages[0] = Image.createImage("/blood/blood0.png");
			bloodImages[1] = Image.createImage("/blood/blood1.png");
			bloodImages[2] = Image.createImage("/blood/blood2.png");
			bloodImages[3] = Image.createImage("/blood/blood3.png");

			playerImages[0] = Image.createImage("/words/player1.png");
			playerImages[1] = Image.createImage("/words/player2.png");
			playerImages[2] = Image.createImage("/words/draw.png");

			noisyImage = Image.createImage("/words/noisy.png");
			notNoisyImage = Image.createImage("/words/notnoisy.png");
			shakyImage = Image.createImage("/words/shaky.png");
			notShakyImage = Image.createImage("/words/notshaky.png");
			lightsImage = Image.createImage("/words/lights.png");
			noLightsImage = Image.createImage("/words/nolights.png");
			quickMovesImage = Image.createImage("/words/quickmoves.png");
			slowMovesImage = Image.createImage("/words/slowmoves.png");
			quitImage = Image.createImage("/words/quit.png");
			returnImage = Image.createImage("/words/return.png");

			thinkingImage = Image.createImage("/thinking.png");

		} catch (IOException e) {
			System.out.println("IMAGE LOAD ERROR");
		}

		// Set even after a load error. loadingImage is released because the loading screen is
		// never shown again.
		boardReady = true;
		loadingImage = null;

	}

	/*
	 * thread 'run' method - perform animation and tracking here
	 */
	public void run() {

		while (true) {

	 		/* run the logic and repaint if required */
			long startTime = System.currentTimeMillis();

			updateFrame(); /* update the animation */

			int timeTaken = (int) (System.currentTimeMillis() - startTime);

			/* pause long enough to get 15 frames per second */
			if (timeTaken < 1000 / 15) {
				try {
					// Targets 15 frames per second, 66 ms per frame. A 20 ms update sleeps for 46
					// ms, and a slower update does not sleep at all.
					Thread.sleep((1000 / 15) - timeTaken);
				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * update the position of the animation
	 */
	private void updateFrame() {

		/* set lights for this frame */
		if (lightsEnabled) {
			// Reapplied every frame while enabled, at full brightness.
			DeviceControl.setLights(0, 100);
		}

		/* scroll the grass background */
		frameCounter++;
		if (frameCounter > 1) {
			grassOffset++;
			frameCounter = 0;
		}

		// The scroll offset stays in 0..64. Tiles are drawn from index -1 so that the shifted grid
		// still covers the top and left edges.
		if (grassOffset > 64) grassOffset = 0; // reset if scrolled past 64 pixels

		/* update the end game animation */
		if (endAnimationStep > 0) endAnimationStep++;
		if (endAnimationStep > endAnimationOffsets.length - 1) endAnimationStep = endAnimationOffsets.length - 1;

		/* cursor moving up or down */
		if (slideOffsetY < 0) slideOffsetY = slideOffsetY - 2; /* going up */
		if (slideOffsetY > 0) slideOffsetY = slideOffsetY + 2; /* going down */

		/* cursor has moved up enough */
		if (slideOffsetY < -10) {
			slideOffsetY = 0;

			/* move the blocks up */
			for (int y = 0; y < board.length - 1; y++) {
				// Each cell takes the value from the row below, the bottom cell is emptied, and
				// bugs in the column move up with it. A bug pushed above row 0 dies.
				board[y][cursorColumn] = board[y + 1][cursorColumn];
			}

			board[board.length - 1][cursorColumn] = 0; // clear the bottom cell

			/* move all the bugs under the cursor */
			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++) {
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == cursorColumn) bugY[0][bugIndex]--; /* move player 1 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == cursorColumn) bugY[1][bugIndex]--; /* move player 2 bug */

				/* player 1 off the top */
				if (bugAlive[0][bugIndex] && bugY[0][bugIndex] < 0) {
					bugAlive[0][bugIndex] = false;
					bugsRemaining[0]--;
					vibrate();
					finishBug(0, bugIndex);
				}

				/* player 2 off the top */
				if (bugAlive[1][bugIndex] && bugY[1][bugIndex] < 0) {
					bugAlive[1][bugIndex] = false;
					bugsRemaining[1]--;
					vibrate();
					finishBug(1, bugIndex);
				}

			}

			/* switch sides */
			currentSide = currentSide + sideDirection[currentSide];

			checkSettled();

		}

		/* cursor has moved down enough */
		if (slideOffsetY > 10) {

			slideOffsetY = 0;

			/* move the blocks down */
			for (int y = 0; y < board.length - 1; y++) {
				board[board.length - 1 - y][cursorColumn] = board[board.length - 2 - y][cursorColumn];
			}

			board[0][cursorColumn] = 0;

			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++) {
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == cursorColumn) bugY[0][bugIndex]++; /* move player 1 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == cursorColumn) bugY[1][bugIndex]++; /* move player 2 bug */
			}

			/* switch sides */
			currentSide = currentSide + sideDirection[currentSide];

			checkSettled();

		}

		/* moving cursor left or right */
		if (slideOffsetX < 0) slideOffsetX = slideOffsetX - 3; /* going left */
		// Sideways cursor travel grows by 3 per frame from ±1 (1, 4, 7, 10, 13), committing after
		// 4 frames. Input is re-enabled only if no bug is still moving.
		if (slideOffsetX > 0) slideOffsetX = slideOffsetX + 3; /* going right */

		/* moved far enough to left */
		if (slideOffsetX < -10) {
			slideOffsetX = 0;
			cursorColumn--;
			if (allSettled) canMove = true; /* the player may move again */
		}

		/* moved far enough to right */
		if (slideOffsetX > 10) {
			slideOffsetX = 0;
			cursorColumn++;
			if (allSettled) canMove = true; /* the player may move again */
		}

		/* animate the bug movements */
		for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
			for (int bugIndex = 0; bugIndex < bugAlive[playerIndex].length; bugIndex++) {
				if (bugAlive[playerIndex][bugIndex]) {

					// Sideways offsets grow by one pixel per frame in their own sign until they
					// pass ±11, one cell width. Then the cell coordinate is committed and the
					// offset cleared.
					if (moveOffsetX[playerIndex][bugIndex] < 0) moveOffsetX[playerIndex][bugIndex]--;
					if (moveOffsetX[playerIndex][bugIndex] > 0) moveOffsetX[playerIndex][bugIndex]++;

					if (moveOffsetX[playerIndex][bugIndex] < -11) {
						bugX[playerIndex][bugIndex]--;
						moveOffsetX[playerIndex][bugIndex] = 0;
						finishBug(playerIndex, bugIndex);
					}
					if (moveOffsetX[playerIndex][bugIndex] > 11) {
						bugX[playerIndex][bugIndex]++;
						moveOffsetX[playerIndex][bugIndex] = 0;
						finishBug(playerIndex, bugIndex);
					}
					if (moveOffsetY[playerIndex][bugIndex] > 0) moveOffsetY[playerIndex][bugIndex] += 2;
					if (moveOffsetY[playerIndex][bugIndex] > 11) {
						bugY[playerIndex][bugIndex]++;
						moveOffsetY[playerIndex][bugIndex] = 0;
						finishBug(playerIndex, bugIndex);
					}

				}
			}
		}

		/* keep blood up to date */
		for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
			for (int bugIndex = 0; bugIndex < bugAlive[playerIndex].length; bugIndex++) {
				// Blood shows states 1, 2 and 3 on successive frames and then returns to 0. Index
				// 0 of bloodImages is not reached from here.
				if (bloodState[playerIndex][bugIndex] > 0) bloodState[playerIndex][bugIndex]++;
				if (bloodState[playerIndex][bugIndex] > 3) bloodState[playerIndex][bugIndex] = 0;
			}
		}

		repaint(); /* repaint the canvas */
		// serviceRepaints waits for the paint. This makes the thinking image appear before
		// chooseComputerMove, which can take long, blocks this same thread.
		serviceRepaints();

		if (showThinking) chooseComputerMove();

	}

	/**
	 * key pressed
	 */
	public void keyPressed(int keyCode) {

		/* wait until game over screen is no longer on */
		if (gameOver) {
			// Any key sets the flag during the end screen. It is volatile because it is read
			// outside the event thread.
			keyPending = true;
		
		}else if (canMove)
		{
			if (settingsOpen)
			{
				/* toggle the selected option on left, right or select */
				if (keyCode == -3 || keyCode == KEY_NUM4 || keyCode == -4 || keyCode == KEY_NUM6 || keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					switch (menuSelection)
					{
					case 0:
						soundEnabled = ! soundEnabled;
						break;
					case 1:
						vibrationEnabled = ! vibrationEnabled;
						break;
					case 2:
						lightsEnabled = ! lightsEnabled;
						break;
					case 3:
						quickMoves = ! quickMoves;
						break;
					}
				}
				
				/* scroll up the menu */
				if (keyCode == -1 || keyCode == KEY_NUM2)
				{ /* up key or keypad 2 */
					menuSelection--;
					// The menu has six rows, 0..5, and wraps at both ends. Rows 4 and 5 are
					// actions and are not toggled.
					if (menuSelection < 0) menuSelection = 5;
				
				}
				
				/* scroll down the menu */
				if (keyCode == -2 || keyCode == KEY_NUM8)
				{ /* down key or keypad 8 */
					menuSelection++;
					if (menuSelection > 5) menuSelection = 0;
				
				}
				
				if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					if (menuSelection == 4)
					{
						
						/* the quit option was selected from the menu */
						saveSettings();
						// Quitting kills every bug and marks it placed, so the updateBugs call
						// ends the game through the normal winner checks.
						for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
						{
							bugAlive[0][bugIndex] = false;
							bugAlive[1][bugIndex] = false;
							
							bugPlaced[0][bugIndex] = true;
							bugPlaced[1][bugIndex] = true;
						}
						
						settingsOpen = false;
						
						updateBugs();
						
					}else if (menuSelection == 5)
					{
						
						/* the return option was selected from the menu */
						saveSettings();
						settingsOpen = false;
						
					}
				}
				
			}else
			{
				/* stop the player from sliding outside of the board - left */
				if (keyCode == -3 || keyCode == KEY_NUM4)
				{
					// The cursor is kept in columns 1..9. The edge columns 0 and 10 can never be
					// slid.
					if (cursorColumn > 1) /* 0 is off on the left */
					{
						if (quickMoves) slideOffsetX = -11; /* quick */
						else slideOffsetX = -1; /* normal */
						canMove = false;
					}
				}
				
				/* stop the player from sliding outside of the board - right */
				if (keyCode == -4 || keyCode == KEY_NUM6)
				{
					if (cursorColumn < 9) /* column 9 is the board limit on the right */
					{
						if (quickMoves) slideOffsetX = 11; /* quick */
						else slideOffsetX = 1; /* normal */
						canMove = false;
					}
				}
				
				/* the user has pressed the up arrow key */
				if (keyCode == -1 || keyCode == KEY_NUM2)
				{
					// Sliding up pushes the top cell off the board, so it is only allowed when
					// that cell is empty. Sliding down has the same rule for the bottom cell.
					if (board[0][cursorColumn] == 0)
					{ /* nothing at the top of the board */
					if (quickMoves) slideOffsetY = -11; /* quick */
					else slideOffsetY = -1; /* normal */
					canMove = false;
					}
				}
				
				/* the user has pressed the down arrow key */
				if (keyCode == -2 || keyCode == KEY_NUM8)
				{
					if (board[board.length - 1][cursorColumn] == 0)
					{ /* nothing at bottom of the board */
					if (quickMoves) slideOffsetY = 11; /* quick */
					else slideOffsetY = 1; /* normal */
					canMove = false;
					}
				}
				
				/* player has pressed the menu button - enter the settings menu */
				if (keyCode == -6)
				{
					menuSelection = 0;
					settingsOpen = true;
				}

			}
		}

	}

	/**
	 * save the settings to the record store
	 */
	private void saveSettings() {
		try { /* delete any existing */
			// The store is deleted first, so the new record is always record 1, which is the one
			// loadSettings reads.
			RecordStore.deleteRecordStore("CREEPYSETTINGS");
		} catch (Exception e) {}
		
		try {
			System.out.println("Saving...");
			RecordStore recordStore = RecordStore.openRecordStore("CREEPYSETTINGS", true);
			
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream das = new DataOutputStream(bas);
			
			byte[] recString = null;
			
			/* write the string */
			das.writeUTF(soundEnabled + "|" + vibrationEnabled + "|" + lightsEnabled + "|" + quickMoves + "|");
			
			/* convert the stream to a byte array */
			recString = bas.toByteArray();
			
			/* write the byte array */
			recordStore.addRecord(recString, 0, recString.length);
			
			/* reset the buffer */
			bas.reset();
			
			/* close the streams */
			bas.close();
			das.close();
			
			recordStore.closeRecordStore();
		
		} catch (Exception e) {
		}
	}

	/**
	 * loadSettings - load the saved player record
	 */
	private void loadSettings() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("CREEPYSETTINGS", true);
			
			byte[] recString = null;
			
			ByteArrayInputStream bas = null;
			DataInputStream das = null;
			
			// On the first run the store has just been created empty, so this throws and the catch
			// keeps the defaults. A string with more or fewer than four separators also ends in
			// the catch, keeping whatever was decoded before the failure.
			recString = recordStore.getRecord(1); /* load the settings from record 1 */
			
			/* read the stored string in */
			bas = new ByteArrayInputStream(recString);
			das = new DataInputStream(bas);
			
			/* load the settings string in from the record store */
			String loadSettings = das.readUTF();
			
			/* split the string into subcomponents */
			String[] settingsComponents = new String[4];
			int index = 0;
			int lastComponentIndex = 0;
			
			/* read the components out */
			for (int x = 0; x < loadSettings.length(); x++)
			{
				if (loadSettings.charAt(x) != '|')
				{
				
				}else
				{
					/* component found */
					settingsComponents[index] = loadSettings.substring(lastComponentIndex, x);
					index++;
					lastComponentIndex = x + 1;
				}
			}
			
			/* decode the components */
			if (settingsComponents[0].equals("true")) soundEnabled = true;
			else soundEnabled = false;
			
			if (settingsComponents[1].equals("true")) vibrationEnabled = true;
			else vibrationEnabled = false;
			
			if (settingsComponents[2].equals("true")) lightsEnabled = true;
			else lightsEnabled = false;
			
			if (settingsComponents[3].equals("true")) quickMoves = true;
			else quickMoves = false;
			
			recordStore.closeRecordStore();
			
			/* close the streams */
			das.close();
			bas.close();
			
		} catch (Exception e) { }
	}

	/**
	 * chooseComputerMove - evaluates all possible moves and chooses the best one
	 */
	private void chooseComputerMove() {

		// Runs on the animation thread right after the frame is painted. The leftScores arrays
		// hold scores for sliding a column up (direction -1) and the rightScores arrays hold
		// scores for sliding it down (direction 1). The chosen move is made by setting
		// cursorColumn and slideOffsetY directly, and updateFrame then completes it and hands the
		// turn back.
		canMove = false; // disable player input while we do this

		/* reset the array */
		for (int x = 0; x < leftScores.length; x++)
		{
			leftScores[x] = 0;
			rightScores[x] = 0;
		}

		/* evaluate each possible move */
		for (int x = 0; x < leftScores.length; x++)
		{
			leftScores[x] = evaluateMove(x, -1);
			rightScores[x] = evaluateMove(x, 1);
		}

		/* apply filters that can't be moved */
		for (int x = 0; x < leftScores.length; x++)
		{
			if (board[0][x] != 0) leftScores[x] = -1000; // can only move on if top block is empty
			if (board[10][x] != 0) rightScores[x] = -1000; // can only move on if bottom block is empty
		}

		/* prevent choosing the ends */
		leftScores[0] = -1000;
		leftScores[10] = -1000;
		rightScores[0] = -1000;
		rightScores[10] = -1000;

		/* adjust the other position so a lose for the left is a win for the right vs versa */
		for (int x = 0; x < leftScores.length; x++)
		{
			if (leftScores[x] < 0 && leftScores[x] > -100) rightScores[x] = rightScores[x] - (leftScores[x] / 2);
			if (rightScores[x] < 0 && rightScores[x] > -100) leftScores[x] = leftScores[x] - (rightScores[x] / 2);
		}

		/* calculate the best position */
		bestLeftColumn = 0;
		bestRightColumn = 0;
		// A column is only chosen if it scores above -60. If nothing beats -60 in either
		// direction, moveColumn stays 0. Column 0 is always -1000, so moveColumn == 0 below
		// reliably means that no useful column was found.
		bestLeftScore = -60; // must be significant else it'll choose the wrong side
		bestRightScore = -60;
		bestScore = 0;

		/* work out the best column to move */
		for (int x = 0; x < leftScores.length; x++)
		{

			if (leftScores[x] > bestLeftScore)
			{
				bestLeftColumn = x;
				bestLeftScore = leftScores[x];
			}

			if (rightScores[x] > bestRightScore)
			{
				bestRightColumn = x;
				bestRightScore = rightScores[x];
			}

		}

		/* use the side that has the better position */
		if (bestLeftScore < bestRightScore)
		{
			moveColumn = bestRightColumn;
			moveDirection = 1;
			bestScore = bestRightScore;
		 }else
		 {
			moveColumn = bestLeftColumn;
			moveDirection = -1;
			bestScore = bestLeftScore;
		 }

		/* no useful column found so target one of the opponent's bugs */
		if (moveColumn == 0)
		{

			bestBugIndex = 0;
			// Board width 11 acts as the "no bug yet" value, so the first living bug in any column
			// 0..10 qualifies. Only player 2 bugs (index 1) are considered, and slide up is tried
			// before slide down.
			bestBugX = board[0].length;

			bestBugDir = 0;

			/* choose the leftmost bug whose column has a non-negative score */
			for (int x = 0; x < bugAlive[1].length; x++)
			{

				/* check if this bug is alive and further left */
				if (bugAlive[1][x] && bugX[1][x] < bestBugX)
				{
					if (leftScores[bugX[1][x]] >= 0)
					{
						bestBugIndex = x;
						bestBugX = bugX[1][x];
						bestBugDir = -1;
					}else if (rightScores[bugX[1][x]] >= 0)
					{
						bestBugIndex = x;
						bestBugX = bugX[1][x];
						bestBugDir = 1;
					}
				}

			}

			/* if none found then choose a random column */
			if (bestBugDir == 0)
			{

				random = new Random(System.currentTimeMillis());
				// Picks a column in 1..9: for example nextInt() = -20 gives -20 % 9 = -2, abs 2,
				// plus 1 = column 3. The move slides down when the top cell is filled, because a
				// slide up would need an empty top cell.
				bestBugIndex = Math.abs(random.nextInt() % 9) + 1;
				bestBugX = bestBugIndex;

				if (board[0][bestBugIndex] != 0) bestBugDir = 1;
				else bestBugDir = -1;

			}

			/* set the required move */
			moveColumn = bestBugX;
			moveDirection = bestBugDir;

		}else
		{

			/* find all the moves with the best score */
			leftCount = 0;
			rightCount = 0;
			for (int x = 0; x < leftScores.length; x++)
			{
				// bestScore is above -60 here, so the -1000 edge columns 0 and 10 never match.
				// That leaves at most 9 candidates per side, which is the size of the candidate
				// arrays.
				if (leftScores[x] == bestScore) leftCandidates[leftCount++] = x;
				if (rightScores[x] == bestScore) rightCandidates[rightCount++] = x;
			}

			/* randomly select one of them */
			random = new Random(System.currentTimeMillis());
			// Each branch takes a modulo only by a count already known to be non-zero, so there is
			// no division by zero.
			if (leftCount == 0)
			{
				moveDirection = 1;
				moveColumn = rightCandidates[Math.abs(random.nextInt() % rightCount)];
				bestScore = rightScores[moveColumn];
			}else if (rightCount == 0)
			{
				moveDirection = -1;
				moveColumn = leftCandidates[Math.abs(random.nextInt() % leftCount)];
				bestScore = leftScores[moveColumn];
			}else if ((rightCount == 1 && leftCount == 0) || (rightCount == 0 && leftCount == 1))
			{

			}else if (Math.abs(random.nextInt() % 2) == 0)
			{
				moveDirection = 1;
				moveColumn = rightCandidates[Math.abs(random.nextInt() % rightCount)];
				bestScore = rightScores[moveColumn];
			}else
			{
				moveDirection = -1;
				moveColumn = leftCandidates[Math.abs(random.nextInt() % leftCount)];
				bestScore = leftScores[moveColumn];
			}
		}

		/* make the best move */
		cursorColumn = moveColumn;
		if (quickMoves) slideOffsetY = moveDirection * 11;
		else slideOffsetY = moveDirection;
		showThinking = false;

	}

	/**
	 * evaluate each possible move and see what we would get
	 */
	private int evaluateMove(int column, int direction) {

		// Scores one hypothetical slide of column in direction, where a higher value is better for
		// player 2. Every piece of live game state it changes is copied first and put back before
		// returning, because the same arrays drive painting and the real game.
		evaluation = 0;

		/* copy the game values so we can restore them */
		for (int playerIndex = 0; playerIndex < bugAlive.length; playerIndex++)
		{

			savedBugsRemaining[playerIndex] = bugsRemaining[playerIndex];
			savedEscaped[playerIndex] = escapedCounts[playerIndex];

			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
			{

				savedBugAlive[playerIndex][bugIndex] = bugAlive[playerIndex][bugIndex];
				savedSettled[playerIndex][bugIndex] = bugPlaced[playerIndex][bugIndex];
				savedBugX[playerIndex][bugIndex] = bugX[playerIndex][bugIndex];
				savedBugY[playerIndex][bugIndex] = bugY[playerIndex][bugIndex];
				savedOffsetY[playerIndex][bugIndex] = moveOffsetY[playerIndex][bugIndex];
				savedOffsetX[playerIndex][bugIndex] = moveOffsetX[playerIndex][bugIndex];

			}

		}

		/* make a backup of the board */
		for (int y = 0; y < board.length; y++)
		{
			for (int x = 0; x < board[0].length; x++)
			{
				savedBoard[y][x] = board[y][x];
			}
		}

		savedAllSettled = allSettled;

		/* slide the column up */
		if (direction == -1)
		{

			/* move the blocks up */
			for (int y = 0; y < board.length - 1; y++)
			{
				board[y][column] = board[y + 1][column];
			}

			board[board.length - 1][column] = 0; // clear the bottom cell

		}

		/* slide the column down */
		if (direction == 1)
		{

			/* move the blocks down */
			for (int y = 0; y < board.length - 1; y++)
			{
				board[board.length - 1 - y][column] = board[board.length - 2 - y][column];
			}

			board[0][column] = 0;

		}

		/* let the bugs react to the move */
		simulateBugs();

		/* look-ahead one move */
		if (savedBugsRemaining[0] > bugsRemaining[0])
		{
			// Immediate result weights: each player 1 bug lost is worth 5 * difficulty, each
			// player 2 bug lost costs 20, player 1 escapes cost 20 each and player 2 escapes gain
			// 20 each. For example, at difficulty 2 a move that kills one player 1 bug and lets a
			// player 2 bug walk two columns left scores 10 + 10 = 20.
			evaluation = evaluation + (5 * difficulty) * (savedBugsRemaining[0] - bugsRemaining[0]);
		}

		if (savedBugsRemaining[1] > bugsRemaining[1])
		{
			evaluation = evaluation - (20 * (savedBugsRemaining[1] - bugsRemaining[1]));
		}

		if (savedEscaped[0] < escapedCounts[0])
		{
			evaluation = evaluation - (20 * (escapedCounts[0] - savedEscaped[0]));
		}

		if (savedEscaped[1] < escapedCounts[1])
		{
			evaluation = evaluation + (20 * (escapedCounts[1] - savedEscaped[1]));
		}

		/* how far each bug moved towards its edge */
		for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
		{

			if (bugAlive[0][bugIndex] && bugX[0][bugIndex] > savedBugX[0][bugIndex])
			{
				evaluation = evaluation - ((difficulty) * (bugX[0][bugIndex] - savedBugX[0][bugIndex]));
			}

			if (bugAlive[1][bugIndex] && bugX[1][bugIndex] < savedBugX[1][bugIndex])
			{
				evaluation = evaluation + (5 * (savedBugX[1][bugIndex] - bugX[1][bugIndex]));
			}

		}

		/* simulate further moves ahead */
		searchCount = 0;
		// exploreMoves restores the board after each branch but not the bug arrays. The second
		// scoring pass below therefore compares the bug state left by the deeper search with the
		// same snapshot taken at the start.
		exploreMoves(difficulty, column);

		/* score the deeper look-ahead */
		if (savedBugsRemaining[0] > bugsRemaining[0])
		{
			evaluation = evaluation + ((difficulty - 1) * savedBugsRemaining[0]) - ((bugsRemaining[0]));
		}

		if (savedBugsRemaining[1] > bugsRemaining[1])
		{
			// This pass uses absolute counts, not differences. With 3 player 2 bugs saved and 2
			// left it subtracts 8 * 3 - 2 = 22.
			evaluation = evaluation - ((8 * savedBugsRemaining[1]) - bugsRemaining[1]);
		}

		if (savedEscaped[0] < escapedCounts[0])
		{
			evaluation = evaluation - ((8 * escapedCounts[0]) - savedEscaped[0]);
		}

		if (savedEscaped[1] < escapedCounts[1])
		{
			evaluation = evaluation + (8 * escapedCounts[1]) - ((savedEscaped[1]));
		}

		/* how far each bug moved towards its edge */
		for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
		{

			if (bugAlive[0][bugIndex] && bugX[0][bugIndex] > savedBugX[0][bugIndex])
			{
				evaluation = evaluation - ((2) * (bugX[0][bugIndex] - savedBugX[0][bugIndex]));
			}

			if (bugAlive[1][bugIndex] && bugX[1][bugIndex] < savedBugX[1][bugIndex])
			{
				evaluation = evaluation + ((3) * (savedBugX[1][bugIndex] - bugX[1][bugIndex]));
			}

		}

		/* restore the original values */
		for (int playerIndex = 0; playerIndex < bugAlive.length; playerIndex++)
		{

			bugsRemaining[playerIndex] = savedBugsRemaining[playerIndex];
			escapedCounts[playerIndex] = savedEscaped[playerIndex];

			for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
			{

				bugAlive[playerIndex][bugIndex] = savedBugAlive[playerIndex][bugIndex];
				bugPlaced[playerIndex][bugIndex] = savedSettled[playerIndex][bugIndex];
				bugX[playerIndex][bugIndex] = savedBugX[playerIndex][bugIndex];
				bugY[playerIndex][bugIndex] = savedBugY[playerIndex][bugIndex];
				moveOffsetY[playerIndex][bugIndex] = savedOffsetY[playerIndex][bugIndex];
				moveOffsetX[playerIndex][bugIndex] = savedOffsetX[playerIndex][bugIndex];

			}

		}

		/* restore the original board */
		for (int y = 0; y < board.length; y++)
		{
			for (int x = 0; x < board[0].length; x++)
			{
				board[y][x] = savedBoard[y][x];
			}
		}

		// The simulation sets allSettled as it goes, so it must be put back or the live game would
		// think bugs are still moving or already settled.
		allSettled = savedAllSettled;

		return evaluation;
	}

	/**
	 * recursively explore possible moves
	 */
	private void exploreMoves(int depth, int column) {

		// searchCount is shared by the whole search tree for one evaluateMove call. Once it passes
		// 500, the current branch stops recursing and the counter restarts from 0. Depth starts at
		// difficulty, so difficulty 0 explores one level only.
		searchCount++;

		// Allocated per call so that each recursion level keeps its own copy of the board to
		// restore after trying a move.
		int[][] moveBoard = new int[11][11];

		/* every possible move */
		for (int move = 0; move < board[0].length; move++)
		{

			/* only columns worth exploring */
			if (isColumnWorthExploring(move, -1, column))
			{

				/* backup the board */
				for (int y = 0; y < board.length; y++)
				{
					for (int x = 0; x < board[0].length; x++)
					{
						moveBoard[y][x] = board[y][x];
					}
				}

				reclaimMemory();

				/* move the blocks up */
				for (int y = 0; y < board.length - 1; y++)
				{
					board[y][move] = board[y + 1][move];
				}
				board[board.length - 1][move] = 0; // clear the bottom cell
				
				/* let the bugs react to the move */
				simulateBugs();
				
				/* don't allow recursion to go too deep */
				if (searchCount > 500)
				{
					depth = 0;
					searchCount = 0;
				}
				
				/* free up any memory */
				reclaimMemory();
				
				/* create another tree of moves from this move */
				if (depth > 0) exploreMoves(depth - 1, column);
				
				/* restore the board to what it was before moving */
				for (int y = 0; y < board.length; y++)
				{
					for (int x = 0; x < board[0].length; x++)
					{
						board[y][x] = moveBoard[y][x];
					}
				}

			}

		}

		/* every possible move */
		for (int move = 0; move < board[0].length; move++)
		{

			/* only columns worth exploring */
			if (isColumnWorthExploring(move, 1, column))
			{

				/* backup the board */
				for (int y = 0; y < board.length; y++)
				{
					for (int x = 0; x < board[0].length; x++)
					{
						moveBoard[y][x] = board[y][x];
					}
				}

				reclaimMemory();

				/* move the blocks down */
				for (int y = 0; y < board.length - 1; y++)
				{
					board[board.length - 1 - y][move] = board[board.length - 2 - y][move];
				}
				board[0][move] = 0;

				/* let the bugs react to the move */
				simulateBugs();

				/* restore the board */
				for (int y = 0; y < board.length; y++)
				{
					for (int x = 0; x < board[0].length; x++)
					{
						board[y][x] = moveBoard[y][x];
					}
				}

				reclaimMemory();

				/* create another tree of moves from this move */
				if (depth > 0) exploreMoves(depth - 1, column);

				/* restore the board */
				for (int y = 0; y < board.length; y++)
				{
					for (int x = 0; x < board[0].length; x++)
					{
						board[y][x] = moveBoard[y][x];
					}
				}

			}

		}

	}

	/**
	 * simulateBugs - move the bugs instantly without animation
	 */
	private void simulateBugs() {

		// Moves each bug one cell per step. When every living bug is placed, finishSimulatedBug
		// calls back into this method, so falls and walks repeat recursively until no bug can
		// move. The recursion depth grows with the number of cells moved.
		for (int bugIndex = 0; bugIndex < bugAlive[0].length; bugIndex++)
		{

			/* do the bugs squish each other? */
			for (int otherIndex = 0; otherIndex < bugAlive[0].length; otherIndex++)
			{

				/* player 1 bug meets player 2 bug */
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == bugX[1][otherIndex] && bugY[0][bugIndex] == bugY[1][otherIndex] && bugAlive[1][otherIndex])
				{
					if (bugPlaced[0][bugIndex] && bugPlaced[1][otherIndex])
					{
						bugAlive[0][bugIndex] = false;
						bugAlive[1][otherIndex] = false;

						bugsRemaining[0]--;
						bugsRemaining[1]--;
						finishSimulatedBug(0, bugIndex);
						finishSimulatedBug(1, otherIndex);
					}
				}

				/* player 1 bug meets another player 1 bug */
				if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == bugX[0][otherIndex] && bugY[0][bugIndex] == bugY[0][otherIndex] && bugIndex != otherIndex && bugAlive[0][otherIndex])
				{
					if (bugPlaced[0][bugIndex] && bugPlaced[0][otherIndex])
					{
						bugAlive[0][bugIndex] = false;
						bugAlive[0][otherIndex] = false;

						bugsRemaining[0] = bugsRemaining[0] - 2;

						finishSimulatedBug(0, bugIndex);
						finishSimulatedBug(0, otherIndex);
					}
				}

				/* player 2 bug meets player 1 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == bugX[0][otherIndex] && bugY[1][bugIndex] == bugY[0][otherIndex] && bugAlive[0][otherIndex])
				{
					if (bugPlaced[1][bugIndex] && bugPlaced[0][otherIndex])
					{
						bugAlive[1][bugIndex] = false;
						bugAlive[0][otherIndex] = false;

						bugsRemaining[0]--;
						bugsRemaining[1]--;

						finishSimulatedBug(1, bugIndex);
						finishSimulatedBug(0, otherIndex);
					}
				}

				/* player 2 bug meets another player 2 bug */
				if (bugAlive[1][bugIndex] && bugX[1][bugIndex] == bugX[1][otherIndex] && bugY[1][bugIndex] == bugY[1][otherIndex] && bugIndex != otherIndex && bugAlive[1][otherIndex])
				{
					if (bugPlaced[1][bugIndex] && bugPlaced[1][otherIndex])
					{
						bugAlive[1][bugIndex] = false;
						bugAlive[1][otherIndex] = false;

						bugsRemaining[1] = bugsRemaining[1] - 2;

						finishSimulatedBug(1, bugIndex);
						finishSimulatedBug(1, otherIndex);
					}
				}

			}

			/* move the bugs */
			for (int playerIndex = 0; playerIndex < 2; playerIndex++)
			{

				/* bug alive and not moving sideways */
				if (bugAlive[playerIndex][bugIndex] && moveOffsetX[playerIndex][bugIndex] == 0)
				{

					/* go down */
					if (bugY[playerIndex][bugIndex] < 10)
					{ /* not hit the bottom */
						if (board[bugY[playerIndex][bugIndex] + 1][bugX[playerIndex][bugIndex]] == 0)
						{ /* nothing below */
							bugY[playerIndex][bugIndex]++;
							allSettled = false;
							finishSimulatedBug(playerIndex, bugIndex);
						}
					}else
					{ /* bug has hit the bottom so finished */
						bugAlive[playerIndex][bugIndex] = false;
						bugsRemaining[playerIndex]--;
						finishSimulatedBug(playerIndex, bugIndex);
					}

					/* move sideways */
					if ((playerIndex == 0 && bugX[playerIndex][bugIndex] < 10) || (playerIndex == 1 && bugX[playerIndex][bugIndex] > 0))
					{ /* not hit the edge */
						if (bugAlive[playerIndex][bugIndex] && board[bugY[playerIndex][bugIndex]][bugX[playerIndex][bugIndex] + sideDirection[playerIndex]] == 0 && moveOffsetY[playerIndex][bugIndex] == 0)
						{ /* nothing to the left or right */
							allSettled = false;
							bugX[playerIndex][bugIndex] += sideDirection[playerIndex];
							finishSimulatedBug(playerIndex, bugIndex);
						}
					}else
					{ /* bug has hit the edge so finished */
						escapedCounts[playerIndex]++;
						bugAlive[playerIndex][bugIndex] = false;

						finishSimulatedBug(playerIndex, bugIndex);
					}

				}

			}

		}

	}

	/**
	 * a simulated bug has finished moving so update so
	 */
	private void finishSimulatedBug(int playerIndex, int bugIndex) {

		// Mirrors finishBug and checkSettled but re-enters simulateBugs instead of updateBugs, so
		// the simulation never plays sounds, vibrates or starts animations.
		bugPlaced[playerIndex][bugIndex] = true;

		allSettled = true;
		for (int sortPlayerIndex = 0; sortPlayerIndex < bugAlive.length; sortPlayerIndex++)
		{
			for (int sortBugIndex = 0; sortBugIndex < bugAlive[0].length; sortBugIndex++)
			{
				if (! bugPlaced[sortPlayerIndex][sortBugIndex] && bugAlive[sortPlayerIndex][sortBugIndex]) allSettled = false; // something hasn't moved into place yet
			}
			
			/* everything has moved into position so update the board again */
			if (allSettled) simulateBugs();
		}

	}

	/**
	 * isColumnWorthExploring - checks whether a column is worth exploring in the simulation: a bug is in it,
	 * it is within two columns of the given one, it is not on the edge and the slide is not blocked
	 */
	private boolean isColumnWorthExploring(int column, int sideIndex, int checkColumn) {

		// Limits the search to columns that hold a bug, that lie within two of checkColumn (for
		// checkColumn 5 that means columns 3..7), that are not edge columns 0 or 10, and whose
		// slide is not blocked by a filled top or bottom cell.
		boolean worthExploring = false;
		int previousBugIndex;
		for (int bugIndex = 0; bugIndex < bugAlive.length; bugIndex++)
		{
			
			previousBugIndex = bugIndex - 1;
			
			if (previousBugIndex < 0) previousBugIndex = 0;
			
			/* any of the bugs there? */
			if (bugAlive[0][bugIndex] && bugX[0][bugIndex] == column) worthExploring = true;
			if (bugAlive[1][bugIndex] && (bugX[1][bugIndex] == column || bugX[1][previousBugIndex] == column)) worthExploring = true;
						
		}
		
		/* only columns within two of the given column */
		if (column != checkColumn  && column != checkColumn  - 1 && column != checkColumn  + 1 && column != checkColumn - 2 && column != checkColumn + 2) worthExploring = false;
		
		if (column == 0 || column == board[0].length - 1) worthExploring = false; /* can't move from the edge of the board */
		
		/* check for movement into the top */
		if (sideIndex == -1 && board[0][column] != 0) worthExploring = false;

		/* check for movement into bottom */
		if (sideIndex == 1 && board[board.length - 1][column] != 0) worthExploring = false;
				
		return worthExploring;

	}

	/**
	 * reclaimMemory - free up some memory if necessary
	 */
	private void reclaimMemory() {

		// Only forces a collection when free heap drops below 100 bytes. The deep search allocates
		// a new 11x11 board on every call.
		runtime = Runtime.getRuntime();

		/* is the phones free memory below 100 bytes */
		if (runtime.freeMemory() < 100) System.gc(); /* try to free space */

	}

	/**
	 * play sound effects
	 */
	private void playSound(int soundIndex) {

		// Tone sequences for Sound.FORMAT_TONE. Only indexes 1 and 2 create a new Sound, and any
		// other index would replay whatever was created last.
		byte[] movedOff = new byte[]
		{2, 74, 58, 64, 4, 0, 13, 28, -126, 49, 35, 2, 49, 42, 64, 0};

		byte[] filterHit = new byte[]
		{2, 74, 58, 64, 4, 0, 13, 28, -126, -116, 38, -62, 81, 34, 64, 0};

		/* is sound on? */
		if (soundEnabled)
		{

			if (soundIndex == 1)
			{

				/* bug slid off the edge */
				sound = new Sound(movedOff, Sound.FORMAT_TONE);

			}

			if (soundIndex == 2)
			{

				/* bug died */
				sound = new Sound(filterHit, Sound.FORMAT_TONE);

			}

			sound.play(1);

		}

	}

}
