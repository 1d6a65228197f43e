/*
 * Callback that maps a metering state to a value, returned as a plain Object.
 */
package app.provider;

import app.camera.session.MeteringState;

public interface StateValueProvider {
    Object getValue(MeteringState state);
}
