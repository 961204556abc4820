/*
 * Shows a non-cancelable alert dialog with up to three buttons and reports its shown and dismissed
 * states through the presenter's controller. A button click dismisses the dialog, then runs the
 * JavaScript string that the presenter's buttonActions maps to that button's text. `presenter`
 * must be assigned before show is called.
 */
package com.draratix.android.sdk.jsAlertDialog

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.mvp.BaseView
import com.draratix.android.sdk.utility.DialogButtonListener

class JsAlertDialogView() : BaseView {

    lateinit var presenter: AlertDialogPresenter
    /**
     * Holds the dialog while it is on screen; handleDismiss sets it back to null.
     */
    private var dialog: AlertDialog? = null

    override fun setPresenter(presenter: Any) {
        throw NullPointerException()
    }

    fun show(activity: AppCompatActivity, title: String?, message: String, buttonTexts: List<String>) {
        val dialogButtonListeners = mutableListOf<DialogButtonListener>()
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create().apply {
                // Only the first three texts get buttons. For example, with four texts the fourth
                // is dropped.
                buttonTexts.forEachIndexed { index, textForButton ->
                    if (index < 3) {
                        val dialogListener = DialogInterface.OnClickListener { dialog, which ->
                            handleButtonClick(textForButton, dialog, which)
                        }
                        // Maps 0, 1, 2 to BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
                        val buttonId = -index - 1
                        dialogButtonListeners.add(DialogButtonListener(dialogListener))
                        setButton(buttonId, textForButton, dialogButtonListeners.last())
                    }
                }
                setOnDismissListener { dialog->
                    handleDismiss(dialog)
                }
            }
        // The later adaptToAlertDialog calls and onDialogShown run only after the dialog is on
        // screen.
        dialog!!.show()
        dialogButtonListeners.forEach {
            it.adaptToAlertDialog(dialog)
        }
        presenter.controller.dialogStateListener.onDialogShown()
    }

    private fun handleButtonClick(buttonText: String, dialog: DialogInterface, which: Int) {
        // Dismissing first triggers the dismiss listener, so handleDismiss reports the dismissal
        // whichever button was pressed.
        dialog.dismiss()
        // The lookup is keyed by text, so buttons with equal text run the same action. A missing
        // or empty entry only closes the dialog.
        val descriptionDefinedForButton = presenter.buttonActions[buttonText]
        if (descriptionDefinedForButton != null && descriptionDefinedForButton.isNotEmpty()) {
            presenter.jsExecutor.execute(descriptionDefinedForButton)
        }
    }

    private fun handleDismiss(dialog: DialogInterface) {
        this.dialog = null
        presenter.controller.dialogStateListener.onDialogDismissed()
    }
}
