/*
 * Builds the NavDirections the settings screen hands to navigation: one opens a device's details
 * with that device as a Parcelable argument, the other opens the connections screen with a
 * fromGrid flag. Both pack their argument into a fresh Bundle and wrap it, with the action id, in
 * ActionWithArguments, the private NavDirections that returns those two values as given.
 */
package unnamed;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo;

/**
 * The settings screen's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class SettingsFragmentDirections {
    private SettingsFragmentDirections() {
    }

    @NonNull
    public static NavDirections toDeviceDetails(@NonNull ConnectedDeviceInfo connectedDeviceInfo) {
        Bundle arguments = new Bundle();
        // The key must match the argument name the destination reads; any other spelling leaves
        // the argument missing there.
        arguments.putParcelable("connectedDeviceInfo", connectedDeviceInfo);
        return new ActionWithArguments(R.id.toDeviceDetails, arguments);
    }

    @NonNull
    public static NavDirections toConnections(boolean fromGrid) {
        Bundle arguments = new Bundle();
        // Stored as a boolean under "fromGrid", so the destination has to read it with getBoolean
        // and that key.
        arguments.putBoolean("fromGrid", fromGrid);
        return new ActionWithArguments(R.id.toConnections, arguments);
    }

    private static class ActionWithArguments implements NavDirections {
        private final int actionId;
        private final Bundle arguments;

        private ActionWithArguments(int actionId, Bundle arguments) {
            this.actionId = actionId;
            this.arguments = arguments;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // Returns the same Bundle on every call, so a change one caller makes to it is seen by
            // later callers.
            return arguments;
        }
    }
}
