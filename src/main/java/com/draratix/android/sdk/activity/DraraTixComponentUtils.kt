package com.draratix.android.sdk.activity

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 *  DraraTixComponentUtils shows the dialog that asks whether to leave the ad.
 */
object DraraTixComponentUtils {

    // Only the dialog created last is kept, and only until it is dismissed.
    private var exitDialog: AlertDialog? = null

    fun createExitDialog(activity: AppCompatActivity, onExit: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setMessage("Do you want to leave this ad?")
            .setPositiveButton("Exit") { _, _ -> onExit() }
            .setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
            .create()
        // A touch outside does not close the dialog. Cancel and back both dismiss it, which clears
        // the reference.
        dialog.setCanceledOnTouchOutside(false)
        // Checking identity means a dialog dismissed after a newer one was created leaves the
        // newer one in place.
        dialog.setOnDismissListener { dismissed ->
            if (exitDialog === dismissed) {
                exitDialog = null
            }
        }
        exitDialog = dialog
        dialog.show()
    }

    /**
     * Returns false when no dialog was created or after the last one was dismissed.
     */
    fun isExitDialogShowing(): Boolean = exitDialog?.isShowing == true
}
