/*
 * Enum of use case kinds, holding a single constant.
 */
package app.camera.impl;

public enum UseCaseKind {
    METERING_REPEATING
}
