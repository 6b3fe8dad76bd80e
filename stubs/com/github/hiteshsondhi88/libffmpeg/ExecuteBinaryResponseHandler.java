// Stand-in for the ffmpeg wrapper's command callbacks. All run on the main thread, in the order
// onStart(), onProgress(line) per output line, onSuccess(output) or onFailure(output), onFinish().
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    /** The command started. */
    public void onStart() {
    }

    /** One line of ffmpeg's output (progress). */
    public void onProgress(String line) {
    }

    /** The command exited with 0; the whole output. */
    public void onSuccess(String output) {
    }

    /** The command failed or could not start; the whole output. */
    public void onFailure(String output) {
    }

    /** The command finished, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
