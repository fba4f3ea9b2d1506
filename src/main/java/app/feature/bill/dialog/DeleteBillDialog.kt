/*
 * Shows a confirmation dialog built from dialog_delete_bill with cancel and delete texts wired in
 * initViews. Delete calls the registered OnDeleteListener and then dismisses the dialog. Cancel
 * only dismisses. setDeleteListener must run before the user taps delete, or the tap just closes
 * the dialog.
 */
package app.feature.bill.dialog

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.common.widget.BaseDialog
import common.dialog.kit.DialogHelper
import com.lxwd.qr.ewmkst.R

class DeleteBillDialog(val activity: Activity) : BaseDialog(activity) {

    /**
     * Null until setDeleteListener is called; onDeleteClick then skips the callback through the
     * safe call.
     */
    private var deleteListener: OnDeleteListener? = null

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_bill
    }

    override fun initViews() {
        DialogHelper.setupContainer(activity, findViewById<FrameLayout>(R.id.fl_debill_container), 1)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v -> onCancelClick(v) }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { v -> onDeleteClick(v) }
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }

    fun onDeleteClick(view: View) {
        // The callback runs before dismiss, so the listener is invoked while the dialog is still
        // showing.
        this.deleteListener?.delete()
        dismiss()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    fun setDeleteListener(onDeleteClickListence: OnDeleteListener) {
        this.deleteListener = onDeleteClickListence
    }

    interface OnDeleteListener {
        fun delete()
    }
}
