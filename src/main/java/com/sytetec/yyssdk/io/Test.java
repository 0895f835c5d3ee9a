/*
 * Mixes two raw 16-bit little-endian PCM files into a third on its own thread. Each loop reads up
 * to 4096 bytes from each input and turns both chunks into shorts. The native mix fills a shared
 * 2048-sample buffer, which is written back as bytes. Streams are closed in finally, and any
 * exception is only printed.
 */
package com.sytetec.yyssdk.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Test extends Thread {

	int mPrimePlaySize = 4096;

	private short[] byte2short(byte[] data) {
		final ByteBuffer bf = ByteBuffer.wrap(data);
		short[] sample = new short[data.length / 2];
		bf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sample);
		return sample;
	}

	private native void mix(short[] song, short[] accompany, short[] out);

	private byte[] short2byte(short[] array) {
		int len = array.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(len * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < len; i++) {
			byteBuffer.putShort(array[i]);
		}
		((Buffer) byteBuffer).flip();
		return byteBuffer.array();
	}

	@Override
	public void run() {
		super.run();
		File rf = new File("/sdcard/record.pcm");
		File af = new File("/sdcard/music.pcm");
		File out = new File("/sdcard/mix_now");
		InputStream in1 = null;
		InputStream in2 = null;
		FileOutputStream fos = null;
		byte[] data1 = new byte[mPrimePlaySize];
		byte[] data2 = new byte[mPrimePlaySize];
		short[] data3 = new short[mPrimePlaySize / 2];
		try {
			in1 = new FileInputStream(rf);
			in2 = new FileInputStream(af);
			fos = new FileOutputStream(out);
			int n1, n2;
			// Stops as soon as either input reaches end of file, and the second file is not read
			// once the first has ended.
			while ((n1 = in1.read(data1, 0, mPrimePlaySize)) != -1
					&& (n2 = in2.read(data2, 0, mPrimePlaySize)) != -1) {
				mix(byte2short(data1), byte2short(data2), data3);
				// Writes only the bytes that both reads filled, rounded down to whole samples: n1
				// of 4096 and n2 of 1001 give 1000 bytes, or 500 samples.
				fos.write(short2byte(data3), 0, Math.min(n1, n2) & ~1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in1 != null) {
					in1.close();
				}
				if (in2 != null) {
					in2.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
