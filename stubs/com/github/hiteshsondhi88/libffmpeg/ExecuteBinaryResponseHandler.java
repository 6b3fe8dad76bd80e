// Stand-in for the ffmpeg wrapper's command callbacks. All run on the main thread, in the order
// i(), d(line) per output line, e(output) or c(output), a().
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    /** The command started. */
    public void i() {
    }

    /** One line of ffmpeg's output (progress). */
    public void d(String line) {
    }

    /** The command exited with 0; the whole output. */
    public void e(String output) {
    }

    /** The command failed or could not start; the whole output. */
    public void c(String output) {
    }

    /** The command finished, after e or c. */
    public void a() {
    }
}
