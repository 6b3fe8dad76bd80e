// Stand-in for the house reporter that sends the advertising id and install referrer to the
// maker's server. No server here: nothing is sent.
package landetix.musicvideomaker;

import android.content.Context;

public class AdIdReporter {

    public AdIdReporter(Context context) {
    }

    public void sendAdId(String adId) {
    }

    public void sendReferrer(String objectId) {
    }
}
