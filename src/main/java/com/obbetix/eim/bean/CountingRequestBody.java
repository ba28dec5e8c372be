/*
 * Wraps another OkHttp request body to report upload progress. writeTo routes the delegate's bytes
 * through a CountingSink, and each chunk that passes down sends the running byte total and the
 * delegate's length to the ProgressListener. Content type and length come from the delegate, and
 * -1 stands for an unknown length.
 */
package com.obbetix.eim.bean;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CountingRequestBody extends RequestBody {

    protected RequestBody delegate;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public CountingRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink on each writeTo call restarts the count at zero, so a body that is
        // written again reports from the start.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flush pushes the bytes still held in the Okio buffer down to the counting sink, so the
        // last chunk is counted and reported.
        bufferedSink.flush();
    }

    @Override
    public long contentLength() {
        // Stays -1 if the delegate throws, which OkHttp reads as an unknown length.
        long ret = -1;
        try {
            ret = delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Keeps a running total across calls; for example, chunks of 8192 and then 1808 bytes
            // report 8192 and then 10000.
            bytesWritten += byteCount;
            listener.update(bytesWritten, contentLength());
        }
    }

    public interface ProgressListener {
        void update(long bytesWritten, long contentLength);
    }

}
