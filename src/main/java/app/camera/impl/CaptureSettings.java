/*
 * An empty settings type passed to CaptureUseCase.createPipeline.
 */
package app.camera.impl;

public class CaptureSettings {
}
