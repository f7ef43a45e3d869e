import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit Game from the pause menu ends the MIDlet, so this test has a JVM of its own. */
public class ExitFromPauseMenuTest extends GameDriver {

    @Test
    public void exitGameEndsTheMIDlet() {
        start();
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        startGame();
        key(SOFT_LEFT);
        key(UP);
        key(FIRE);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
