/*
 * Declares a byte sink that takes data from an okio Buffer, with flush, timeout and close.
 */
package io.stream;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink
extends Closeable, Flushable {
    public void write(Buffer source, long byteCount);

    @Override
    void flush();

    public Timeout timeout();

    @Override
    public void close();
}
