/*
 * Streams a file as an OkHttp request body and, after each chunk, tells a listener how many bytes
 * have been written in total, so an upload can report progress. Length and media type come from
 * the file and the given string, and the listener runs on whatever thread writes the body.
 */
package com.quadaren.hotmale.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    public ProgressRequestBody(final File file, final String contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // Read from the file at the moment OkHttp asks, so a missing file reports 0.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse returns null for a malformed string, and the body then declares no
        // content type.
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            // reports the total number of bytes written so far after each chunk
            while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                total += read;
                // Flushing after each chunk pushes those bytes onward before the count is
                // reported; for a 5000-byte file with full reads the listener sees 2048, 4096 and
                // 5000, though a read may return fewer than 2048 bytes.
                sink.flush();
                // The listener must be non-null, or the first chunk throws a NullPointerException.
                this.listener.onProgress(total);
            }
        } finally {
            // Closes the source even when reading or the listener throws; closeQuietly also
            // accepts the null left if opening the file fails.
            Util.closeQuietly(source);
        }
    }
}
