/*
 * The home screen: it wires icons and a text link to other screens. Each launch waits for a
 * confirmation callback, and the two scanner entries first show a typed dialog. A stored
 * preference flag links setupViews and onResume: setupViews sets it, and the next onResume uses it
 * up to show a guide over the container layout once. Views are looked up through requireView, so
 * the wiring only works while the fragment's view exists.
 */
package com.zentano.mnnnbb.homedsfsg

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.adesgsgrg.QrCodeActivity
import com.zentano.mnnnbb.bssdserg.BaseFragment
import com.daltavo.bill.month.MonthBillActivity
import com.zentano.mnnnbb.dadlsegs.CalendarDiaryActivity
import com.zentano.mnnnbb.feedback.RecordActivity
import com.zentano.mnnnbb.lasdakeg.ToolActivity
import com.zentano.mnnnbb.ssesfrgrg.asasvrsef.KJSKSMGSW
import common.util.kit.ClickHelper
import common.util.kit.SharedPrefs
import common.dialog.kit.getDialogType
import common.dialog.kit.showConfirm
import common.dialog.kit.showDialog
import common.dialog.kit.showGuide
import common.browser.kit.web.WebLauncher

class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.manifest1
    override fun onResume() {
        super.onResume()
        // The flag is cleared before the guide is shown, so later resumes skip the guide until
        // setupViews sets the flag again.
        if (SharedPrefs.getBoolean("isFirst1")) {
            SharedPrefs.put("isFirst1", false)
            requireActivity().showGuide(requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    /**
     * Left empty; all wiring is done in setupViews.
     */
    override fun onInitData() {

    }

    override fun setupViews() {
        // This is written on every view setup, not once per install, so the guide can show again
        // whenever the view is rebuilt.
        SharedPrefs.put("isFirst1", true)
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.im_fun_smcj), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // The typed dialog's callback opens the confirmation, and only the confirmation's
                // callback starts the scanner, passing a title and scanType 2.
                requireActivity().showDialog(getDialogType(), 1) {
                    requireActivity().showConfirm {
                        startActivity(Intent(requireActivity(), KJSKSMGSW::class.java).putExtra("scanTitle", "扫描条形码").putExtra("scanType", 2))
                    }
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // This icon opens RecordActivity, and only from the confirmation callback.
                requireActivity().showConfirm {
                    startActivity(Intent(requireActivity(), RecordActivity::class.java))
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.im_fun_ewmzz), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requireActivity().showConfirm {
                    startActivity(Intent(requireActivity(), QrCodeActivity::class.java))
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.im_fun_sys), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // This uses the same two-step gate as the barcode entry, but starts the scanner
                // without the title or type extras.
                requireActivity().showDialog(getDialogType(), 1) {
                    requireActivity().showConfirm {
                        startActivity(Intent(requireActivity(), KJSKSMGSW::class.java))
                    }
                }
            }
        })
        // The underline flag is added to the existing paint flags, so anti-aliasing stays.
        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        ClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_home_bah), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requireActivity().showConfirm {
                    // A fixed page address and a display title go to WebLauncher only after
                    // confirmation.
                    WebLauncher.openUrl(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.iv_fnljt), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requireActivity().showConfirm {
                    startActivity(Intent(requireActivity(), ToolActivity::class.java))
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.iv_rj), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requireActivity().showConfirm {
                    startActivity(Intent(requireActivity(), CalendarDiaryActivity::class.java))
                }
            }
        })
        ClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.iv_jz), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requireActivity().showConfirm {
                    startActivity(Intent(requireActivity(), MonthBillActivity::class.java))
                }
            }
        })
    }

    /**
     * Nothing is cleaned up here, because the fragment holds no fields that reference the bound
     * views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
