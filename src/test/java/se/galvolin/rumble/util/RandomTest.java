/*
 * Checks the Random helper. The same seed repeats the same three values, and different seeds give
 * different first values. sign takes the key as its third argument and the message as the other
 * three joined in order, returning lowercase hex. encode percent-encodes reserved characters and
 * UTF-8 bytes, and the device id is stable and hexadecimal.
 */
package se.galvolin.rumble.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RandomTest {
    private static long[] sequence(Random random, long seed) {
        random.srandom(seed);
        return new long[]{random.random(), random.random(), random.random()};
    }

    @Test
    public void nativeHelperComputesEachResult() {
        Random random = new Random();
        // Reseeding restarts the sequence, so one instance can be compared with itself.
        assertArrayEquals(sequence(random, 42), sequence(random, 42));
        assertNotEquals(sequence(random, 42)[0], sequence(random, 43)[0]);

        // RFC 4231 test case 2: HMAC-SHA256 with key "Jefe" of "what do ya want for nothing?"
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                random.sign("what do ya ", "want for ", "Jefe", "nothing?"));

        // A space becomes %20 and + becomes %2B, the unreserved ~ _ . - stay as they are, and é
        // becomes its two UTF-8 bytes.
        assertEquals("a%20b%2Bc%26d%3D%C3%A9~_.-", random.encode("a b+c&d=é~_.-"));

        assertEquals(random.getDeviceID(), new Random().getDeviceID());
        assertTrue(random.getDeviceID().matches("[0-9a-f]+"));
    }
}
