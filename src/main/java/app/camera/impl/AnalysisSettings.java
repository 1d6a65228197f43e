/*
 * An empty settings type passed to StreamUseCase.updatePipeline.
 */
package app.camera.impl;

public class AnalysisSettings {
}
