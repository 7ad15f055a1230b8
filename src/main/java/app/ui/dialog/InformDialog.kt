/*
 * Builds a confirmation dialog on top of OrientationLockDialog. Factory.create stores the title
 * and text. onViewCreated then copies isDismissible into isCancelable, fills the two text views
 * and gives each of the three buttons its own listener object, which receives the dialog itself.
 * Closing goes through close, which gives back the orientation the base class locked.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import tortafen.octomobsdk.R

/**
 * A title, a text and yes/no buttons; cancelable lets the buttons close it, isDismissible lets
 * back or a touch outside close it.
 */
class InformDialog : OrientationLockDialog() {
    @JvmField var onPositiveClick: (() -> Unit)? = null
    @JvmField var onNegativeClick: (() -> Unit)? = null
    @JvmField var cancelable = true
    var isDismissible = true
    private var title = ""
    private var text = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_inform, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read only here, so isDismissible must be set before the view is created; changing it
        // later has no effect on back or outside touches.
        isCancelable = isDismissible
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvText).text = text
        view.findViewById<Button>(R.id.btPositive).setOnClickListener(ConfirmClickListener(this))
        view.findViewById<Button>(R.id.btNegative).setOnClickListener(CancelClickListener(this))
        // The close button has its own listener, separate from the negative one.
        view.findViewById<Button>(R.id.btClose).setOnClickListener(DismissClickListener(this))
    }

    /**
     * Dismisses through the base class, so the activity's orientation is restored rather than left
     * locked.
     */
    fun close() = restoreOrientationAndDismiss()

    /**
     * A named companion, so Java callers reach it as InformDialog.Factory.create.
     */
    companion object Factory {
        fun create(title: String, text: String) = InformDialog().apply {
            this.title = title
            this.text = text
        }
    }
}
