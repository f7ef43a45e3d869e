import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, on boards dealt by hand. The canvas stays on the start menu, where
 * its thread leaves the board alone, and the game steps run here.
 */
public class RulesTest extends GameDriver {

    @Before
    public void idleCanvas() {
        start();
        canvas.levelIndex = 0;
        canvas.resetCounters();
        canvas.returnPhase = 0;
        canvas.firstPickCol = -1;
        canvas.firstPickRow = -1;
        canvas.phase = 2;
    }

    /** Six rows of seven cells, '.' empty, else the value in hex; the border ring stays empty. */
    static void deal(String[] rows) {
        canvas.board = new byte[8][9];
        canvas.pairsByType.clear();
        canvas.totalTiles = 0;
        for (int y = 1; y <= 6; y++) {
            for (int x = 1; x <= 7; x++) {
                char c = rows[y - 1].charAt(x - 1);
                if (c != '.') {
                    Integer value = Integer.valueOf(Character.digit(c, 16));
                    canvas.board[y][x] = value.byteValue();
                    if (canvas.pairsByType.get(value) == null) {
                        canvas.pairsByType.put(value, new Vector());
                    }
                    ((Vector) canvas.pairsByType.get(value)).addElement(new Point(x, y));
                    canvas.totalTiles++;
                }
            }
        }
    }

    /** Picks (x1, y1) then (x2, y2) as fire does in play, then runs the frames of the match. */
    static void matchPair(int x1, int y1, int x2, int y2) {
        canvas.cursorCol = x1;
        canvas.cursorRow = y1;
        canvas.handleGameKey(16);
        canvas.cursorCol = x2;
        canvas.cursorRow = y2;
        canvas.handleGameKey(16);
        assertEquals(3, canvas.phase);
        while (canvas.phase == 3) {
            canvas.updateGame();
        }
    }

    static boolean hasPieceInRow(int row) {
        for (int i = 0; i < canvas.arrows.size(); i++) {
            if (((PipeTile) canvas.arrows.elementAt(i)).row == row) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void canConnectLinksByAtMostThreeSegments() {
        deal(new String[] {"1..1...", ".......", ".......", ".......", ".......", "......."});
        assertTrue(canConnect(1, 1, 4, 1));
        assertEquals(2, canvas.arrows.size());

        deal(new String[] {"2......", ".......", ".....2.", ".......", ".......", "......."});
        assertTrue(canConnect(1, 1, 6, 3));
        assertEquals(6, canvas.arrows.size());

        // A 4 stands between the two 3s and the cells above them are taken, so the route turns
        // twice through the border below.
        deal(new String[] {".......", ".......", ".......", ".......", "5...6..", "3.4.3.."});
        assertTrue(canConnect(1, 6, 5, 6));
        assertTrue(hasPieceInRow(6));
    }

    @Test
    public void canConnectRefusesABlockedRouteAndDifferentValues() {
        deal(new String[] {".......", "..666..", "..656..", "..666..", "..656..", "..666.."});
        assertFalse(canConnect(4, 3, 4, 5));
        assertEquals(0, canvas.arrows.size());

        deal(new String[] {"12.....", ".......", ".......", ".......", ".......", "......."});
        assertFalse(canConnect(1, 1, 2, 1));
    }

    static boolean canConnect(int x1, int y1, int x2, int y2) {
        return canvas.canConnect(x1, y1, x2, y2, true);
    }

    @Test
    public void levelTimeNeverFallsUnder600() {
        canvas.levelIndex = 23;
        canvas.resetCounters();
        assertEquals(650, canvas.timeout);
        canvas.levelIndex = 30;
        canvas.resetCounters();
        assertEquals(600, canvas.timeout);
    }

    @Test
    public void scoreStopsAt999999() {
        canvas.score = 999990;
        canvas.combo = 5;
        canvas.addScore();
        assertEquals(999999, canvas.score);
    }

    @Test
    public void slowSecondMatchResetsTheCombo() {
        deal(new String[] {"11.....", ".......", "22.....", ".......", "33.....", "......."});
        canvas.elapsed = 100;
        matchPair(1, 1, 2, 1);
        matchPair(1, 3, 2, 3);
        assertEquals(1, canvas.combo);
        canvas.elapsed += 50;
        matchPair(1, 5, 2, 5);
        assertEquals(0, canvas.combo);
        assertEquals(1 + 4 + 1, canvas.score);
        assertEquals(9, canvas.phase);
    }

    @Test
    public void noLinkablePairLeftReshufflesByItself() {
        // The two b tiles are walled in by single tiles, so once the 4s go nothing links.
        deal(new String[] {"b9.....", "8......", "...44..", ".......", "......7", ".....6b"});
        matchPair(4, 3, 5, 3);
        assertEquals(7, canvas.phase);
        while (canvas.phase == 7) {
            canvas.updateGame();
        }
        assertEquals(2, canvas.phase);
        assertTrue(canvas.hasMatchMove());
        int[][] occupied = {{1, 1}, {2, 1}, {1, 2}, {7, 5}, {6, 6}, {7, 6}};
        int sum = 0;
        for (int i = 0; i < occupied.length; i++) {
            sum += canvas.board[occupied[i][1]][occupied[i][0]];
        }
        assertEquals(11 + 9 + 8 + 7 + 6 + 11, sum);
        assertEquals(6, canvas.totalTiles);
    }
}
