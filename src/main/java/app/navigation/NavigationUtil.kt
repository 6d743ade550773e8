package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Moves a navigation graph along the given directions.
 */
object NavigationUtil {
    @JvmStatic
    fun navigate(controller: NavController, directions: NavDirections) {
        controller.navigate(directions)
    }
}
