/*
 * Streams a multipart/form-data body in list order. For each part it writes a delimiter line made
 * of dashes, the boundary and CRLF, then the part's preformatted header block, a blank-line CRLF,
 * the part body and a CRLF, and it ends with a closing delimiter. The constructor precomputes the
 * total byte count by summing those same pieces, or stores -1 when any part's length is unknown.
 */
package ru.ok.tracer.base.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of a {@link HttpRequestBody} suitable for {@code multipart/form-data}.
 * <p>
 * This class represents a request body that is composed of multiple parts, each with its own headers and content.
 * <p>
 * Note that this does not check the possible appearance of the '\r\n--' sequence inside parts
 * provided by children of {@link HttpRequestBody}.
 */
public final class HttpMultipartBody implements HttpRequestBody {

    /**
     * Holds a String; parts holds HttpPart objects, and both are cast on each use.
     */
    public Object boundary;
    public Object parts;
    public Object contentType;
    public long contentLength;

    public HttpMultipartBody(String boundary, List parts) {
        this.boundary = boundary;
        this.parts = parts;
        // The boundary is appended unquoted, so it must be valid as a bare parameter value.
        this.contentType = "multipart/form-data; boundary=".concat(boundary);

        // The total length is unknown if any part has an unknown length
        long contentLength = -1L;
        // An empty list skips this scan, leaving only the closing delimiter's size.
        if (!parts.isEmpty()) {
            Iterator iterator = parts.iterator();
            while (iterator.hasNext()) {
                if (((HttpPart) iterator.next()).body.getContentLength() < 0L) {
                    this.contentLength = contentLength;
                    return;
                }
            }
        }
        List list = (List) this.parts;
        // Starts the total with the closing delimiter's size; the boundary is measured in UTF-8
        // bytes, not characters.
        long contentLength3 = (long) HttpMultipartBodyKt.DASHDASH.length + HttpMultipartBodyKt.getUtf8Length((String) this.boundary) + HttpMultipartBodyKt.CRLF.length;

        Iterator it = list.iterator();
        while (it.hasNext()) {
            HttpPart httpPart = (HttpPart) it.next();
            long contentLength4 = contentLength3 + HttpMultipartBodyKt.DASHDASH.length + HttpMultipartBodyKt.getUtf8Length((String) this.boundary) + HttpMultipartBodyKt.CRLF.length;

            HttpRequestBody httpRequestBody = httpPart.body;
            long contentLength5;
            if (httpRequestBody.getContentLength() < 0) {
                contentLength5 = -1;
            } else {
                String str = httpPart.headers;
                // The headers already end in CRLF, so the first CRLF added here is the blank
                // separator line; the last is the CRLF that follows the body.
                contentLength5 = HttpMultipartBodyKt.getUtf8Length(str) + HttpMultipartBodyKt.CRLF.length + httpRequestBody.getContentLength() + HttpMultipartBodyKt.CRLF.length;
            }
            contentLength3 = contentLength4 + contentLength5;
        }
        this.contentLength = contentLength3;
    }

    /**
     * Leaves boundary and parts null and the length at 0, so writeTo fails until the fields are
     * set.
     */
    public HttpMultipartBody() {}

    @Override
    public long getContentLength() {
        return this.contentLength;
    }

    @Override
    public String getContentType() {
        return (String) this.contentType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        String str = (String) boundary;
        Iterator iterator = ((List) parts).iterator();

        while (iterator.hasNext()) {
            HttpPart httpPart = (HttpPart) iterator.next();

            outputStream.write(HttpMultipartBodyKt.DASHDASH);
            HttpMultipartBodyKt.writeUtf8(outputStream, str);
            outputStream.write(HttpMultipartBodyKt.CRLF);

            String str2 = httpPart.headers;

            // Headers are written as UTF-8 bytes, matching how the constructor measured them.
            HttpMultipartBodyKt.writeUtf8(outputStream, str2);

            outputStream.write(HttpMultipartBodyKt.CRLF);

            httpPart.body.writeTo(outputStream);

            outputStream.write(HttpMultipartBodyKt.CRLF);
        }

        // The closing delimiter ends with dashes and no CRLF; the stream is neither flushed nor
        // closed, so the caller keeps ownership of it.
        outputStream.write(HttpMultipartBodyKt.DASHDASH);
        HttpMultipartBodyKt.writeUtf8(outputStream, (String) boundary);

        outputStream.write(HttpMultipartBodyKt.DASHDASH);
    }
}
