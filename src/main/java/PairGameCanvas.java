/*
 * Runs a tile-matching game on a full-screen 240x320 canvas. A thread started by the constructor
 * repaints about every 100 ms and then advances the current screen: the logo, a staged asset load,
 * the menus or the game. The game itself moves through a phase integer for the intro animation,
 * play, match and miss animations, reshuffling, level clear, time up and pause. Key presses pass
 * through mapKeyCode to bit values and are dispatched by state and then by phase. The board is a
 * byte grid with an empty ring around the playable cells, and pairsByType lists each tile type's
 * positions so that canConnect can search paths and hasMatchMove can test whether any match is
 * left.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can start the frame loop on this object; paint and run
 * both change state, stateTimer and phase.
 */
public class PairGameCanvas extends FullCanvas implements Runnable {
	public static final byte STATE_LOGO = 0;
	public static final byte STATE_LOAD = 1;
	public static final byte STATE_MENU_START = 2;
	public static final byte STATE_MENU_SOUND = 3;
	public static final byte STATE_MENU_HELP = 4;
	public static final byte STATE_MENU_ABOUT = 5;
	public static final byte STATE_GAME = 10;
	/**
	 * Holds one of the STATE_* values; the values 6 to 9 are accepted by every switch but do
	 * nothing.
	 */
	public int state;
	public int prevState;
	/**
	 * Counts frames in the current state and is reset by setState; the logo screen advances it
	 * from paint, the load screen from runLoadStep.
	 */
	public int stateTimer;
	/**
	 * Set at the start of each paint so drawing helpers without a Graphics parameter (the menus,
	 * drawHud, drawSoftKeys) can draw; it is only meaningful during a paint call.
	 */
	public Graphics g;
	public final int ROW_SPACING = 23;
	public final int FONT_PADDING = 16;
	public final int BLOCK_PADDING = 12;
	public final int BORDER_PADDING = 9;
	public final int TILE_PADDING = 16;
	public final int LABEL_PADDING = 10;
	public final int ICON_PADDING = 16;
	public final int SMALL_PADDING = 8;
	public final int MEDIUM_PADDING = 12;
	public final int TINY_PADDING = 6;
	public Font fontLarge;
	public Font fontSmall;
	public Font fontMedium;
	public static byte fontHeight;
	/**
	 * soundIndex 0 means silent and 1 to 7 select musicNames[soundIndex - 1]; currentMusic records
	 * which track is loaded so playLevelMusic does not reload it.
	 */
	public static byte currentMusic = 0;
	public static byte soundIndex = 0;
	public static byte soundOff = 0;
	public static byte soundMax = 7;
	public MidiPlayer soundPlayer;
	public static MyMIDlet midlet;
	public Random random;
	/**
	 * Maps resource paths to loaded images, so repeated loadImage calls for the same path, such as
	 * the logo on every logo frame, reuse one Image.
	 */
	public static Hashtable imageCache = new Hashtable();

	/**
	 * fontSmall gets the medium size and fontMedium the small one, and fontHeight follows
	 * fontMedium.
	 */
	public void initFonts() {
		fontLarge  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fontSmall  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = (byte) fontMedium.getHeight();
	}

