/*
 * Shows a QR save dialog with a save button and a close button. Either button notifies the
 * optional listener and then dismisses the dialog. The base dialog takes its layout, width ratio
 * and animators from the overrides here.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lxwd.qr.ewmkst.R

import common.dialog.kit.DialogHelper
import app.common.widget.BaseDialog

class QrSaveDialog(context: Context) : BaseDialog(context) {

    /**
     * May stay null; then both buttons only dismiss the dialog.
     */
    var listener: OnActionListener? = null

    interface OnActionListener {
        fun onSave()
        fun onClose()
    }

    fun setOnActionListener(onClickListen: OnActionListener) {
        listener = onClickListen
    }

    override fun getLayoutId(): Int {
        return R.layout.wxapi_qrsave
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * The base animators are turned off because initViews runs the enter animation through
     * DialogHelper instead.
     */
    override fun getEnterAnimator(): android.animation.AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): android.animation.AnimatorSet? {
        return null
    }

    override fun initViews() {
        // The host context must be an Activity, or this cast throws ClassCastException.
        DialogHelper.showEnterAnimation(
            getHostContext() as Activity,
            findViewById<FrameLayout>(R.id.fy_qr_save),
            1
        )

        // 关闭按钮
        findViewById<ImageView>(R.id.iv_colse).setOnClickListener {
            onCloseClicked(it)
        }

        // 保存按钮
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            onSaveClicked(it)
        }
    }

    private fun onSaveClicked(view: View) {
        // The listener is called before dismiss.
        listener?.onSave()
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        listener?.onClose()
        dismiss()
    }
}
