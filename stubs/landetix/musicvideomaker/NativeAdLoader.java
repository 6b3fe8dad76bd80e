// Stand-in for the house native-ad client, which fetches an ad from the maker's ad server. There
// is no server here: every load fails, and adData stays null.
package landetix.musicvideomaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAdLoader {

    /** One fetched native ad. */
    public static class AdData {
        public String callToAction;
        public String title;
        public String body;
        public String iconUrl;
        public String imageUrl;
    }

    /** The fetched ad; always null here. */
    public AdData adData;

    private final String zone;
    private OnMediaActionListener listener;

    public NativeAdLoader(Context context, String zone) {
        this.zone = zone;
    }

    public void setListener(OnMediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches an ad. Called on a worker thread; ends in the listener's onMediaRemoved(zone)
     * (failed), posted to the main thread.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMediaRemoved(zone);
                }
            }
        });
    }

    /** Shows the image at url in view; nothing to show without a server. */
    public void loadImage(String url, ImageView view) {
    }

    /** Makes view open the ad when clicked; nothing to open without a server. */
    public void registerCallToAction(View view) {
    }
}
