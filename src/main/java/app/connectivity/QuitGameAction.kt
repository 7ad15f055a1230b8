package app.connectivity

import androidx.fragment.app.FragmentActivity

/**
 * Quits the game by finishing its activity.
 */
class QuitGameAction(private val activity: FragmentActivity?) : () -> Unit {
    /**
     * With a null activity nothing happens.
     */
    override fun invoke() {
        activity?.finish()
    }
}
