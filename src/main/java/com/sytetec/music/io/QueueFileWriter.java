/*
 * Background thread that appends queued byte arrays to one file in arrival order. write copies
 * each buffer before queueing, so callers can reuse theirs. run truncates any existing file,
 * drains the queue and sleeps 200 ms whenever the queue is empty.
 */
package com.sytetec.music.io;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueFileWriter extends Thread {
	/**
	 * Checked only when the queue is empty, so buffers already queued are written before the
	 * thread stops.
	 */
	boolean finished;
	Queue<byte[]> pending = new LinkedBlockingQueue<byte[]>();
	String filePath;

	public QueueFileWriter(String filePath) {
		this.filePath = filePath;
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
			File file = new File(filePath);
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
				// poll has already removed the buffer, so a failed write drops it and the loop
				// moves on.
				out.write(pending.poll());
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
