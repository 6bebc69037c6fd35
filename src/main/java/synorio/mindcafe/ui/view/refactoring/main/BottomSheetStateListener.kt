/*
 * A bottom sheet callback whose state-change and slide hooks both do nothing, so attaching it
 * leaves the sheet's behaviour unchanged.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateListener : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet:View, newState: Int) {
    }
    override fun onSlide(bottomSheet:View, slideOffset: Float) {
    }
}
