/*
 * Gives the sign-in screen its one navigation action: actionSignInToHome returns a NavDirections
 * holding only R.id.actionSignInToHome, with no arguments, for the navigation controller to
 * follow.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.valtenia.android.streamdeck.R;

/**
 * The sign-in screen's actions of the navigation graph (res/xml/nav_graph.xml), written as Safe Args writes them.
 */
public class SignInFragmentDirections {
    private SignInFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSignInToHome() {
        return new ActionOnlyNavDirections(R.id.actionSignInToHome);
    }
}
