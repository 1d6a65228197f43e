/*
 * An empty resolution type passed when use cases build pipelines.
 */
package app.camera.impl;

public class StreamResolution {
}
