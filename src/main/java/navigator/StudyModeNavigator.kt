package navigator

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The fragment navigator of the study-mode NavHost (CustomNavHostFragment): it takes the graph's
 * `<fragment>` destinations.
 */
@Navigator.Name("fragment")
class StudyModeNavigator(
    context: Context,
    manager: FragmentManager,
    containerId: Int
) : FragmentNavigator(context, manager, containerId)
