/*
 * Checks BV32's detect flag sequence. Silence, tone, silence gives 0, 1, 2, with start and end
 * times near 500 and 1000 ms within two frames. With a 1000 mic timeout, pure silence gives 0 then
 * 3. One instance runs through init, two start/stop runs and then release.
 */
package cn.zalravan.libtmfe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BV32Test {
    /** Encodes the samples a 16 ms frame at a time and lists each new detect flag. */
    private static List<Integer> flags(BV32 bv32, short[] samples) {
        List<Integer> flags = new ArrayList<>();
        byte[] out = new byte[bv32.getBufferSize()];
        // A frame is 128 samples, which is 16 ms at 8 kHz. The 12000-sample input is not a
        // multiple of 128, so copyOfRange pads the last frame with zeros.
        for (int i = 0; i < samples.length; i += 128) {
            bv32.encode(Arrays.copyOfRange(samples, i, i + 128), 128, out, out.length);
            if (flags.isEmpty() || flags.get(flags.size() - 1) != bv32.getDetectFlag()) {
                flags.add(bv32.getDetectFlag());
            }
        }
        return flags;
    }

    @Test
    public void detectsSpeechAndTimeout() {
        BV32 bv32 = new BV32();
        bv32.init();
        bv32.start();
        assertEquals(Arrays.asList(0, 1, 2), flags(bv32, WrapperTest.silenceToneSilence()));
        assertEquals(500, bv32.getStartTime(), 32);
        assertEquals(1000, bv32.getEndTime(), 32);
        bv32.stop();

        bv32.setMicTimeout(1000);
        bv32.start();
        assertEquals(Arrays.asList(0, 3), flags(bv32, new short[16000]));
        bv32.stop();
        bv32.release();
    }
}
