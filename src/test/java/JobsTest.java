/*
 * Plays each job on the live MIDlet through GameDriver's key presses, then checks the canvas
 * fields and the drawn text. The emulator is booted once per JVM and every test begins from the
 * start menu, so a test may leave the game on any screen. Some tests write canvas fields such as
 * elapsed or returnPhase directly to reach a state without waiting for it. The helpers below copy
 * and compare boards, read the music player's state, set the sound option and play a level to its
 * end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.sound.midi.MidiSystem;

import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of ../shared/JOBS.md but the exit, played on the MIDlet as the emulator
 * runs it (see GameDriver).
 */
public class JobsTest extends GameDriver {

    @Before
    public void toStartMenu() {
        // start() boots the emulator only on the first call; backToMenu then undoes whatever
        // screen the previous test left, which the key sequences of every test assume.
        start();
        backToMenu();
    }

    static byte[][] copyBoard() {
        // Each row is cloned on its own, so later matches change the live board but not this
        // snapshot.
        byte[][] copy = new byte[canvas.board.length][];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (byte[]) canvas.board[i].clone();
        }
        return copy;
    }

    static byte[] sortedTiles(byte[][] board) {
        // The board is 8 rows of 9 cells, 72 in all; row y lands at offset y * 9 and sorting drops
        // positions, so a board that only moves values around compares equal.
        byte[] tiles = new byte[72];
        for (int y = 0; y < 8; y++) {
            System.arraycopy(board[y], 0, tiles, y * 9, 9);
        }
        Arrays.sort(tiles);
        return tiles;
    }

    static boolean musicPlaying() {
        // mPlayer can be null when no track is loaded; only the STARTED state counts as playing.
        Player player = canvas.soundPlayer.mPlayer;
        return player != null && player.getState() == Player.STARTED;
    }

    /** Option: sets the sound with the right key, then returns with fire. */
    static void chooseSound(int index) {
        // Assumes the start menu shows Start Game, so one DOWN reaches the sound item. Values wrap
        // over 0 to 7, so pressing RIGHT always reaches the index.
        key(DOWN);
        key(FIRE);
        while (PairGameCanvas.soundIndex != index) {
            key(RIGHT);
        }
        key(FIRE);
    }

    static void clearLevel() {
        // Phase 9 is the cleared-level screen; each match removes one linkable pair until none are
        // left.
        while (canvas.phase != 9) {
            match();
        }
    }

    @Test
    public void startShowsTheLogoThenTheStartMenu() {
        assertTrue(sawLogo);
        // logoMillis runs from the first sight of the canvas to the start menu, so the logo must
        // last between 2.5 and 6 seconds.
        assertTrue("logo for " + logoMillis + " ms", logoMillis >= 2500 && logoMillis < 6000);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
        waitForText("Start Game");
    }

    @Test
    public void mainMenuCyclesWithWrapAndOpensTheItemShown() {
        // From index 0, UP wraps to the last item, Exit Game, and DOWN wraps back to 0.
        key(UP);
        waitForText("Exit Game");
        key(DOWN);
        assertEquals(0, canvas.menuIndex);
        key(DOWN);
        key(DOWN);
        waitForText("Help");
        // SOFT_LEFT opens the item shown, just as FIRE does.
        key(SOFT_LEFT);
        assertEquals(PairGameCanvas.STATE_MENU_HELP, canvas.state);
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        assertEquals(PairGameCanvas.STATE_MENU_SOUND, canvas.state);
    }

    @Test
    public void startGameLoadsThenDealsAPlayableLevel() {
        key(FIRE);
        assertEquals(PairGameCanvas.STATE_LOAD, canvas.state);
        waitForText("Loading...");
        // The phases are awaited in order: 0 and 1 come before play starts in phase 2.
        waitForPhase(0);
        waitForPhase(1);
        waitForPhase(2);
        // Values run from 0 to 12. Tiles may only sit in the inner 7 by 6 cells; 72 - 42 = 30
        // empty cells means all 42 inner cells are filled, and every value comes in pairs.
        int[] counts = new int[13];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 9; x++) {
                int value = canvas.board[y][x];
                assertTrue(value == 0 || (x >= 1 && x <= 7 && y >= 1 && y <= 6));
                counts[value]++;
            }
        }
        assertEquals(72 - 42, counts[0]);
        for (int value = 1; value <= 12; value++) {
            assertTrue(counts[value] > 0 && counts[value] % 2 == 0);
        }
        assertNotNull(findPair(true));
        waitForText("Score: 0");
        final int elapsed = canvas.elapsed;
        waitFor("the time bar to run", new Condition() {
            public boolean holds() {
                return canvas.elapsed > elapsed;
            }
        });
    }

    @Test
    public void playAMove() {
        startGame();
        // Play starts with the cursor at (1, 1); UP and LEFT wrap it to row 6 and column 7, and
        // DOWN and RIGHT wrap it back.
        key(UP);
        key(LEFT);
        assertEquals(6, canvas.cursorRow);
        assertEquals(7, canvas.cursorCol);
        key(DOWN);
        key(RIGHT);
        assertEquals(1, canvas.cursorRow);
        assertEquals(1, canvas.cursorCol);

        int[] pair = findPair(true);
        pick(pair[0], pair[1]);
        assertEquals(pair[0], canvas.firstPickCol);
        // Picking the first cell again cancels the pick.
        pick(pair[0], pair[1]);
        assertEquals(-1, canvas.firstPickCol);

        // Index other maps to column other % 7 + 1 and row other / 7 + 1, e.g. 8 gives (2, 2); the
        // loop stops at the first cell whose value differs from the picked tile.
        int other = 1;
        while (canvas.board[other / 7 + 1][other % 7 + 1] == canvas.board[pair[1]][pair[0]]) {
            other++;
        }
        byte[][] before = copyBoard();
        pick(pair[0], pair[1]);
        pick(other % 7 + 1, other / 7 + 1);
        // Phase 4 shows the mismatch, then play resumes with the pick cleared and no tile removed.
        assertEquals(4, canvas.phase);
        waitForPhase(2);
        assertEquals(-1, canvas.firstPickCol);
        assertTrue(Arrays.deepEquals(before, canvas.board));

        pick(pair[0], pair[1]);
        pick(pair[2], pair[3]);
        assertEquals(3, canvas.phase);
        int row = canvas.cursorRow;
        // The cursor still moves while the match is shown in phase 3, wrapping from row 1 to row
        // 6.
        key(UP);
        assertEquals(row == 1 ? 6 : row - 1, canvas.cursorRow);
        key(DOWN);
        waitForPhase(2);
        assertEquals(0, canvas.board[pair[1]][pair[0]]);
        assertEquals(0, canvas.board[pair[3]][pair[2]]);
        assertEquals(1, canvas.score);

        pick(pair[0], pair[1]);
        assertEquals(-1, canvas.firstPickCol);
    }

    @Test
    public void quickMatchesRaiseTheCombo() {
        startGame();
        match();
        // The first match leaves the combo at 0; a second one soon after raises it to 1 and scores
        // 4 instead of 1.
        assertEquals(0, canvas.combo);
        match();
        assertEquals(1, canvas.combo);
        assertEquals(1 + 4, canvas.score);
        waitForText("Carom: 1[4]");
    }

    @Test
    public void keyZeroReshufflesTheSameCellsAndValues() {
        startGame();
        byte[][] before = copyBoard();
        // With returnPhase at 0, KEY_0 starts the reshuffle in phase 7.
        canvas.returnPhase = 0; // as before the first pick since the MIDlet started
        key(KEY_0);
        assertEquals(7, canvas.phase);
        waitForText("reRank");
        waitFor("the reshuffle to end", new Condition() {
            public boolean holds() {
                return canvas.phase != 7;
            }
        });
        assertEquals(2, canvas.phase);
        // The reshuffle keeps the same values and the same set of filled cells, and still leaves a
        // linkable pair.
        assertArrayEquals(sortedTiles(before), sortedTiles(canvas.board));
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 9; x++) {
                assertEquals(before[y][x] == 0, canvas.board[y][x] == 0);
            }
        }
        assertNotNull(findPair(true));
    }

    @Test
    public void clearedLevelShowsTheScoreAndGoesOn() {
        // Sound 1 is chosen so that the test can check that the music stops when the level ends.
        chooseSound(1);
        startGame();
        int level = canvas.levelIndex;
        int timeout = canvas.timeout;
        clearLevel();
        assertFalse(musicPlaying());
        waitForText("Level " + (level + 1));
        waitForText("Total: " + canvas.score);
        key(SOFT_LEFT);
        assertEquals(level + 1, canvas.levelIndex);
        // Each level is 50 shorter, down to a floor of 600: a timeout of 700 becomes 650.
        assertEquals(Math.max(600, timeout - 50), canvas.timeout);
        waitForPhase(2);
        clearLevel();
        key(SOFT_RIGHT);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
    }

    @Test
    public void timeOutFailsTheLevelAndReplaysIt() {
        chooseSound(2);
        startGame();
        int level = canvas.levelIndex;
        // Setting elapsed to the timeout ends the level at once, without waiting for the bar to
        // run out.
        canvas.elapsed = canvas.timeout;
        waitForPhase(10);
        waitForText("Game Fail!!!");
        assertFalse(musicPlaying());
        key(SOFT_LEFT);
        // SOFT_LEFT on the fail screen replays the same level with the timer started over.
        assertEquals(level, canvas.levelIndex);
        waitForPhase(2);
        assertTrue(canvas.elapsed < canvas.timeout);
        canvas.elapsed = canvas.timeout;
        waitForPhase(10);
        key(SOFT_RIGHT);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
    }

    @Test
    public void pauseMenuAndHidingPauseThePlay() throws InterruptedException {
        chooseSound(1);
        startGame();
        assertTrue(musicPlaying());
        key(SOFT_LEFT);
        assertEquals(11, canvas.phase);
        assertFalse(musicPlaying());
        waitForText("Back Main Menu");
        int elapsed = canvas.elapsed;
        // While paused, elapsed must stay the same for 300 ms.
        Thread.sleep(300);
        assertEquals(elapsed, canvas.elapsed);
        // The three pause items wrap: UP from 0 gives 2.
        key(UP);
        assertEquals(2, canvas.menuIndex);
        key(DOWN);
        assertEquals(0, canvas.menuIndex);
        key(SOFT_RIGHT);
        assertEquals(2, canvas.phase);
        assertTrue(musicPlaying());
        key(SOFT_LEFT);
        // FIRE on pause item 0 resumes play.
        key(FIRE);
        assertEquals(2, canvas.phase);

        // Showing another Displayable pauses the game and stops the music.
        midlet.display.setCurrent(new Form("call"));
        waitForPhase(11);
        assertFalse(musicPlaying());
        midlet.display.setCurrent(canvas);
        key(SOFT_RIGHT);
        assertEquals(2, canvas.phase);

        int[] pair = findPair(true);
        pick(pair[0], pair[1]);
        pick(pair[2], pair[3]);
        // Hiding the canvas during the phase 3 match pauses it too; after resuming, the match
        // completes.
        canvas.hideNotify();
        canvas.showNotify();
        assertEquals(11, canvas.phase);
        key(SOFT_RIGHT);
        waitForPhase(2);
        assertEquals(0, canvas.board[pair[1]][pair[0]]);
        assertEquals(-1, canvas.firstPickCol);
        key(SOFT_LEFT);
        // Pause item 1 with SOFT_LEFT goes back to the start menu.
        key(DOWN);
        key(SOFT_LEFT);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
    }

    @Test
    public void soundOptionPlaysTheChosenTrack() throws Exception {
        key(DOWN);
        key(FIRE);
        while (PairGameCanvas.soundIndex != 0) {
            key(LEFT);
        }
        key(UP);
        // UP from sound 0 wraps to 7; DOWN returns to 0, then three RIGHT presses give 3.
        waitForText("< Sound:7 >");
        key(DOWN);
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        waitForText("< Sound:3 >");
        key(FIRE);
        startGame();
        // Track 3 plays the file named by musicNames[2], so the names array is indexed one lower
        // than the sound number.
        assertEquals(3, PairGameCanvas.currentMusic);
        assertTrue(musicPlaying());
        long length = MidiSystem.getSequence(MidiPlayer.class.getResourceAsStream(
                "/" + canvas.musicNames[2] + ".mid")).getMicrosecondLength();
        assertTrue(length >= 1000000);
        Player player = canvas.soundPlayer.mPlayer;
        player.stop();
        // Reporting END_OF_MEDIA to the listener must start the track again.
        canvas.soundPlayer.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
        assertTrue(musicPlaying());
        backToMenu();
        assertFalse(musicPlaying());

        chooseSound(0);
        startGame();
        // Sound 0 plays no music.
        assertFalse(musicPlaying());

        MidiPlayer missing = new MidiPlayer();
        // A resource that cannot be found leaves mPlayer null.
        missing.setMedia1("/missing.mid");
        assertEquals(null, missing.mPlayer);
    }

    @Test
    public void helpScrollsWithinItsText() {
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(PairGameCanvas.STATE_MENU_HELP, canvas.state);
        // UP at the top keeps the scroll at 0; pressing DOWN once per line scrolls past the end,
        // and the scroll must stop at the last full page.
        key(UP);
        assertEquals(0, canvas.helpScroll);
        for (int i = 0; i < canvas.helpLines.length; i++) {
            key(DOWN);
        }
        assertEquals(canvas.helpLines.length - canvas.helpVisibleCount, canvas.helpScroll);
        waitForText("and so on");
        key(FIRE);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
    }

    @Test
    public void aboutShowsTheVersion() {
        // Two UP presses from index 0 wrap to Exit Game, then About.
        key(UP);
        key(UP);
        key(FIRE);
        assertEquals(PairGameCanvas.STATE_MENU_ABOUT, canvas.state);
        waitForText("Version: 1.0.0");
        key(SOFT_RIGHT);
        assertEquals(PairGameCanvas.STATE_MENU_START, canvas.state);
    }
}
