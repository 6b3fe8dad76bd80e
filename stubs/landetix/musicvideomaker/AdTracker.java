// Stand-in for the house ad tracker, which asks the maker's server about this install. No
// server here: nothing is tracked.
package landetix.musicvideomaker;

import android.content.Context;

public class AdTracker {

    public AdTracker(Context context) {
    }

    /** Whether the server knows this package's install; never, here. */
    public boolean checkPackage(String packageName, String source) {
        return false;
    }
}
