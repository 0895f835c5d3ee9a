package com.sytetec.yyssdk.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 16-bit little-endian PCM at rateIn and gives it at rateOut, which must divide rateIn: each
 * output sample is the mean of rateIn / rateOut input samples (a box low-pass before decimation).
 * A trailing group shorter than that is dropped.
 */
public class ResampleInputStream extends InputStream {
	private final InputStream in;
	private final int step;
	private byte[] raw = new byte[0];

	public ResampleInputStream(InputStream in, int rateIn, int rateOut) {
		if (rateOut <= 0 || rateIn % rateOut != 0) {
			throw new IllegalArgumentException("rateIn must be a multiple of rateOut");
		}
		this.in = in;
		this.step = rateIn / rateOut;
	}

	/**
	 * Single bytes would split samples; read whole samples with read(byte[], int, int).
	 */
	@Override
	public int read() throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Fills b with as many whole output samples as fit, fewer only at the end of the input.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int want = len / 2 * step * 2;
		if (raw.length < want) {
			raw = new byte[want];
		}
		int got = 0, n;
		while (got < want && (n = in.read(raw, got, want - got)) != -1) {
			got += n;
		}
		int samples = got / (2 * step);
		if (samples == 0) {
			return -1;
		}
		for (int k = 0; k < samples; k++) {
			int sum = 0;
			for (int j = 0; j < step; j++) {
				int p = (k * step + j) * 2;
				sum += (short) ((raw[p] & 0xFF) | (raw[p + 1] << 8));
			}
			int v = sum / step;
			b[off + 2 * k] = (byte) v;
			b[off + 2 * k + 1] = (byte) (v >> 8);
		}
		return samples * 2;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
