/*
 * Tests ResampleManager halving the rate of a 16-bit little-endian PCM file by writing the mean of
 * each input pair. It returns 0 on success and -1 for a missing input file. ResampleInputStream
 * refuses a rate ratio that is not whole.
 */
package com.sytetec.yyssdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sytetec.yyssdk.io.ResampleInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResampleManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] pcm(short... samples) {
		ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(samples);
		return b.array();
	}

	@Test
	public void halvesTheRateWithTheMeanOfEachPair() throws Exception {
		// 1000 pairs span several reads of the manager's 882-byte buffer; the odd last sample is dropped
		short[] in = new short[2001], out = new short[1000];
		for (int i = 0; i < 1000; i++) {
			in[2 * i] = (short) (i * 30 - 15000);
			// The pair sums go past the short range, so the expected means hold only if each sum
			// is formed wider than 16 bits.
			in[2 * i + 1] = (short) (i % 2 == 0 ? 32767 : -32768);
			// Java's int division truncates toward zero. For the first pair, (-15000 + 32767) / 2
			// = 17767 / 2 = 8883.
			out[i] = (short) ((in[2 * i] + in[2 * i + 1]) / 2);
		}
		in[2000] = 123;
		File from = tmp.newFile(), to = new File(tmp.getRoot(), "22050");
		Files.write(from.toPath(), pcm(in));

		assertEquals(0, ResampleManager.getInstance().resample(from.getPath(), to.getPath()));
		assertArrayEquals(pcm(out), Files.readAllBytes(to.toPath()));

		assertEquals(-1, ResampleManager.getInstance().resample(new File(tmp.getRoot(), "none").getPath(), to.getPath()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void onlyWholeRatiosAreResampled() {
		// 44100 / 16000 is 2.75, not a whole ratio.
		new ResampleInputStream(new ByteArrayInputStream(new byte[0]), 44100, 16000);
	}
}
