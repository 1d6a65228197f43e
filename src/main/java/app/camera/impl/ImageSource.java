package app.camera.impl;

import app.camera.dispatch.CameraImage;

// Where camera images come from.
public interface ImageSource {
    CameraImage acquireLatestImage();

    CameraImage acquireNextImage();
}
