/*
 * Builds the navigation actions that leave the device screen; its one action carries no arguments.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;

/**
 * The device screen's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class DeviceSettingsFragmentDirections {
    private DeviceSettingsFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionConnected() {
        // Passes only the graph's action id, with an empty arguments Bundle.
        return new ActionOnlyNavDirections(R.id.actionConnected);
    }
}
