/*
 * Wraps an input stream and keeps a running total of the bytes its reads return.
 */
package com.talvatia.mobile.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 字节输入流总读取字节数统计类 */
public class CountingInputStream extends FilterInputStream {

	private long totalBytesHasBeenRead = 0L;

	public CountingInputStream(InputStream in) {
		super(in);
	}

	public int getTotalBytesRead() {
		// The long total is narrowed to int, so counts beyond Integer.MAX_VALUE wrap around.
		return (int) totalBytesHasBeenRead;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream (-1) adds nothing; bytes passed over with skip are never counted, since
		// only the reads are overridden.
		if (b != -1) {
			totalBytesHasBeenRead++;
		}
		return b;
	}

	// Reads from the wrapped stream directly so the count is not added twice via read(byte[], int, int)
	@Override
	public int read(byte[] buffer) throws IOException {
		int bytesRead = in.read(buffer);
		if (bytesRead != -1) {
			this.totalBytesHasBeenRead += bytesRead;
		}
		return bytesRead;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int bytesRead = super.read(buffer, offset, count);
		if (bytesRead != -1) {
			totalBytesHasBeenRead += bytesRead;
		}
		return bytesRead;
	}
}
