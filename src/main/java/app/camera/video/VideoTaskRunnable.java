/*
 * Releases the AudioRecord and only then completes with null, so waiters see a released recorder;
 * if release throws, the completer is left unset.
 */
package app.camera.video;

import app.camera.audio.AudioInput;
import app.futures.Completer;

// Kind 5: releases the audio input's AudioRecord, then completes.
public final class VideoTaskRunnable implements Runnable {
    public final AudioInput audioInput;
    public final Completer completer;

    public VideoTaskRunnable(AudioInput audioInput, Completer completer, int kind) {
        this.audioInput = audioInput;
        this.completer = completer;
    }

    @Override
    public void run() {
        audioInput.audioRecord.release();
        completer.set(null);
    }
}
