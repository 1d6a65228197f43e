/*
 * Holds an AudioRecord and an Executor as two public, unset fields.
 */
package app.camera.audio;

import android.media.AudioRecord;

import java.util.concurrent.Executor;

public class AudioInput {
    public Executor executor;
    public AudioRecord audioRecord;
}
