/*
 * Tests Wrapper's file codec. A WAV built from raw samples goes through Encode and Decode, and
 * each output sample is compared with the mean of its group of four input samples. Missing, empty
 * or unwritable files return false. A .bv32 file whose first header byte is 1 decodes unchanged as
 * raw PCM. The helpers write a header followed by little-endian 16-bit samples, and read a WAV
 * back after checking its RIFF tag and 8000 Hz rate.
 */
package cn.zalravan.libtmfe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 0.5 s of silence, 0.5 s of a 250 Hz tone, 0.5 s of silence, at 8 kHz. */
    static short[] silenceToneSilence() {
        short[] samples = new short[12000];
        // Samples 4000 to 7999 cover 0.5 to 1.0 s; everything else stays zero.
        for (int i = 4000; i < 8000; i++) {
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 250 * i / 8000));
        }
        return samples;
    }

    private static short[] wavSamples(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // Bytes 24 to 27 of a canonical WAV header hold the sample rate.
        assertEquals(8000, ByteBuffer.wrap(bytes, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Assumes a 44-byte header; an odd trailing byte is dropped by the integer division.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private File write(String name, byte[] header, short[] samples) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(header.length + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // put(header) moves the position, so the short view starts right after the header and
        // writes into the same backing array.
        buffer.put(header).asShortBuffer().put(samples);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), buffer.array());
        return file;
    }

    @Test
    public void encodeThenDecodeGivesTheInputBack() throws Exception {
        short[] input = silenceToneSilence();
        // The header is 44 zero bytes, and Encode still has to succeed.
        File wav = write("in.wav", new byte[44], input);
        File encoded = new File(folder.getRoot(), "in.bv32");
        File decoded = new File(folder.getRoot(), "out.wav");

        assertTrue(Wrapper.Encode(wav.getPath(), encoded.getPath()));
        assertTrue(Wrapper.Decode(encoded.getPath(), decoded.getPath()));

        short[] output = wavSamples(decoded);
        // Output past the input's end is expected to stay within 300 of zero.
        assertTrue(output.length > input.length);
        int peak = 0;
        for (int i = 0; i < output.length; i++) {
            // Rounds down to the start of the group; for example, i = 5 gives group 4 and the mean
            // of input[4..7]. The input length of 12000 is a multiple of 4, so group + 3 stays in
            // range.
            int group = i / 4 * 4;
            int mean = i < input.length
                    ? (input[group] + input[group + 1] + input[group + 2] + input[group + 3]) / 4 : 0;
            assertEquals("sample " + i, mean, output[i], 300);
            peak = Math.max(peak, Math.abs(output[i]));
        }
        // The tone's peak of 8000 must survive within 800.
        assertEquals(8000, peak, 800);
    }

    @Test
    public void missingOrEmptyInputOrUnwritableOutputFails() throws Exception {
        File out = new File(folder.getRoot(), "out");
        assertFalse(Wrapper.Encode(new File(folder.getRoot(), "missing.wav").getPath(), out.getPath()));
        assertFalse(Wrapper.Decode(folder.newFile("empty.bv32").getPath(), out.getPath()));
        // A 4-byte header plus 40 samples is accepted as input, so the false on the next line
        // comes from the missing output folder.
        File encoded = write("in.bv32", new byte[4], new short[40]);
        assertFalse(Wrapper.Decode(encoded.getPath(), new File(folder.getRoot(), "missing/out.wav").getPath()));
    }

    @Test
    public void headerByteOneDecodesRawPcm() throws Exception {
        short[] pcm = {0, 1000, -1000, 32767, -32768};
        // Includes both 16-bit extremes, which must come back exactly.
        File raw = write("raw.bv32", new byte[] {1, 0, 0, 0}, pcm);
        File decoded = new File(folder.getRoot(), "raw.wav");

        assertTrue(Wrapper.Decode(raw.getPath(), decoded.getPath()));
        assertArrayEquals(pcm, wavSamples(decoded));
    }
}
