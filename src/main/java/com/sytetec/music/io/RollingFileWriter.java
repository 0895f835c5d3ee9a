/*
 * Background thread like QueueFileWriter, but it spreads queued byte arrays across numbered files
 * basePath_0, basePath_1 and so on, starting a fresh file after every maxPerFile buffers. write
 * copies each buffer before queueing. run sleeps 200 ms when idle and stops once the queue is
 * empty and finished is set, or on an interrupt while idle.
 */
package com.sytetec.music.io;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RollingFileWriter extends Thread {
	boolean finished;
	int fileIndex = 0;
	int writtenCount = 0;
	/**
	 * With 50 per file, 120 buffers land as 50 in _0, 50 in _1 and 20 in _2.
	 */
	int maxPerFile = 50;
	Queue<byte[]> pending = new LinkedBlockingQueue<byte[]>();
	String basePath;

	public RollingFileWriter(String basePath) {
		this.basePath = basePath;
	}

	public void write(byte[] buffer) {
		byte[] dst = new byte[buffer.length];
		System.arraycopy(buffer, 0, dst, 0, buffer.length);
		pending.offer(dst);
	}

	@Override
	public void run() {
		super.run();

		FileOutputStream out = null;
		try {
			File file = new File(basePath + "_" + fileIndex);
			if (file.exists())
				file.delete();
			out = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (true) {
			if (pending.isEmpty()) {
				if (finished) {
					break;
				}
				try {
					sleep(200L);
				} catch (InterruptedException e) {
					// an interrupt while idle ends the writer
					break;
				}
				continue;
			}

			try {
				// start a new file once the current one holds maxPerFile buffers
				if (writtenCount >= maxPerFile) {
					// The roll happens just before the next write, so writing exactly 50 buffers
					// leaves no empty _1 file behind.
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						fileIndex += 1;
						System.out
								.println("================index=============="
										+ fileIndex);
						writtenCount = 0;
						// Each rolled-to file replaces any file of the same name left from an
						// earlier run.
						File file = new File(basePath + "_" + fileIndex);
						if (file.exists())
							file.delete();
						out = new FileOutputStream(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				out.write(pending.poll());
				// Counted only after a successful write, so a failed buffer does not use up the
				// file's quota.
				writtenCount += 1;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
