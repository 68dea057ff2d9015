import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * EXIT saves and ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitSavesTheRecordAndEndsTheMIDlet() throws Exception {
        Phone.startStepped();
        // A new store holds the defaults as first written: the top score 102 as 0 and 102.
        assertEquals(102, Phone.savedRecord()[4]);

        Phone.choose(4);
        Phone.framesUntil(99);
        Phone.frame();
        assertNull(MIDletBridge.getMIDletContext(CrazyMIDlet.instance));
        assertFalse(Phone.loopRunning());
        // Saved as the game saves: the top score split into hundreds and remainder.
        byte[] saved = Phone.savedRecord();
        assertEquals(1, saved[3]);
        assertEquals(2, saved[4]);
    }
}
