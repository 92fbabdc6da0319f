/*
 * Lets a Fragment find the NavController that hosts it.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Extension form of NavHostFragment.findNavController so any Fragment can call it directly.
 */
fun Fragment.findNavController(): NavController {
    // Searches the fragment and its parent fragments for a NavHostFragment, and throws
    // IllegalStateException when none hosts it.
    return NavHostFragment.findNavController(
        this
    )
}
