// Stand-in for the Qiniu Android SDK 6.x block upload (com.qiniu.resumableio.SliceUploadTask):
// only its Block record, which the callers persist to resume uploads.
package com.qiniu.resumableio;

public class SliceUploadTask {

	public static class Block {
		private final int idx;
		private final String ctx;
		private final long length;
		private final String host;

		public Block(int idx, String ctx, long length, String host) {
			this.idx = idx;
			this.ctx = ctx;
			this.length = length;
			this.host = host;
		}

		public int getIdx() {
			return idx;
		}

		public String getCtx() {
			return ctx;
		}

		public long getLength() {
			return length;
		}

		public String getHost() {
			return host;
		}
	}
}
