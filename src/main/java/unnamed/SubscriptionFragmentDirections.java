/*
 * Gives the subscription screen its one navigation action: actionToMain returns a NavDirections
 * holding only R.id.actionToMain, with no arguments, for the navigation controller to follow.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;

/**
 * The subscription screen's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class SubscriptionFragmentDirections {
    private SubscriptionFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionToMain() {
        return new ActionOnlyNavDirections(R.id.actionToMain);
    }
}
