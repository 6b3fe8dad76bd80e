// Stand-in for the house banner-offer client, which fetches an offer from the maker's ad server.
// There is no server here: every fetch fails, and offer stays null.
package landetix.musicvideomaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class OfferLoader {

    /** One fetched offer. */
    public static class Offer {
        /** Colour string for Color.parseColor, e.g. "#FF0000", or null for no border. */
        public String borderColor;
        public String iconUrl;
        public String title;
    }

    /** The fetched offer; always null here. */
    public Offer offer;

    private final String zone;
    private OnVideoActionListener listener;

    public OfferLoader(Context context, String zone) {
        this.zone = zone;
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches an offer. Called on a worker thread; ends in the listener's onPathDeleted(zone)
     * (failed), posted to the main thread.
     */
    public void fetchAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPathDeleted(zone);
                }
            }
        });
    }

    /** Shows the image at url in view; nothing to show without a server. */
    public void loadImage(String url, ImageView view) {
    }

    /** Makes view open the offer when clicked; nothing to open without a server. */
    public void bindView(View view) {
    }
}
