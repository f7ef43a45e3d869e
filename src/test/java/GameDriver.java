import static org.junit.Assert.fail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MyMIDlet in MicroEmulator's headless emulator, as a phone would, and plays it through
 * the canvas's keyPressed with the key codes a phone sends. One MIDlet to a JVM.
 */
public class GameDriver {
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, KEY_0 = 48;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static MyMIDlet midlet;
    public static PairGameCanvas canvas;
    public static boolean sawLogo;
    public static long logoMillis;

    public interface Condition {
        boolean holds();
    }

    /** Starts the emulator once and waits for the start menu. */
    public static PairGameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MyMIDlet"});
            waitFor("the MIDlet to start", new Condition() {
                public boolean holds() {
                    return MyMIDlet.instance != null && MyMIDlet.instance.canvas != null;
                }
            });
            midlet = MyMIDlet.instance;
            canvas = midlet.canvas;
            sawLogo = canvas.state == PairGameCanvas.STATE_LOGO;
            long shown = System.currentTimeMillis();
            waitForState(PairGameCanvas.STATE_MENU_START);
            logoMillis = System.currentTimeMillis() - shown;
        }
        return canvas;
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        });
    }

    public static void waitForPhase(final int phase) {
        waitFor("phase " + phase, new Condition() {
            public boolean holds() {
                return canvas.state == PairGameCanvas.STATE_GAME && canvas.phase == phase;
            }
        });
    }

    public static void key(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    /** From the start menu with "Start Game" shown: starts a level and waits for play. */
    public static void startGame() {
        key(FIRE);
        waitForPhase(2);
    }

    /** Returns to the start menu from any screen, the way a player would. */
    public static void backToMenu() {
        while (canvas.state != PairGameCanvas.STATE_MENU_START) {
            if (canvas.state == PairGameCanvas.STATE_GAME && canvas.phase == 2) {
                key(SOFT_LEFT);
            } else if (canvas.state == PairGameCanvas.STATE_GAME && canvas.phase == 11) {
                key(canvas.menuIndex == 0 ? DOWN : canvas.menuIndex == 2 ? UP : FIRE);
            } else if (canvas.state != PairGameCanvas.STATE_GAME || canvas.phase == 9 || canvas.phase == 10) {
                key(SOFT_RIGHT);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the cursor to (col, row) with the arrow keys and presses fire there. */
    public static void pick(int col, int row) {
        while (canvas.cursorRow != row) {
            key(canvas.cursorRow < row ? DOWN : UP);
        }
        while (canvas.cursorCol != col) {
            key(canvas.cursorCol < col ? RIGHT : LEFT);
        }
        key(FIRE);
    }

    /** Two equal tiles that canConnect links (or doesn't), as {col1, row1, col2, row2}, or null. */
    public static int[] findPair(boolean linkable) {
        byte[][] board = canvas.board;
        for (int a = 0; a < 42; a++) {
            for (int b = a + 1; b < 42; b++) {
                int x1 = a % 7 + 1, y1 = a / 7 + 1, x2 = b % 7 + 1, y2 = b / 7 + 1;
                if (board[y1][x1] != 0 && board[y1][x1] == board[y2][x2]
                        && canvas.canConnect(x1, y1, x2, y2, false) == linkable) {
                    return new int[] {x1, y1, x2, y2};
                }
            }
        }
        return null;
    }

    /** Picks a linkable pair and waits until it has left the board. */
    public static int[] match() {
        waitForPhase(2);
        int[] pair = findPair(true);
        pick(pair[0], pair[1]);
        pick(pair[2], pair[3]);
        waitFor("the matched pair to leave", new Condition() {
            public boolean holds() {
                return canvas.phase != 3;
            }
        });
        return pair;
    }

    /** What the canvas draws now: the strings of one paint, joined by '|'. */
    public static String screenText() {
        final StringBuffer text = new StringBuffer();
        canvas.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('|');
            }
            public void setClip(int x, int y, int width, int height) {
            }
            public void setColor(int rgb) {
            }
            public void setFont(Font font) {
            }
            public void drawLine(int x1, int y1, int x2, int y2) {
            }
            public void drawRect(int x, int y, int width, int height) {
            }
            public void fillRect(int x, int y, int width, int height) {
            }
            public void drawImage(Image image, int x, int y, int anchor) {
            }
        });
        return text.toString();
    }

    public static void waitForText(final String expected) {
        waitFor("\"" + expected + "\" on screen", new Condition() {
            public boolean holds() {
                return screenText().indexOf(expected) >= 0;
            }
        });
    }
}