	/**
	 * Shared by the start menu (0 to 4) and the pause menu (0 to 2); entering either one resets it
	 * to 0.
	 */
	public byte menuIndex;
	public String scoreLabel = "Score: ";
	public String comboLabel = "Carom: ";
	public String levelLabel = "Level ";
	public String levelSeparator = "  ";
	public String totalLabel = "Total: ";
	public String passLabel = "Pass";
	public String exitLabel = "Exit";
	public String failText = "Game Fail!!!";
	public String replayLabel = "replay";
	public String reRankLabel = "reRank";
	public String mainMenuItems[] = { "Start Game", "Option", "Help", "About", "Exit Game" };
	public String loadingText = "Loading...";
	public String pauseText = "Pause";
	public Image coverImage;
	public Image backgroundImage = null;
	public Image blockImage1 = null;
	public Image blockImage2 = null;
	public Image spareImage1 = null;
	public Image spareImage2 = null;
	public static Image lineImage = null;
	public static Image lineImage2 = null;
	public Image loadBoardImage = null;
	public Image loadFrameImage = null;
	public Image spareImage3 = null;
	public Image menuBackgroundImage;
	public Image scoreImage;
	public String pairNames[] = { "", "" };
	/**
	 * Number of tile types placed on a new board; startLevel sets it to 12 and generateBoard
	 * divides by it.
	 */
	public byte pairCount;
	/**
	 * Starts at 42 and drops by 2 per removed pair; reaching 0 ends the level in phase 9.
	 */
	public int totalTiles;
	public int remainingTiles;
	/**
	 * Maps an Integer tile type to a Vector of Point positions holding that type; it must stay in
	 * step with board because hasMatchMove only searches these lists.
	 */
	public Hashtable pairsByType;
	/**
	 * Indexed board[row][col], that is board[y][x], with 8 rows and 9 columns; 0 is empty, and
	 * only columns 1 to 7 and rows 1 to 6 are ever filled, so row 0, row 7, column 0 and column 8
	 * stay empty for paths to pass through.
	 */
	public byte[][] board;
	/**
	 * Cursor cell in board coordinates, wrapping within columns 1 to 7 and rows 1 to 6.
	 */
	public int cursorCol;
	public int cursorRow;
	public int cursorDrawX;
	public int cursorDrawY;
	/**
	 * Second picked cell; kept after a match so updateGame can remove both tiles when the
	 * animation ends.
	 */
	public int selCol;
	public int selRow;
	public int spareX;
	public int spareY;
	/**
	 * First picked cell; -1 means nothing is picked, and drawGame outlines it when it is set.
	 */
	public int firstPickCol;
	public int firstPickRow;
	/**
	 * PipeTile pieces of the last path found by canConnect with collect true; drawGame draws them
	 * during the match animation.
	 */
	public Vector arrows;
	public final int timeLimit;
	/**
	 * Frames since the last phase step; updateGame increments it except while paused, and each
	 * animated phase steps when it reaches 1, so every step lasts one frame.
	 */
	public int tick;
	/**
	 * Game phase: 0 tile reveal, 1 flip to faces, 2 play, 3 match animation, 4 failed match, 7
	 * reshuffle, 9 level cleared, 10 time up, 11 pause; -1 until the first level starts.
	 */
	public int phase;
	/**
	 * Phase that phases 3, 4 and 7 return to when their animation ends; it is set to the play
	 * phase before entering them.
	 */
	public int returnPhase;
	public int introTicks;
	public int introStep;
	public int matchTicks;
	public int failTicks;
	public int shuffleTicks;
	public int levelIndex;
	public int combo;
	public int score;
	/**
	 * Value of elapsed at the last match; 0 means no match yet in this level.
	 */
	public int lastMatchTime;
	/**
	 * Frames spent in phases 2 and 3 during this level; compared with timeout and used for the
	 * time bar and the cursor blink.
	 */
	public int elapsed;
	public int timeout;
	public String pauseItems[] = { "Resume", "Back Main Menu", "Exit Game" };
	public String okLabel = "OK";
	public String backLabel = "BACK";
	public String soundNames[] = { "< Silent >", "< Sound:1 >", "< Sound:2 >",
			"< Sound:3 >", "< Sound:4 >", "< Sound:5 >", "< Sound:6 >", "< Sound:7 >" };
	public String helpLines[] = { "    ==Description==", "Welcome to <Tile", "Link> world.hope you'll",
			"interest in it", "    ==Game Rule==", "You'll increase 1 score", "when a pair of diamonds",
			"disappear.if another di-", "amonds disappear within", "5 seconds,it will make ", "'double hit',the more ",
			"'double hit'your make,the", "more score you'll get.for", "example:", "1 'double hit': score 4",
			"2 'double hit': score 7", "3 'double hit': score 10", "and so on" };
	public String aboutLines[] = {"Copyright:", "Sample Games ", "Studio Ltd", "", "Tel of Customer Serivce:", "000-00000000", "", "E-mail of Customer Serivce:", "service@games.example", "Version: 1.0.0"};
	/**
	 * helpScroll is the first visible help line and stays in 0..helpLines.length -
	 * helpVisibleCount; the two marker fields hold the y positions of the scroll arrows.
	 */
	public int helpAreaHeight;
	public int helpLineSpacing;
	public int helpScroll;
	public int helpVisibleCount;
	public int helpTopMarker;
	public int helpBottomMarker;
	public String musicNames[] = { "Beach", "BlueIce", "DanceNow", "Electriceel",
			"Nightclub", "Sashay", "Solar" };
	/**
	 * Size and centred position of the pause popup; menuItemGap spaces its three items evenly.
	 */
	public int menuWidth;
	public int menuHeight;
	public int menuX;
	public int menuY;
	public int menuItemGap;
	/**
	 * Set by exitGame and read once per frame by run, which then ends the loop and destroys the
	 * MIDlet.
	 */
	public boolean exitRequested;
	/**
	 * Looks the path up in the cache first and loads from the JAR only on a miss; a failed load
	 * prints the stack trace and returns null, and null is not cached, so a later call tries
	 * again.
	 */
	public static Image loadImage(String path) {
		Image image = (Image) imageCache.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (image != null) {
			imageCache.put(path, image);
		}
		return image;
	}
	/**
	 * Clips to the destination rectangle and draws the whole image shifted by the source offset,
	 * so only the srcX/srcY window shows. With srcX 60 and width 30 the image is drawn at x - 60,
	 * so its columns 60 to 89 land at x to x + 29. The transform and anchor arguments are not
	 * used, and the clip is reset to the full screen afterwards.
	 */
	public void drawImageRegion(Graphics g, Image src, int srcX, int srcY, int width,
			int height, int transform, int x, int y, int anchor) {
		g.setClip(x, y, width, height);
		g.drawImage(src, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
	public boolean hidden;
	/**
	 * The time limit shrinks by 50 frames per level with a floor of 600: level 0 gets 1800 frames
	 * (about 180 s at 100 ms per frame), and level 24 and every later level get 600.
	 */
	public void resetCounters() {
		combo = 0;
		score = 0;
		lastMatchTime = 0;
		elapsed = 0;
		timeout = 1800 - levelIndex * 50;
		if (timeout < 600) {
			timeout = 600;
		}
	}
	
	/**
	 * Phase to restore when the pause menu resumes; written when entering phase 11 from play or
	 * from hideNotify.
	 */
	public int savedPhase;

	/**
	 * Fields used by the frame loop are all set before the thread starts at the end, so the first
	 * run iteration sees a complete object in STATE_LOGO.
	 */
	public PairGameCanvas(MyMIDlet owner) {
		midlet = owner;
		cursorCol = 1;
		cursorRow = 1;
		selCol = -1;
		selRow = -1;
		spareX = 34;
		spareY = 34;
		firstPickCol = -1;
		firstPickRow = -1;
		arrows = new Vector();
		timeLimit = 100;
		phase = -1;
		random = new Random(System.currentTimeMillis());
		pairsByType = new Hashtable();
		menuWidth = 120;
		menuHeight = 100;
		menuX = (240 - menuWidth) >> 1;
		menuY = (320 - menuHeight) >> 1;
		// Fonts must exist before the help and menu spacing below, which all derive from
		// fontHeight.
		initFonts();
		helpAreaHeight = 192;
		// Line spacing is fontHeight + 2 capped at 18, and the visible count is how many such
		// lines fit in 192 px, capped at the number of help lines; with fontHeight 14 the spacing
		// is 16 and 12 lines show.
		helpLineSpacing = fontHeight + 2 > 18 ? 18 : fontHeight + 2;
		helpVisibleCount = helpAreaHeight / helpLineSpacing > helpLines.length ? helpLines.length : helpAreaHeight / helpLineSpacing;
		// Leaves four equal gaps around three rows of text in the 100 px popup; with fontHeight 14
		// that is (100 - 42) >> 2 = 14.
		menuItemGap = (menuHeight - fontHeight * 3) >> 2;
		backgroundImage = null;
		blockImage1 = null;
		blockImage2 = null;
		soundPlayer = new MidiPlayer();
		state = STATE_LOAD;
		// Preloads the logo into the cache so drawLogo does not wait for the first load while
		// painting.
		loadImage("/logo.png");
		state = STATE_LOGO;
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Draws 9 rows where row j runs from x - j to x + j, so the shape widens downward from an apex
	 * at (x, y) to a 17 px base at y + 8.
	 */
	public static void drawTriangleLeft(Graphics g, int color, int x, int y) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		for (int j = 0; j < 9; j++) {
			int k = x - j;
			g.drawLine(k, y + j, k + (j << 1), y + j);
		}
	}

	/**
	 * Draws 9 rows where row j runs from x - 8 + j to x + 8 - j, so the shape narrows from a 17 px
	 * top edge at y to a point at (x, y + 8).
	 */
	public static void drawTriangleRight(Graphics g, int color, int x, int y) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		for (int j = 0; j < 9; j++) {
			int k = x - 8 + j;
			g.drawLine(k, y + j, k + 17 - (j << 1) - 1, y + j);
		}
	}

	/**
	 * Shows only the selected item over the cover art, with a marker above and one below
	 * indicating that the up and down keys cycle the items.
	 */
	public void drawStartMenu() {
		drawImageRegion(g, coverImage, 0, 0, 240, 320, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		int btnY = 260;
		drawOutlinedText(g, mainMenuItems[menuIndex], fontMedium, 16772020, 9583616, 120, btnY, Graphics.TOP | Graphics.HCENTER);
		drawTriangleLeft(g, 16777215, 120, btnY - 9 - 10);
		drawTriangleRight(g, 16777215, 120, btnY + fontHeight + 10);
	}

	public void drawSoundMenu() {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// soundIndex is always in 0..7, so it indexes the 8 labels directly.
		drawOutlinedText(g, soundNames[soundIndex], fontMedium, 16772020, 9583616, 120, 160, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(okLabel, backLabel);
	}

	public void drawHelpScreen() {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int startY = 96;
		// helpScroll + i never passes the last line because handleHelpKey limits helpScroll to
		// helpLines.length - helpVisibleCount.
		for (int i = 0; i < helpVisibleCount; i++) {
			drawOutlinedText(g, helpLines[i + helpScroll], fontMedium, 16772020, 9583616, 120, startY + i * helpLineSpacing, Graphics.TOP | Graphics.HCENTER);
		}
		// The markers sit 20 px above the first line and 10 px below the last visible one.
		helpTopMarker = startY - 20;
		helpBottomMarker = startY + helpLineSpacing * helpVisibleCount + 10;
		drawTriangleLeft(g, 65280, 120, helpTopMarker);
		drawTriangleRight(g, 65280, 120, helpBottomMarker);
		drawSoftKeys(okLabel, backLabel);
	}

	public void drawAboutScreen() {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int totalHeight = helpLineSpacing * aboutLines.length;
		// startY centres the block, and 320 - totalHeight - startY gives the same top; with 10
		// lines at 16 px the block is 160 high and starts at y 80.
		int startY = (320 - totalHeight) >> 1;
		for (int i = 0; i < aboutLines.length; i++) {
			drawOutlinedText(g, aboutLines[i], fontMedium, 16772020, 9583616, 120, 320 - totalHeight - startY + i * helpLineSpacing, Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys(okLabel, backLabel);
	}

	/**
	 * Each frame repaints and waits for paint to finish before updating, so a frame's drawing and
	 * update never overlap; the loop then sleeps for what remains of 100 ms and does not sleep
	 * when a frame ran long.
	 */
	public void run() {
		while (!exitRequested) {
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			switch (state) {
			case STATE_LOAD:
				runLoadStep();
				break;
			case STATE_LOGO:
			case STATE_MENU_START:
			case STATE_MENU_SOUND:
			case STATE_MENU_HELP:
			case STATE_MENU_ABOUT:
			case 6:
			case 7:
			case 8:
			case 9:
				break;
			case STATE_GAME:
				updateGame();
				break;
			}
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 100L) {
				try {
					Thread.sleep(100L - elapsed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The exit check sits after the frame so a request from a key handler ends the loop
			// once the current frame completes.
			if (exitRequested) {
				midlet.notifyDestroyed();
			}
		}
	}
	/**
	 * Loads a new MIDI file only when sound is on and a different track was chosen; soundIndex 3,
	 * for example, loads musicNames[2] with a .mid suffix.
	 */
	private void playLevelMusic() {
		if (soundIndex != soundOff && soundIndex != currentMusic) {
			if (soundPlayer != null) {
				soundPlayer.closePlayer();
			}
			soundPlayer.setMedia1("/" + musicNames[soundIndex - 1] + ".mid");
			currentMusic = soundIndex;
		}
	}
	private void startMusic(boolean loop) {
		if (soundIndex != soundOff && soundPlayer != null) {
			soundPlayer.playMidi(1, loop);
		}
	}
	private void stopMusic() {
		if (soundIndex != soundOff && soundPlayer != null) {
			soundPlayer.stop();
		}
	}
	/**
	 * Every transition records the old state, restarts the frame counter and stops any music;
	 * entering the game loops the music only when the previous state was the start menu and plays
	 * it once otherwise.
	 */
	private void setState(byte newState) {
		prevState = state;
		state = newState;
		stateTimer = 0;
		stopMusic();
		switch (newState) {
		case STATE_GAME:
			if (prevState == STATE_MENU_START) {
				startMusic(true);
			} else {
				startMusic(false);
			}
			break;
		case STATE_MENU_START:
			menuIndex = 0;
			break;
		}
	}
	/**
	 * Performs one loading step per frame, indexed by stateTimer; the unlisted counts are idle
	 * frames that let the progress bar fill, and step 15 builds the level and moves to STATE_GAME.
	 * An exception from a step is printed, and that step is skipped.
	 */
	public void runLoadStep() {
		try {
			switch (stateTimer) {
			case 0:
				playLevelMusic();
				break;
			case 1:
				backgroundImage = loadImage("/bg_main.png");
				break;
			case 2:
				blockImage1 = loadImage("/block1.png");
				break;
			case 3:
				blockImage2 = loadImage("/block2.png");
				break;
			case 7:
				lineImage = loadImage("/line.png");
				break;
			case 8:
				lineImage2 = loadImage("/line2.png");
				break;
			case 12:
				scoreImage = loadImage("/score.png");
				break;
			case 15:
				startLevel();
				break;
			}
			stateTimer++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void drawLogo(Graphics g) {
		g.setColor(16777215);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(loadImage("/logo.png"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	}
	/**
	 * Besides drawing, the logo branch advances its own timer here, so the logo's length is
	 * counted in paint calls rather than in run iterations.
	 */
	public void paint(Graphics g) {
		this.g = g;
		g.setFont(fontMedium);
		switch (state) {
		case STATE_LOGO:
			stateTimer++;
			// The logo shows for 29 paints, about 3 s at the 100 ms frame rate; the next paint
			// loads the loading screen and menu images and switches to the start menu.
			if (stateTimer < 30) {
				drawLogo(g);
			} else {
				stateTimer = 0;
				loadBoardImage = loadImage("/loadboard.png");
				loadFrameImage = loadImage("/loadframe.png");
				coverImage = loadImage("/cover.png");
				menuBackgroundImage = loadImage("/menuBg.png");
				setState(STATE_MENU_START);
			}
			break;
		case STATE_LOAD:
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			int boardWidth = loadBoardImage.getWidth();
			int boardHeight = loadBoardImage.getHeight();
			int frameX = (240 - loadFrameImage.getWidth()) >> 1;
			int frameY = 213;
			drawOutlinedText(g, loadingText, fontMedium, 16772020, 9583616, 120, frameY - 30, Graphics.TOP | Graphics.HCENTER);
			drawImageRegion(g, loadFrameImage, 0, 0, loadFrameImage.getWidth(), loadFrameImage.getHeight(), 0, frameX, frameY, Graphics.TOP | Graphics.LEFT);
			// The loading bar has as many board tiles as fit in the frame width minus an 8 px
			// margin, and tile i is drawn once i * boardWidth reaches the filled fraction
			// stateTimer/15 of the frame. With a 128 px frame and 8 px tiles, stateTimer 5 fills
			// to 42 px, so tiles 0 to 5 show.
			int tileCount = (loadFrameImage.getWidth() - 8) / boardWidth;
			for (int i = 0; i < tileCount; i++) {
				if (i * boardWidth <= stateTimer * loadFrameImage.getWidth() / 15) {
					drawImageRegion(g, loadBoardImage, 0, 0, boardWidth, boardHeight, 0, frameX + 4 + boardWidth * i, frameY + 3, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case STATE_MENU_START:
			drawStartMenu();
			break;
		case STATE_MENU_SOUND:
			drawSoundMenu();
			break;
		case STATE_MENU_HELP:
			drawHelpScreen();
			break;
		case STATE_MENU_ABOUT:
			drawAboutScreen();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			break;
		case STATE_GAME:
			drawGame(g);
			break;
		}
	}
	/**
	 * Fire (16) and the left soft key (32) open the selected item; up (4) and down (8) cycle
	 * through the five items with wraparound.
	 */
	private void handleMenuKey(int key) {
		switch (key) {
		case 16:
		case 32:
			switch (menuIndex) {
			case 0:
				setState(STATE_LOAD);
				break;
			case 1:
				setState(STATE_MENU_SOUND);
				break;
			case 2:
				helpScroll = 0;
				setState(STATE_MENU_HELP);
				break;
			case 3:
				setState(STATE_MENU_ABOUT);
				break;
			case 4:
				exitGame();
			}
			break;
		case 4:
			menuIndex = (byte) (menuIndex == 0 ? 4 : menuIndex - 1);
			break;
		case 8:
			menuIndex = (byte) (menuIndex == 4 ? 0 : menuIndex + 1);
			break;
		}
	}
	/**
	 * Any confirm or soft key returns to the menu; left/up and right/down step soundIndex through
	 * 0..soundMax with wraparound. The chosen track is only loaded by playLevelMusic at the next
	 * game load.
	 */
	private void handleSoundKey(int key) {
		switch (key) {
		case 16:
		case 32:
		case 64:
			setState(STATE_MENU_START);
			break;
		case 1:
		case 4:
			soundIndex = (byte) (soundIndex == soundOff ? soundMax : soundIndex - 1);
			break;
		case 2:
		case 8:
			soundIndex = (byte) (soundIndex == soundMax ? soundOff : soundIndex + 1);
		}
	}
	/**
	 * Shared by the help and about screens; only the help screen scrolls, clamped between 0 and
	 * the last full page.
	 */
	private void handleHelpKey(int key) {
		switch (key) {
		case 16:
		case 32:
		case 64:
			setState(STATE_MENU_START);
			break;
		case 4:
			if (state == STATE_MENU_HELP) {
				helpScroll--;
				helpScroll = helpScroll < 0 ? 0 : helpScroll;
			}
			break;
		case 8:
			if (state == STATE_MENU_HELP) {
				helpScroll++;
				helpScroll = helpScroll > helpLines.length - helpVisibleCount ? helpLines.length - helpVisibleCount : helpScroll;
			}
			break;
		}
	}

	/**
	 * Raw key codes are first turned into bit values, so handlers compare against 1, 2, 4, 8, 16,
	 * 32, 64 and 128 instead of device codes.
	 */
	public void keyPressed(int keyCode) {
		handleKey(mapKeyCode(keyCode));
	}

	public void handleKey(int action) {
		switch (state) {
		case STATE_MENU_START:
			handleMenuKey(action);
			break;
		case STATE_MENU_SOUND:
			handleSoundKey(action);
			break;
		case STATE_MENU_HELP:
		case STATE_MENU_ABOUT:
			handleHelpKey(action);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			break;
		case STATE_GAME:
			handleGameKey(action);
		}
	}

	/**
	 * Fills the 42 cells of columns 1 to 7 and rows 1 to 6. With pairCount 12, pairRounds is 42 /
	 * 12 / 2 = 1, so each type first gets one pair (24 tiles), and the 18 cells left become 9
	 * pairs of random types. Every type therefore appears an even number of times. Each position
	 * is also appended to pairsByType, which the caller must have cleared beforehand.
	 */
	public void generateBoard() {
		board = new byte[8][9];
		Vector emptySlots = new Vector(42);
		for (int x = 1; x < 8; x++) {
			for (int y = 1; y < 7; y++) {
				emptySlots.addElement(new Point(x, y));
			}
		}
		totalTiles = emptySlots.size();
		remainingTiles = totalTiles;
		int pairRounds = emptySlots.size() / pairCount / 2;
		for (int round = 0; round < pairRounds; round++) {
			for (int type = 0; type < pairCount; type++) {
				// Math.abs of the remainder gives an index from 0 to size - 1 whichever sign
				// nextInt returns.
				int index = Math.abs(random.nextInt() % emptySlots.size());
				Point pointA = (Point) emptySlots.elementAt(index);
				emptySlots.removeElementAt(index);
				board[pointA.y][pointA.x] = (byte) (type + 1);
				if (pairsByType.get(new Integer(type + 1)) == null) {
					pairsByType.put(new Integer(type + 1), new Vector());
				}
				Vector group = (Vector) pairsByType.get(new Integer(type + 1));
				group.addElement(pointA);
				index = Math.abs(random.nextInt() % emptySlots.size());
				Point pointB = (Point) emptySlots.elementAt(index);
				emptySlots.removeElementAt(index);
				board[pointB.y][pointB.x] = (byte) (type + 1);
				group.addElement(pointB);
			}
		}
		int remaining = emptySlots.size();
		for (int i = 0; i < remaining / 2; i++) {
			int type = Math.abs(random.nextInt() % pairCount);
			int index = Math.abs(random.nextInt() % emptySlots.size());
			Point pointA = (Point) emptySlots.elementAt(index);
			emptySlots.removeElementAt(index);
			board[pointA.y][pointA.x] = (byte) (type + 1);
			if (pairsByType.get(new Integer(type + 1)) == null) {
				pairsByType.put(new Integer(type + 1), new Vector());
			}
			Vector group = (Vector) pairsByType.get(new Integer(type + 1));
			group.addElement(pointA);
			index = Math.abs(random.nextInt() % emptySlots.size());
			Point pointB = (Point) emptySlots.elementAt(index);
			emptySlots.removeElementAt(index);
			board[pointB.y][pointB.x] = (byte) (type + 1);
			group.addElement(pointB);
		}
	}

	/**
	 * Tests every pair of equal tiles through their pairsByType lists and returns on the first
	 * connectable one. Type keys 1 to 18 are probed, and absent keys are skipped. collect is
	 * false, so no path pieces are added, but canConnect still empties arrows.
	 */
	public boolean hasMatchMove() {
		for (int type = 0; type < 18; type++) {
			Vector group = (Vector) pairsByType.get(new Integer(type + 1));
			if (group != null) {
				int size = group.size();
				for (int i = 0; i < size; i++) {
					Point pointA = (Point) group.elementAt(i);
					for (int j = i + 1; j < size; j++) {
						Point pointB = (Point) group.elementAt(j);
						if (canConnect(pointA.x, pointA.y, pointB.x, pointB.y, false)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deals the current tile types onto the currently occupied cells in random order, so empty
	 * cells stay empty and each type keeps its count; pairsByType is rebuilt from the new layout.
	 */
	public void reshuffleBoard() {
		pairsByType.clear();
		Vector positions = new Vector();
		Vector types = new Vector();
		for (int x = 1; x < 8; x++) {
			for (int y = 1; y < 7; y++) {
				if (board[y][x] != 0) {
					positions.addElement(new Point(x, y));
					types.addElement(new Integer(board[y][x]));
				}
			}
		}
		int count = types.size();
		for (int i = 0; i < count; i++) {
			// Each pick removes its position afterwards, so every occupied cell receives exactly
			// one tile.
			Point pointA = (Point) positions.elementAt(Math.abs(random.nextInt() % positions.size()));
			Integer type = (Integer) types.elementAt(i);
			board[pointA.y][pointA.x] = type.byteValue();
			if (pairsByType.get(type) == null) {
				pairsByType.put(type, new Vector());
			}
			((Vector) pairsByType.get(type)).addElement(pointA);
			positions.removeElement(pointA);
		}
	}
	/**
	 * levelIndex is capped at 98, so the level shown on the clear screen never exceeds 99.
	 */
	private void nextLevel() {
		levelIndex++;
		if (levelIndex > 98) {
			levelIndex = 98;
		}
		startLevel();
	}

	/**
	 * Rebuilds the board and reshuffles until at least one match exists, then resets the cursor,
	 * selection and counters and enters the game at phase 0 (the reveal animation).
	 */
	public void startLevel() {
		pairCount = 12;
		pairsByType.clear();
		generateBoard();
		while (!hasMatchMove()) {
			reshuffleBoard();
		}
		tick = 0;
		phase = 0;
		cursorCol = 1;
		cursorRow = 1;
		firstPickCol = -1;
		firstPickRow = -1;
		resetCounters();
		setState(STATE_GAME);
	}

	/**
	 * Advances the active game phase by one step per frame. Phase 0 lasts 15 frames, phase 1 lasts
	 * 13, the match animation lasts 6, a miss lasts 2 and a reshuffle lasts 10. Only phases 2 and
	 * 3 consume play time.
	 */
	public void updateGame() {
		if (phase == 0) {
			if (tick >= 1) {
				tick = 0;
				introTicks++;
				if (introTicks >= 15) {
					introTicks = 0;
					phase = 1;
				}
			}
		} else if (phase == 1) {
			if (tick >= 1) {
				tick = 0;
				introStep++;
				if (introStep >= 13) {
					introStep = 0;
					phase = 2;
				}
			}
		} else if (phase == 3) {
			if (tick >= 1) {
				tick = 0;
				matchTicks++;
				if (matchTicks >= 6) {
					// The tile value is read before the cells are cleared because it selects the
					// pairsByType list to update.
					byte tileValue = board[firstPickRow][firstPickCol];
					Vector group = (Vector) pairsByType.get(new Integer(tileValue));
					if (group != null) {
						for (int i = 0; i < group.size(); i++) {
							Point point = (Point) group.elementAt(i);
							if (point.x == firstPickCol && point.y == firstPickRow) {
								group.removeElement(point);
								// Stepping i back after a removal keeps the element that moved
								// into slot i from being skipped.
								i--;
								continue;
							}
							if (point.x == selCol && point.y == selRow) {
								group.removeElement(point);
								i--;
								continue;
							}
						}
					}
					// remainingTiles only counts tile values up to 12, while totalTiles below
					// counts every removed pair and decides when the level is cleared.
					if (board[firstPickRow][firstPickCol] <= 12) {
						remainingTiles -= 2;
					}
					board[firstPickRow][firstPickCol] = 0;
					board[selRow][selCol] = 0;
					totalTiles -= 2;
					if (totalTiles == 0) {
						firstPickCol = -1;
						firstPickRow = -1;
						tick = 0;
						matchTicks = 0;
						phase = 9;
						stopMusic();
						return;
					}
					firstPickCol = -1;
					firstPickRow = -1;
					// When no match is left after the removal, the board goes through the
					// reshuffle animation before play resumes.
					if (!hasMatchMove()) {
						phase = 7;
					} else {
						phase = returnPhase;
					}
					matchTicks = 0;
				}
			}
		} else if (phase == 4) {
			if (tick >= 1) {
				tick = 0;
				failTicks++;
				if (failTicks >= 2) {
					failTicks = 0;
					firstPickCol = -1;
					firstPickRow = -1;
					phase = returnPhase;
				}
			}
		} else if (phase == 7) {
			if (tick >= 1) {
				tick = 0;
				shuffleTicks++;
				// The reshuffle happens midway, at frame 5, while the tiles are shown face down,
				// and repeats until a match exists.
				if (shuffleTicks == 5) {
					do {
						reshuffleBoard();
					} while (!hasMatchMove());
				}
				if (shuffleTicks >= 10) {
					shuffleTicks = 0;
					phase = returnPhase;
				}
			}
		}
		// Pause freezes tick; the level timer runs only during play and the match animation, so
		// the reveal, miss and reshuffle animations cost no time.
		if (phase != 11) {
			tick++;
			if (phase == 2 || phase == 3) {
				elapsed++;
			}
		}
		// Once play time passes the limit the game switches to phase 10, and this check keeps it
		// there on every later frame.
		if (elapsed > timeout) {
			phase = 10;
			stopMusic();
			tick = 0;
		}
	}
	/**
	 * Cell (col, row) is drawn 30 px square at (15 + 30 * (col - 1), 52 + 30 * (row - 1)), so (1,
	 * 1) is at (15, 52) and (7, 6) at (195, 202). The loops also visit border cells, but those are
	 * always 0 and skipped.
	 */
	public void drawGame(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, 0);
		if (phase == 0) {
			for (int row = 1; row <= 7; row++) {
				for (int col = 1; col <= 8; col++) {
					if (board[row][col] != 0) {
						// The frame equals introTicks + max(row, col) - 12, so outer cells appear
						// first: a cell with max 7 starts at introTicks 5 and one with max 1 at
						// introTicks 11. Cells animate through frames 0 to 3 and then hold frame
						// 4.
						int frame = introTicks - (6 - Math.max(row, col)) - 6;
						if (frame >= 0 && frame < 4) {
							drawImageRegion(g, blockImage2, frame * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						} else if (frame >= 4) {
							drawImageRegion(g, blockImage2, 4 * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			}
			drawHud();
		} else if (phase == 1) {
			for (int row = 1; row <= 7; row++) {
				for (int col = 1; col <= 8; col++) {
					if (board[row][col] != 0) {
						// The flip spreads outward from the top-left: a cell starts once introStep
						// reaches max(row, col), runs frames 4 to 8 over five steps and then shows
						// its face. With introStep 3, a cell with max 2 shows frame 5.
						if (Math.max(row, col) > introStep) {
							drawImageRegion(g, blockImage2, 4 * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						} else if (Math.max(row, col) <= introStep && Math.max(row, col) > introStep - 5) {
							drawImageRegion(g, blockImage2, 30 * (introStep - Math.max(row, col) + 4), 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						} else {
							// The face frame is the tile type minus 1, so type 5 is cut from x 120
							// of the strip.
							drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			}
			drawHud();
		} else if (phase == 2 || phase == 11 || phase == 10) {
			for (int row = 1; row <= 7; row++) {
				for (int col = 1; col <= 8; col++) {
					if (board[row][col] != 0) {
						drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
					}
				}
			}
			drawHud();
		} else if (phase == 4) {
			if (returnPhase == 2) {
				for (int row = 1; row <= 7; row++) {
					for (int col = 1; col <= 8; col++) {
						if (board[row][col] != 0) {
							drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			}
			drawHud();
		} else if (phase == 3) {
			for (int row = 1; row <= 7; row++) {
				for (int col = 1; col <= 8; col++) {
					if (board[row][col] != 0) {
						// The two matched cells flash between frame 9 and their faces for
						// matchTicks 0 to 2, then play frames 13 to 15 for matchTicks 3 to 5
						// before they are removed.
						if ((row == selRow && col == selCol)
								|| (row == firstPickRow && col == firstPickCol)) {
							if (matchTicks == 1) {
								drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
							} else if (matchTicks == 0 || matchTicks == 2) {
								drawImageRegion(g, blockImage2, 9 * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
							} else {
								drawImageRegion(g, blockImage2, (14 + matchTicks - 4) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
							}
						} else if (returnPhase == 2) {
							drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			}
			drawHud();
		} else if (phase == 7) {
			if (shuffleTicks < 5) {
				for (int row = 1; row <= 7; row++) {
					for (int col = 1; col <= 8; col++) {
						if (board[row][col] != 0) {
							// The tiles turn face down through frames 8 to 4 in the first five
							// steps and turn back through frames 4 to 8 after the reshuffle.
							drawImageRegion(g, blockImage2, (8 - shuffleTicks) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			} else if (shuffleTicks < 10) {
				for (int row = 1; row <= 7; row++) {
					for (int col = 1; col <= 8; col++) {
						if (board[row][col] != 0) {
							drawImageRegion(g, blockImage2, (shuffleTicks - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			} else {
				for (int row = 1; row <= 7; row++) {
					for (int col = 1; col <= 8; col++) {
						if (board[row][col] != 0) {
							drawImageRegion(g, blockImage1, (board[row][col] - 1) * 30, 0, 30, 30, 0, 15 + 30 * (col - 1), 52 + 30 * (row - 1), 0);
						}
					}
				}
			}
			drawHud();
		}
		if (firstPickCol != -1
				&& (phase == 2 || phase == 4 || phase == 11)) {
			g.setColor(16711680);
			g.setClip(0, 0, 240, 320);
			g.drawRect(15 + 30 * (firstPickCol - 1), 52 + 30 * (firstPickRow - 1), 30, 30);
		}
		if (phase == 2 || phase == 11 || phase == 10) {
			cursorDrawX = 15 + 30 * (cursorCol - 1);
			cursorDrawY = 52 + 30 * (cursorRow - 1);
			// The cursor alternates between two outline styles every two frames of play time, so
			// it stops blinking when elapsed stops counting.
			switch (elapsed % 4) {
			case 0:
			case 1:
				g.setColor(231, 33, 0);
				g.drawRect(cursorDrawX - 1, cursorDrawY - 1, 30, 30);
				g.setColor(253, 161, 1);
				g.drawRect(cursorDrawX, cursorDrawY, 28, 28);
				break;
			case 2:
			case 3:
				g.setColor(253, 161, 1);
				g.drawRect(cursorDrawX, cursorDrawY, 28, 28);
				g.setColor(253, 232, 2);
				g.drawRect(cursorDrawX + 1, cursorDrawY + 1, 26, 26);
				break;
			}
		} else if (phase == 3 || phase == 4 || phase == 7) {
			cursorDrawX = 15 + 30 * (cursorCol - 1);
			cursorDrawY = 52 + 30 * (cursorRow - 1);
			g.setColor(231, 33, 0);
			g.drawRect(cursorDrawX - 1, cursorDrawY - 1, 30, 30);
			g.setColor(253, 161, 1);
			g.drawRect(cursorDrawX, cursorDrawY, 28, 28);
			g.setColor(253, 232, 2);
			g.drawRect(cursorDrawX + 1, cursorDrawY + 1, 26, 26);
		}
		if (phase == 9) {
			g.setClip(0, 0, 240, 320);
			g.setColor(16777215);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(scoreImage, 120, 10, Graphics.TOP | Graphics.HCENTER);
			int textY = 192;
			drawOutlinedText(g, levelLabel + (levelIndex + 1) + levelSeparator, fontMedium, 16772020, 9583616, 120, textY, Graphics.TOP | Graphics.HCENTER);
			drawOutlinedText(g, totalLabel + score, fontMedium, 16772020, 9583616, 120, textY + 20, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(passLabel, exitLabel);
		} else if (phase == 10) {
			drawOutlinedText(g, failText, fontMedium, 16772020, 12077824, 120, 160, Graphics.TOP | Graphics.HCENTER);
			g.setColor(16777215);
			drawSoftKeys(replayLabel, exitLabel);
		} else if (phase == 2) {
			drawSoftKeys(pauseText, "");
		}
		if (phase == 11) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(menuX, menuY, menuWidth, menuHeight);
			for (int i = 0; i < pauseItems.length; i++) {
				if (i == menuIndex) {
					g.setColor(16711680);
				} else {
					g.setColor(16777215);
				}
				// Each pause item is centred horizontally, with item i at menuY + gap + i * (gap +
				// fontHeight); the selected item uses a different colour.
				g.drawString(pauseItems[i], (240 - fontMedium.stringWidth(pauseItems[i])) >> 1,
						menuY + menuItemGap + i * (menuItemGap + fontHeight), Graphics.TOP | Graphics.LEFT);
			}
		}
		if (phase == 3) {
			// Path pieces show for the first five animation steps and are cleared on the sixth,
			// just before the pair is removed.
			if (matchTicks < 5) {
				for (int i = 0; i < arrows.size(); i++) {
					PipeTile tile = (PipeTile) arrows.elementAt(i);
					tile.drawTile(g, 15, 52);
				}
			} else {
				arrows.removeAllElements();
			}
		}
		if (phase == 7) {
			drawOutlinedText(g, reRankLabel, fontMedium, 16772020, 12077824, 120, 53, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void drawHud() {
		g.setColor(255);
		g.setClip(0, 0, 240, 320);
		// The time bar shrinks from 122 px in proportion to used time; 900 of 1800 frames leaves
		// 61 px.
		g.fillRect(60, 240, 122 - 122 * elapsed / timeout, 6);
		g.setColor(0);
		g.drawString(scoreLabel + score, 6, 0, Graphics.TOP | Graphics.LEFT);
		if (combo > 0) {
			// The bracket shows what the next match earns at this combo, 1 + 3 * combo, which is 7
			// for a combo of 2.
			g.drawString(comboLabel + combo + "[" + (1 + combo * 3) + "]", 120, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	public static final int getSoftKeyLeft() {
		return 32;
	}
	public static final int getSoftKeyRight() {
		return 64;
	}
	// Turns a raw key code into the game's own key bit value.
	private int mapKeyCode(int keyCode) {
		if (keyCode == -6) {
			return getSoftKeyLeft();
		}
		if (keyCode == -7) {
			return getSoftKeyRight();
		}
		switch (keyCode) {
		case KEY_NUM1:
			return 256;
		case KEY_NUM2:
			return 4;
		case KEY_NUM3:
			return 1024;
		case KEY_NUM4:
			return 1;
		case KEY_NUM5:
			return 16;
		case KEY_NUM6:
			return 2;
		case KEY_NUM7:
			return 16384;
		case KEY_NUM8:
			return 8;
		case KEY_NUM9:
			return 65536;
		case KEY_NUM0:
			return 128;
		case KEY_STAR:
			return 131072;
		case KEY_POUND:
			return 262144;
		default:
			int action;
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException ex) {
				return 0;
			}
			switch (action) {
			case UP:
				return 4;
			case LEFT:
				return 1;
			case DOWN:
				return 8;
			case RIGHT:
				return 2;
			case FIRE:
				return 16;
			}
			return 0;
		}
	}
	/**
	 * A match within 50 ticks of the previous one (about 5 s at 100 ms frames) extends the combo;
	 * a slower one resets it. lastMatchTime is 0 at level start, so the first match never counts
	 * as a combo.
	 */
	private void updateCombo() {
		int gap = elapsed - lastMatchTime;
		if (lastMatchTime > 0) {
			if (gap < 50) {
				combo++;
			} else {
				combo = 0;
			}
		}
		lastMatchTime = elapsed;
		addScore();
	}
	/**
	 * Dispatches by phase. Play handles cursor moves, picking, the 0 key (128) for a manual
	 * reshuffle and the left soft key for pause. The match animation only moves the cursor. The
	 * pause, clear and time-up screens use the soft keys.
	 */
	public void handleGameKey(int key) {
		if (phase == 2) {
			switch (key) {
			case 128:
				returnPhase = phase;
				phase = 7;
				break;
			case 32: {
				stopMusic();
				savedPhase = phase;
				phase = 11;
				menuIndex = 0;
			}
				break;
			case 4:
				// The cursor wraps within rows 1 to 6 and columns 1 to 7, so it never lands on the
				// empty border.
				if (cursorRow > 1) {
					cursorRow--;
				} else {
					cursorRow = 6;
				}
				break;
			case 8:
				if (cursorRow < 6) {
					cursorRow++;
				} else {
					cursorRow = 1;
				}
				break;
			case 2:
				if (cursorCol < 7) {
					cursorCol++;
				} else {
					cursorCol = 1;
				}
				break;
			case 1:
				if (cursorCol > 1) {
					cursorCol--;
				} else {
					cursorCol = 7;
				}
				break;
			case 16:
				// Empty cells ignore fire. A first pick is stored, picking the same cell again
				// cancels it, and a different cell is tested with path collection on, entering the
				// match animation (and scoring) or the miss animation.
				if (board[cursorRow][cursorCol] != 0) {
					selCol = cursorCol;
					selRow = cursorRow;
					if (firstPickCol == -1) {
						firstPickCol = selCol;
						firstPickRow = selRow;
					} else if (firstPickCol != selCol || firstPickRow != selRow) {
						returnPhase = phase;
						if (canConnect(firstPickCol, firstPickRow, selCol, selRow, true)) {
							phase = 3;
							tick = 0;
							updateCombo();
						} else {
							phase = 4;
							tick = 0;
						}
					} else {
						firstPickCol = -1;
						firstPickRow = -1;
					}
				}
			}
		} else if (phase == 3) {
			if (returnPhase == 2) {
				switch (key) {
				case 4:
					if (cursorRow > 1) {
						cursorRow--;
					} else {
						cursorRow = 6;
					}
					break;
				case 8:
					if (cursorRow < 6) {
						cursorRow++;
					} else {
						cursorRow = 1;
					}
					break;
				case 2:
					if (cursorCol < 7) {
						cursorCol++;
					} else {
						cursorCol = 1;
					}
					break;
				case 1:
					if (cursorCol > 1) {
						cursorCol--;
					} else {
						cursorCol = 7;
					}
					break;
				}
			}
		} else if (phase == 11) {
			switch (key) {
			case 4:
				// The pause menu wraps over its three items. The right soft key, or Resume,
				// returns to the phase that was paused and restarts the music unlooped.
				menuIndex = (byte) (menuIndex == 0 ? pauseItems.length - 1 : menuIndex - 1);
				break;
			case 8:
				menuIndex = (byte) (menuIndex == pauseItems.length - 1 ? 0 : menuIndex + 1);
				break;
			case 64:
				phase = savedPhase;
				startMusic(false);
				tick = 0;
				break;
			case 16:
			case 32:
				switch (menuIndex) {
				case 0:
					phase = savedPhase;
					startMusic(false);
					tick = 0;
					break;
				case 1:
					setState(STATE_MENU_START);
					break;
				case 2:
					exitGame();
					break;
				}
				break;
			}
		} else if (phase == 9) {
			// On the clear screen the left soft key continues to the next level; on the time-up
			// screen it replays the same level through startLevel.
			if (key == 32) {
				nextLevel();
			} else if (key == 64) {
				setState(STATE_MENU_START);
			}
		} else if (phase == 10) {
			if (key == 32) {
				startLevel();
			} else if (key == 64) {
				setState(STATE_MENU_START);
			}
		}
	}

	public void exitGame() {
		exitRequested = true;
	}
	// Checks whether two equal tiles can be joined by a path of at most three
	// straight segments; when collect is set the path pieces are stored in arrows.
	public boolean canConnect(int x1, int y1, int x2, int y2, boolean collect) {
		int i;
		if (board[y1][x1] != board[y2][x2]) {
			return false;
		}
		boolean pathFree = true;
		arrows.removeAllElements();
		if ((x1 == x2 && (y1 == y2 + 1 || y1 == y2 - 1))
				|| (y1 == y2 && (x1 == x2 + 1 || x1 == x2 - 1))) {
			arrows.removeAllElements();
			return true;
		}
		if (x1 == x2) {
			for (i = Math.min(y1, y2) + 1; i < Math.max(y1, y2); i++) {
				if (board[i][x1] != 0) {
					pathFree = false;
					break;
				}
			}
			if (pathFree) {
				if (collect) {
					for (i = Math.min(y1, y2) + 1; i < Math.max(y1, y2); i++) {
						arrows.addElement(new PipeTile(x1 - 1, i - 1, 2));
					}
				}
				return true;
			}
			// For a shared column, candidate columns are scanned outward to the left and then to
			// the right; the scan stops at the first column where either endpoint's row is
			// blocked, so the horizontal legs scanned so far are already known to be clear.
			for (i = x1 - 1; i >= 0; i--) {
				if (board[y1][i] != 0 || board[y2][i] != 0) {
					break;
				}
				pathFree = true;
				for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
					if (board[j][i] != 0) {
						pathFree = false;
						break;
					}
				}
				if (pathFree) {
					if (collect) {
						arrows.addElement(new PipeTile(i - 1, Math.min(y1, y2) - 1, 6));
						arrows.addElement(new PipeTile(i - 1, Math.max(y1, y2) - 1, 4));
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							arrows.addElement(new PipeTile(i - 1, j - 1, 2));
						}
						for (int j = i + 1; j < x1; j++) {
							arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
							arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
						}
					}
					return true;
				}
			}
			for (i = x1 + 1; i <= 8; i++) {
				if (board[y1][i] != 0 || board[y2][i] != 0) {
					break;
				}
				pathFree = true;
				for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
					if (board[j][i] != 0) {
						pathFree = false;
						break;
					}
				}
				if (pathFree) {
					if (collect) {
						arrows.addElement(new PipeTile(i - 1, Math.min(y1, y2) - 1, 5));
						arrows.addElement(new PipeTile(i - 1, Math.max(y1, y2) - 1, 3));
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							arrows.addElement(new PipeTile(i - 1, j - 1, 2));
						}
						for (int j = x1 + 1; j < i; j++) {
							arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
							arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
						}
					}
					return true;
				}
			}
		} else if (y1 == y2) {
			for (i = Math.min(x1, x2) + 1; i < Math.max(x1, x2); i++) {
				if (board[y1][i] != 0) {
					pathFree = false;
					break;
				}
			}
			if (pathFree) {
				if (collect) {
					for (i = Math.min(x1, x2) + 1; i < Math.max(x1, x2); i++) {
						arrows.addElement(new PipeTile(i - 1, y1 - 1, 1));
					}
				}
				return true;
			}
			for (i = y1 - 1; i >= 0; i--) {
				if (board[i][x1] != 0 || board[i][x2] != 0) {
					break;
				}
				pathFree = true;
				for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
					if (board[i][j] != 0) {
						pathFree = false;
						break;
					}
				}
				if (pathFree) {
					if (collect) {
						arrows.addElement(new PipeTile(Math.min(x1, x2) - 1, i - 1, 6));
						arrows.addElement(new PipeTile(Math.max(x1, x2) - 1, i - 1, 5));
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							arrows.addElement(new PipeTile(j - 1, i - 1, 1));
						}
						for (int j = i + 1; j < y1; j++) {
							arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
							arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
						}
					}
					return true;
				}
			}
			for (i = y1 + 1; i <= 7; i++) {
				if (board[i][x1] != 0 || board[i][x2] != 0) {
					break;
				}
				pathFree = true;
				for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
					if (board[i][j] != 0) {
						pathFree = false;
						break;
					}
				}
				if (pathFree) {
					if (collect) {
						arrows.addElement(new PipeTile(Math.min(x1, x2) - 1, i - 1, 4));
						arrows.addElement(new PipeTile(Math.max(x1, x2) - 1, i - 1, 3));
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							arrows.addElement(new PipeTile(j - 1, i - 1, 1));
						}
						for (int j = y1 + 1; j < i; j++) {
							arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
							arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
						}
					}
					return true;
				}
			}
		} else {
			if (x1 < x2) {
				// Candidate turning columns start at x1 and move right toward and past x2. At i ==
				// x1 the corner (x1, y2) must be empty, at i == x2 the corner (x2, y1) must be
				// empty, and elsewhere both rows must be clear at column i. Then the column
				// between the rows and row y2 between i and x2 are checked; i == x2 is the two-leg
				// L path.
				for (i = x1; i <= 8; i++) {
					if (i != x1 && board[y1][i] != 0) {
						break;
					}
					if ((i == x1 && board[y2][i] == 0) || (i == x2 && board[y1][i] == 0)
							|| (board[y1][i] == 0 && board[y2][i] == 0)) {
						pathFree = true;
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							if (board[j][i] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							if (i == x2) {
								if (collect) {
									if (y1 < y2) {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 5));
									} else {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 3));
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = x1 + 1; j < i; j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
								}
								return true;
							}
							pathFree = true;
							for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
								if (j == x2 || board[y2][j] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (y1 < y2) {
										if (i != x1) {
											arrows.addElement(new PipeTile(i - 1, y1 - 1, 5));
										}
										if (x2 < i) {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 3));
										} else {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 4));
										}
									} else {
										if (x2 < i) {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 5));
										} else {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 6));
										}
										if (x1 != i) {
											arrows.addElement(new PipeTile(i - 1, y1 - 1, 3));
										}
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = Math.min(i, x1) + 1; j < Math.max(i, x1); j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
									for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
									}
								}
								return true;
							}
						}
					}
				}
				// Turning columns to the left of x1 cannot be x2 here, so every hit is a three-leg
				// path that leaves both rows, runs along column i and comes back.
				for (i = x1 - 1; i >= 0; i--) {
					if (i != x1 && board[y1][i] != 0) {
						break;
					}
					if ((i == x1 && board[y2][i] == 0) || (i == x2 && board[y1][i] == 0)
							|| (board[y1][i] == 0 && board[y2][i] == 0)) {
						pathFree = true;
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							if (board[j][i] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							pathFree = true;
							for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
								if (j == x2 || board[y2][j] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (y1 < y2) {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 6));
										arrows.addElement(new PipeTile(i - 1, y2 - 1, 4));
									} else {
										arrows.addElement(new PipeTile(i - 1, y2 - 1, 6));
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 4));
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = Math.min(i, x1) + 1; j < Math.max(i, x1); j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
									for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
									}
								}
								return true;
							}
						}
					}
				}
			} else if (x1 > x2) {
				for (i = x1; i >= 0; i--) {
					if (i != x1 && board[y1][i] != 0) {
						break;
					}
					if ((i == x1 && board[y2][i] == 0) || (i == x2 && board[y1][i] == 0)
							|| (board[y1][i] == 0 && board[y2][i] == 0)) {
						pathFree = true;
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							if (board[j][i] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							if (i == x2) {
								if (collect) {
									if (y1 < y2) {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 6));
									} else {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 4));
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = i + 1; j < x1; j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
								}
								return true;
							}
							pathFree = true;
							for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
								if (j == x2 || board[y2][j] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (y1 < y2) {
										if (i != x1) {
											arrows.addElement(new PipeTile(i - 1, y1 - 1, 6));
										}
										if (x2 < i) {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 3));
										} else {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 4));
										}
									} else {
										if (x2 < i) {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 5));
										} else {
											arrows.addElement(new PipeTile(i - 1, y2 - 1, 6));
										}
										if (x1 != i) {
											arrows.addElement(new PipeTile(i - 1, y1 - 1, 4));
										}
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = Math.min(i, x1) + 1; j < Math.max(i, x1); j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
									for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
									}
								}
								return true;
							}
						}
					}
				}
				for (i = x1 + 1; i <= 8; i++) {
					if (i != x1 && board[y1][i] != 0) {
						break;
					}
					if ((i == x1 && board[y2][i] == 0) || (i == x2 && board[y1][i] == 0)
							|| (board[y1][i] == 0 && board[y2][i] == 0)) {
						pathFree = true;
						for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
							if (board[j][i] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							pathFree = true;
							for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
								if (j == x2 || board[y2][j] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (y1 < y2) {
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 5));
										arrows.addElement(new PipeTile(i - 1, y2 - 1, 3));
									} else {
										arrows.addElement(new PipeTile(i - 1, y2 - 1, 5));
										arrows.addElement(new PipeTile(i - 1, y1 - 1, 3));
									}
									for (int j = Math.min(y1, y2) + 1; j < Math.max(y1, y2); j++) {
										arrows.addElement(new PipeTile(i - 1, j - 1, 2));
									}
									for (int j = Math.min(i, x1) + 1; j < Math.max(i, x1); j++) {
										arrows.addElement(new PipeTile(j - 1, y1 - 1, 1));
									}
									for (int j = Math.min(i, x2) + 1; j < Math.max(i, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, y2 - 1, 1));
									}
								}
								return true;
							}
						}
					}
				}
			}
			// The same search as for columns, now for horizontal turning rows: scanning from y1
			// toward and past y2 first, then away from it.
			if (y1 < y2) {
				for (i = y1; i <= 7; i++) {
					if (i != y1 && board[i][x1] != 0) {
						break;
					}
					if ((i == y1 && board[i][x2] == 0) || (i == y2 && board[i][x1] == 0)
							|| (board[i][x1] == 0 && board[i][x2] == 0)) {
						pathFree = true;
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							if (board[i][j] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							if (i == y2) {
								if (collect) {
									if (x1 < x2) {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 4));
									} else {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 3));
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = y1 + 1; j < i; j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
								}
								return true;
							}
							pathFree = true;
							for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
								if (j == y2 || board[j][x2] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (x1 < x2) {
										if (i != y1) {
											arrows.addElement(new PipeTile(x1 - 1, i - 1, 4));
										}
										if (y2 < i) {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 3));
										} else {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 5));
										}
									} else {
										if (y2 < i) {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 4));
										} else {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 6));
										}
										if (y1 != i) {
											arrows.addElement(new PipeTile(x1 - 1, i - 1, 3));
										}
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = Math.min(i, y1) + 1; j < Math.max(i, y1); j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
									for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
										arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
									}
								}
								return true;
							}
						}
					}
				}
				for (i = y1 - 1; i >= 0; i--) {
					if (i != y1 && board[i][x1] != 0) {
						break;
					}
					if ((i == y1 && board[i][x2] == 0) || (i == y2 && board[i][x1] == 0)
							|| (board[i][x1] == 0 && board[i][x2] == 0)) {
						pathFree = true;
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							if (board[i][j] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							pathFree = true;
							for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
								if (j == y2 || board[j][x2] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (x1 < x2) {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 6));
										arrows.addElement(new PipeTile(x2 - 1, i - 1, 5));
									} else {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 5));
										arrows.addElement(new PipeTile(x2 - 1, i - 1, 6));
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = i + 1; j < y1; j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
									for (int j = i + 1; j < y2; j++) {
										arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
									}
								}
								return true;
							}
						}
					}
				}
			} else if (y1 > y2) {
				for (i = y1; i >= 0; i--) {
					if (i != y1 && board[i][x1] != 0) {
						break;
					}
					if ((i == y1 && board[i][x2] == 0) || (i == y2 && board[i][x1] == 0)
							|| (board[i][x1] == 0 && board[i][x2] == 0)) {
						pathFree = true;
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							if (board[i][j] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							if (i == y2) {
								if (collect) {
									if (x1 < x2) {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 6));
									} else {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 5));
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = i + 1; j < y1; j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
								}
								return true;
							}
							pathFree = true;
							for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
								if (j == y2 || board[j][x2] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (x1 < x2) {
										if (i != y1) {
											arrows.addElement(new PipeTile(x1 - 1, i - 1, 6));
										}
										if (y2 < i) {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 3));
										} else {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 5));
										}
									} else {
										if (y2 < i) {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 4));
										} else {
											arrows.addElement(new PipeTile(x2 - 1, i - 1, 6));
										}
										if (y1 != i) {
											arrows.addElement(new PipeTile(x1 - 1, i - 1, 5));
										}
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = Math.min(i, y1) + 1; j < Math.max(i, y1); j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
									for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
										arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
									}
								}
								return true;
							}
						}
					}
				}
				for (i = y1 + 1; i <= 7; i++) {
					if (i != y1 && board[i][x1] != 0) {
						break;
					}
					if ((i == y1 && board[i][x2] == 0) || (i == y2 && board[i][x1] == 0)
							|| (board[i][x1] == 0 && board[i][x2] == 0)) {
						pathFree = true;
						for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
							if (board[i][j] != 0) {
								pathFree = false;
								break;
							}
						}
						if (pathFree) {
							pathFree = true;
							for (int j = Math.min(i, y2) + 1; j < Math.max(i, y2); j++) {
								if (j == y2 || board[j][x2] == 0) {
									continue;
								}
								pathFree = false;
								break;
							}
							if (pathFree) {
								if (collect) {
									if (x1 < x2) {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 4));
										arrows.addElement(new PipeTile(x2 - 1, i - 1, 3));
									} else {
										arrows.addElement(new PipeTile(x1 - 1, i - 1, 3));
										arrows.addElement(new PipeTile(x2 - 1, i - 1, 4));
									}
									for (int j = Math.min(x1, x2) + 1; j < Math.max(x1, x2); j++) {
										arrows.addElement(new PipeTile(j - 1, i - 1, 1));
									}
									for (int j = y1 + 1; j < i; j++) {
										arrows.addElement(new PipeTile(x1 - 1, j - 1, 2));
									}
									for (int j = y2 + 1; j < i; j++) {
										arrows.addElement(new PipeTile(x2 - 1, j - 1, 2));
									}
								}
								return true;
							}
						}
					}
				}
			}
		}
		// A failed search leaves arrows empty so that no stale path is drawn.
		arrows.removeAllElements();
		return false;
	}

	/**
	 * The labels are anchored in the bottom corners.
	 */
	public void drawSoftKeys(String leftLabel, String rightLabel) {
		drawOutlinedText(g, leftLabel, fontMedium, 16772020, 14309632, 8, 318, Graphics.BOTTOM | Graphics.LEFT);
		drawOutlinedText(g, rightLabel, fontMedium, 16772020, 14309632, 234, 318, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws the text four times, offset by 1 px in each direction, in the outline colour, then
	 * once on top in the fill colour; the font and colour stay set on g afterwards.
	 */
	public void drawOutlinedText(Graphics g, String text, Font font, int fillColor, int outlineColor, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
	}
	/**
	 * A match earns 1 + 3 * combo points (1, 4, 7, 10 and so on), and the score is capped at
	 * 999999.
	 */
	public void addScore() {
		score += 1 + combo * 3;
		if (score > 999999) {
			score = 999999;
		}
	}

	/**
	 * The hidden flag makes these callbacks act only on a real change of visibility. Pausing only
	 * from phases 2, 3, 4 and 7 means a game already paused stays paused without savedPhase being
	 * overwritten with 11.
	 */
	public void showNotify() {
		if (hidden) {
			hidden = false;
			if (state == STATE_GAME && isGameScreen()) {
				savedPhase = phase;
				phase = 11;
			}
		}
	}
	/**
	 * True for the phases where gameplay can be interrupted and later resumed from savedPhase.
	 */
	public boolean isGameScreen() {
		if ((phase == 2)
				|| (phase == 3)
				|| (phase == 4)
				|| (phase == 7))
		return true;
		return false;
	}

	/**
	 * Going to the background during play switches to the pause menu, so the timer and animations
	 * stop, and music is stopped in every state.
	 */
	public void hideNotify() {
		if (!hidden) {
			hidden = true;
			if(state == STATE_GAME && isGameScreen())
			{
				savedPhase = phase;
				phase = 11;
			}
			stopMusic();
		}
	}
}
