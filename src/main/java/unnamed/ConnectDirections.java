/*
 * Gives the connect screen one argument-free action, actionBack, as NavDirections; the class has
 * only static members.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;

/**
 * The connect screen's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class ConnectDirections {
    private ConnectDirections() {
    }

    @NonNull
    public static NavDirections actionBack() {
        return new ActionOnlyNavDirections(R.id.actionBack);
    }
}
