/*
 * Builds the NavDirections for the grid's five graph actions; callers hand them to
 * NavController.navigate, for example through safeNavigate. Four of the actions carry no
 * arguments, and the connect action carries one boolean.
 */
package com.valtenia.android.streamdeck.ui.grid;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;

/**
 * The grid's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class GridFragmentDirections {
    private GridFragmentDirections() {
    }

    @NonNull
    public static NavDirections acConnect(boolean fromGrid) {
        // Each call returns a new object that holds the flag; the bundle is built only when
        // navigation asks for the arguments.
        return new AcConnect(fromGrid);
    }

    @NonNull
    public static NavDirections acSettings() {
        // ActionOnlyNavDirections supplies an empty arguments bundle.
        return new ActionOnlyNavDirections(R.id.acSettings);
    }

    @NonNull
    public static NavDirections acGridToSubscription() {
        return new ActionOnlyNavDirections(R.id.acGridToSubscription);
    }

    @NonNull
    public static NavDirections acGridToNoDevice() {
        return new ActionOnlyNavDirections(R.id.acGridToNoDevice);
    }

    @NonNull
    public static NavDirections acGridToRate() {
        return new ActionOnlyNavDirections(R.id.acGridToRate);
    }

    private static class AcConnect implements NavDirections {
        private final boolean fromGrid;

        private AcConnect(boolean fromGrid) {
            this.fromGrid = fromGrid;
        }

        @Override
        public int getActionId() {
            return R.id.acConnect;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            // The destination reads the flag under this same key, so the key must match the
            // argument name that the graph declares for this action.
            result.putBoolean("fromGrid", fromGrid);
            return result;
        }
    }
}
