/*
 * An empty config type used as the metering use case config.
 */
package app.camera.session;

public class MeteringConfig {
}
