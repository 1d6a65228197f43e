/*
 * Holds an untyped store reference that callers assign after construction.
 */
package app.uploader;

public class MetricsUploader {
    public Object store;
}
