// Stand-in for the house install checker, which asks the maker's server whether this install is
// new. No server here: it never is.
package landetix.musicvideomaker;

import android.content.Context;

public class InstallChecker {

    public InstallChecker(Context context) {
    }

    public boolean isInstalled(String packageName, String source) {
        return false;
    }
}
