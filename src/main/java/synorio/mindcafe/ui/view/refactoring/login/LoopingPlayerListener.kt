/*
 * Turns on looping for a MediaPlayer once it has been prepared.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.media.MediaPlayer

internal class LoopingPlayerListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        mp!!.isLooping = true
    }
}
