/*
 * Converts between WAV audio and BV32-encoded files through the BV32 engine wrapper. Encode skips
 * the input's header, reads 16-bit little-endian PCM in 1024-sample blocks, and passes each block
 * to BV32.encode, writing whatever bytes the engine returns. Decode reads the whole input, skips a
 * 4-byte header and either copies raw PCM (header byte 1) or decodes 20-byte chunks into 160
 * samples each. It then writes an 8 kHz mono 16-bit WAV file. Each method returns false on any I/O
 * or engine failure and true otherwise.
 */
package cn.zalravan.libtmfe;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class Wrapper {
	private static String TAG = "unity";

	public static boolean Encode(String fileIn, String fileOut) {
		FileInputStream fsWavIn = null;
		FileOutputStream fsBV32Out = null;

		try {
			fsWavIn = new FileInputStream(fileIn);
		} catch (FileNotFoundException e2) {
			Log.d(TAG, "input stream null");
			return false;
		}

		try {
			fsBV32Out = new FileOutputStream(fileOut);
		} catch (FileNotFoundException e2) {
			Log.d(TAG, "output stream null");
			try {
				fsWavIn.close();
			} catch (Exception e) {
			}
			return false;
		}

		BV32 bv32Encoder = new BV32();

		bv32Encoder.init();
		// The engine is configured before start(), because start() only begins a session on the
		// already-opened engine.
		bv32Encoder.setMicTimeout(2000);

		try {
			// 44 bytes is the size of a canonical WAV header, so the input is expected to carry
			// exactly that header before its samples.
			fsWavIn.skip(44);

			bv32Encoder.start();

			final int BV32_PCM_SAMPLES = 1024;
			short[] audioSamples = new short[BV32_PCM_SAMPLES];
			byte[] bv32sample = new byte[bv32Encoder.getBufferSize()];

			byte[] bytes = new byte[2 * BV32_PCM_SAMPLES];
			int numberOfSamplesRead;

			while (fsWavIn.available() > 0) {
				// Read as many bytes as there is space in the buffer
				int numberOfBytesRead = fsWavIn.read(bytes, 0, audioSamples.length*2);
				// A read of 0 or -1 bytes, or a single trailing byte (1/2 = 0 samples), ends the
				// loop through the break below.
				if(numberOfBytesRead > 0)
				{
					Log.d("Allatra BV32", "[TEST WARNING] numberOfBytesRead: " + numberOfBytesRead);
					numberOfSamplesRead = numberOfBytesRead/2;
				} else {
					numberOfSamplesRead = -1;
				}

				// Read all shorts from byte array to audioSamples
				ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioSamples);

				if (numberOfSamplesRead > 0) {
					// Only the first numberOfSamplesRead samples are passed, so leftover samples
					// from a longer earlier block are not encoded.
					int bytesEncoded = bv32Encoder.encode(audioSamples, numberOfSamplesRead, bv32sample, bv32sample.length);
					fsBV32Out.write(bv32sample, 0, bytesEncoded);
					// After masking in encode, a flag of 2 or more ends the current detection
					// session; stop and start begin a new one and reset the flag to 0.
					if (bv32Encoder.getDetectFlag() > 1)
					{
						bv32Encoder.stop();
						bv32Encoder.start();
					}
				}
				else {
					break;
				}
			}

			fsWavIn.close();

			// Pad with silence
			Arrays.fill(audioSamples, (short) 0);
			// Encode silence eight times so the engine returns the remaining encoded data
			for(int i = 0; i < 8; i++) {
				int bytesEncoded = bv32Encoder.encode(audioSamples, audioSamples.length, bv32sample, bv32sample.length);
				fsBV32Out.write(bv32sample, 0, bytesEncoded);
			}

			fsBV32Out.flush();
			fsBV32Out.close();

			bv32Encoder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fsWavIn.close();
				fsBV32Out.close();
			} catch (Exception e1) {
			}
			bv32Encoder.stop();
			return false;
		}

		return true;
	}

	public static boolean Decode(String fileIn, String fileOut) {
		FileInputStream is = null;
		byte[] buffer;

		try {
			File file = new File(fileIn);
			is = new FileInputStream(file);
			// The whole file is read in one call, so the buffer is sized to the file length.
			buffer = new byte[(int) file.length()];
			is.read(buffer);
		} catch (Exception e) {
			Log.d(TAG, "input stream null");
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		if (buffer.length == 0) {
			Log.d(TAG, "buffer.length == 0");
			return false;
		}

		// Header byte 1 marks raw 16-bit PCM, which is written to the WAV as it is.
		short[] decodedAudioSignal = null;
		if (buffer[0] == 1) {
			// Samples start after the 4-byte header; an odd trailing byte is dropped, e.g. 11
			// bytes leaves 7, giving 3 shorts.
			ShortBuffer sb = ByteBuffer.wrap(buffer, 4, buffer.length - 4).order(ByteOrder.LITTLE_ENDIAN)
					.asShortBuffer();

			if (sb != null) {
				decodedAudioSignal = new short[sb.capacity()];
				sb.get(decodedAudioSignal);
			}
		}

		DataOutputStream outDataStream = null;

		try {
			if (decodedAudioSignal == null) {
				BV32 bv32Decoder = new BV32();
				bv32Decoder.decStart(0);
				byte[] encodedData = new byte[20];
				short[] decodedData = new short[160];
				// Each encoded byte yields 4 samples (20 bytes to 160), so a 44-byte file gives 40
				// bytes and 160 samples.
				decodedAudioSignal = new short[(buffer.length - 4) * 4];
				int k = 0;

				for (int i = 4; i < buffer.length; i+= encodedData.length) {
					// The last chunk may be shorter: for 50 bytes the chunks are 20, 20 and 6, and
					// the last adds only 6 * 4 = 24 samples.
					int len = buffer.length - i >= encodedData.length ? encodedData.length : buffer.length - i;
					System.arraycopy(buffer, i, encodedData, 0, len);
					bv32Decoder.decRun(encodedData, decodedData, 0);

					for (int j = 0; j < len * 4; j++) {
						decodedAudioSignal[k] = decodedData[j];
						k++;
					}
				}

				bv32Decoder.mfeDecStop(0);
			}

			File newwavefile = new File(fileOut);
			ByteBuffer outBuffer = ByteBuffer.allocate(decodedAudioSignal.length * 2);
			outBuffer.order(ByteOrder.LITTLE_ENDIAN);
			ShortBuffer sb = outBuffer.asShortBuffer();
			sb.put(decodedAudioSignal);

			outDataStream = new DataOutputStream(new FileOutputStream(newwavefile));
			byte[] outData = outBuffer.array();

			outDataStream.writeBytes("RIFF");									// ChunkID
			// DataOutputStream writes big-endian, so values are byte-reversed to get WAV's
			// little-endian; 36 counts the header bytes after this field before the data.
			outDataStream.writeInt(Integer.reverseBytes(36 + outData.length));	// ChunkSize
			outDataStream.writeBytes("WAVE");									// Format

			outDataStream.writeBytes("fmt ");									// Subchunk1ID
			outDataStream.writeInt(Integer.reverseBytes(16));					// Subchunk1Size
			outDataStream.writeShort(Short.reverseBytes((short) 1));			// AudioFormat, PCM = 1
			outDataStream.writeShort(Short.reverseBytes((short) 1));			// NumChannels
			outDataStream.writeInt(Integer.reverseBytes(8000));	// SampleRate, Hz
			// 8000 samples per second times 2 bytes per sample gives 16000 bytes per second.
			outDataStream.writeInt(Integer.reverseBytes(8000 * 8 * 2 / 8));		// ByteRate
			outDataStream.writeShort(Short.reverseBytes((short) (8 * 2 / 8)));	// BlockAlign
			outDataStream.writeShort(Short.reverseBytes((short) 16));			// BitsPerSample

			outDataStream.writeBytes("data");									// Subchunk2ID
			outDataStream.writeInt(Integer.reverseBytes(outData.length));	// Subchunk2Size

			outDataStream.write(outData);

			outDataStream.flush();
			outDataStream.close();
		} catch (Exception e) {
			System.out.println("Exception while reading file " + e);
			return false;
		} finally {
			if (outDataStream != null) {
				try {
					outDataStream.close();
				} catch (Exception e) {
				}
			}
		}

		return true;
	}
}
