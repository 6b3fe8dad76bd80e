// Stand-in for the ffmpeg wrapper's binary-load callbacks; the stand-in does not call them.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
