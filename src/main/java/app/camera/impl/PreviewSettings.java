/*
 * An empty settings type passed to PreviewUseCase.createPipeline.
 */
package app.camera.impl;

public class PreviewSettings {
}
