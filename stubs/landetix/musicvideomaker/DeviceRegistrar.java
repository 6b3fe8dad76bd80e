// Stand-in for the house device registration with the maker's server. No server here: nothing
// is registered.
package landetix.musicvideomaker;

import android.content.Context;

public class DeviceRegistrar {

    public DeviceRegistrar(Context context) {
    }

    public void register(String adId) {
    }
}
