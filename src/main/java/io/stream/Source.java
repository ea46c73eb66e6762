/*
 * Declares a byte source that reads into an okio Buffer and returns a count, with timeout and
 * close.
 */
package io.stream;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source
extends Closeable {
    public long read(Buffer sink, long byteCount);

    public Timeout timeout();

    @Override
    public void close() throws IOException;
}
