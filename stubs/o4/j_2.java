/* Stand-in for a renamed library helper: copies a stream into another, handed on to kotlin-stdlib. */
package o4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class j_2 {
    public static long k(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return ByteStreamsKt.copyTo(input, output, bufferSize);
    }
}
