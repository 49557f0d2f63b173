package ru.ok.tracer.base.http;

/**
 * Read-only data class representing the part of a {@link HttpMultipartBody}.
 * <p>
 * A part encapsulates {@link #headers} and {@link #body} {@link HttpRequestBody},
 * it is not necessary for the user to create a part by hand, functionality
 * for the user is provided by {@link HttpMultipartBodyBuilder}.
 *
 * @see HttpMultipartBodyBuilder
 */
public final class HttpPart {
    public final HttpRequestBody body;
    public final String headers;

    public HttpPart(String name, String fileName, String contentType, HttpRequestBody body) {
        this.body = body;

        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data; name=");
        // The name is always quoted.
        HttpMultipartBodyKt.appendQuoted(sb, name);

        // The filename parameter and the Content-Type line appear only when non-null.
        if (fileName != null) {
            sb.append("; filename=");

            HttpMultipartBodyKt.appendQuoted(sb, fileName);
        }
        // Every header line ends in CRLF. HttpMultipartBody writes the blank line that ends the
        // headers.
        sb.append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ");
            sb.append(contentType);
            sb.append("\r\n");
        }

        this.headers = sb.toString();
    }
}
