// Stand-in for the ffmpeg wrapper's exception: no ffmpeg can run on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }

    public FFmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
