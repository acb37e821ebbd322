package com.telvivan.wizlearnapp.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper class for {@link java.io.DataOutputStream} that
 * notifies when new data is written to the stream
 */

public class ProgressOutputStream extends DataOutputStream {

    /**
     * Listener that gets notified when new data is written
     */
    private final ProgressListener listener;

    /**
     * Bytes written to the stream so far
     */
    private long bytesWritten;
    public ProgressOutputStream(OutputStream outputStream, ProgressListener listener) {
        super(outputStream);

        this.listener = listener;
        this.bytesWritten = 0;
    }

    /**
     * The listener receives the running total after each write. Two 4096-byte writes report 4096,
     * then 8192. The listener must not be null.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);

        bytesWritten += len;

        listener.onBytesWritten(bytesWritten);
    }

    /**
     * Single-byte writes are not added to bytesWritten and are not reported.
     */
    @Override
    public void write(int b) throws IOException {
        super.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        // FilterOutputStream sends this through write(b, 0, b.length), so these bytes are counted
        // by the overload above.
        super.write(b);
    }

    public interface ProgressListener {

        /**
         * Notifies the host when new data is written to the output stream
         * @param uploadedBytes total bytes uploaded so far
         */
        void onBytesWritten(long uploadedBytes);

    }

}
