/*
 * Reads the device screen's one required argument, a ConnectedDeviceInfo, out of the screen's
 * arguments Bundle. fromBundle is the only way to build it, so every instance holds a non-null
 * value.
 */
package unnamed;

import android.os.Bundle;
import androidx.annotation.NonNull;
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo;

/**
 * The device screen's arguments of the navigation graph (res/xml/nav_graph.xml), read as Safe Args reads them.
 */
public class DeviceSettingsFragmentArgs {
    private final ConnectedDeviceInfo connectedDeviceInfo;

    private DeviceSettingsFragmentArgs(ConnectedDeviceInfo connectedDeviceInfo) {
        this.connectedDeviceInfo = connectedDeviceInfo;
    }

    @NonNull
    public static DeviceSettingsFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // The Bundle may have been restored from a Parcel, and without the app's class loader,
        // unparceling ConnectedDeviceInfo can fail to find the class.
        bundle.setClassLoader(DeviceSettingsFragmentArgs.class.getClassLoader());
        ConnectedDeviceInfo connectedDeviceInfo = bundle.getParcelable("connectedDeviceInfo");
        // getParcelable gives null both when the key is absent and when null was stored, and since
        // there is no default, either case throws.
        if (connectedDeviceInfo == null) {
            throw new IllegalArgumentException("Argument \"connectedDeviceInfo\" is missing and does not have an android:defaultValue");
        }
        return new DeviceSettingsFragmentArgs(connectedDeviceInfo);
    }

    @NonNull
    public ConnectedDeviceInfo getConnectedDeviceInfo() {
        return connectedDeviceInfo;
    }
}
