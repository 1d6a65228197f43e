/*
 * Formats a streamed frame can be sent in; JPEG is the default.
 */
package app.scanner;

public enum OutputFormat {
    JPEG, YUV_420_888, NV21, BGRA_8888
}
