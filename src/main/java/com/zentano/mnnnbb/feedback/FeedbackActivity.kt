/*
 * Collects a feedback text, a type code and an 11-digit contact number, checks them, and hands a
 * FeedbackRequest to FeedbackViewModel.submit; the screen closes once the view model's
 * resultLiveData posts a message. All listeners are wired in initViews, where the launch extra
 * jubao_type can preselect type 2. The radio listener and the commit handler share only
 * feedbackType, so a request carries the code of the last checked button. A separate button opens
 * a dialog that copies a fixed text to the clipboard.
 */
package com.zentano.mnnnbb.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.net.bean.FeedbackRequest
import com.lxwd.qr.ewmkst.R
import com.model.vm.FeedbackViewModel
import com.app.ui.base.BaseVmActivity

import org.koin.androidx.viewmodel.ext.android.getViewModel

import common.util.kit.AppInfo
import common.util.kit.ToastHelper
import common.util.kit.DeviceUtils
import common.util.kit.TextUtils2
import common.util.kit.ViewHelper
import common.util.kit.SharedPrefs
import common.dialog.kit.DialogHelper

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /**
     * Code written into FeedbackRequest.feedbackType: 1 for rb_jy (the default), 2 for rb_ts, 3
     * for rb_gz and 99 for rb_qt; initViews sets it to 2 when type is 11.
     */
    var feedbackType = 1

    /**
     * Holds the jubao_type extra, or 0 when the extra is absent; only the value 11 changes the
     * screen's mode, and any other value just sets the other title.
     */
    var type = 1
    override fun getLayoutId(): Int = R.layout.act_app_feedback

    var dialog: Dialog? = null
    /**
     * The dialog object is created once and reused, but each call sets its content view again and
     * binds both listeners to the views of that fresh layout.
     */
    fun showDialog() {
        if (dialog == null) {
            dialog = Dialog(this@FeedbackActivity, R.style.MyDialog)
        }
        dialog!!.setContentView(R.layout.dg_qqxx)
        dialog!!.findViewById<View>(R.id.viewclose).setOnClickListener { dialog!!.dismiss() }
        dialog!!.findViewById<View>(R.id.iv_copyqqhao).setOnClickListener {
            val clipboardManager: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The label is only the clip's description; the second argument is the text that gets
            // pasted.
            val clipData: ClipData = ClipData.newPlainText("Label", "123456789")
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // A tap outside the dialog dismisses it, like the viewclose view does.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun onPause() {
        super.onPause()
        // Written on every pause, including the pause that follows finish(), so the flag is true
        // after this screen first loses focus.
        SharedPrefs.put("isFirst", true)
    }

    override fun initData() {
    }

    /**
     * Koin resolves the view model with no qualifier and no parameters.
     */
    override fun createViewModel(): FeedbackViewModel =
        getViewModel(FeedbackViewModel::class, null, null)

    override fun initViews(savedInstanceState: Bundle?) {
        SharedPrefs.put("isFirst1", true)
        SharedPrefs.put("isFirst3", true)
        val rlTop: RelativeLayout = findViewById(R.id.rl_top)
        ViewHelper.fitStatusBar(this, rlTop)

        val ivBack: ImageView = findViewById(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        if (intent != null) {
            type = intent
                .getIntExtra("jubao_type", 0)
            // Value 11 applies the same state that the rb_ts branch of the radio listener would
            // set: the title, type 2, the checked rb_ts and the colours. The listener is only
            // registered further down, so checking rb_ts here does not trigger it, and the colours
            // have to be set by hand.
            if (type == 11) {
                val tvTitle: TextView = findViewById(R.id.tv_title)
                tvTitle.text = "投诉举报"
                feedbackType = 2
                val rb_ts: RadioButton = findViewById(R.id.rb_ts)
                rb_ts.isChecked = true
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                    resources.getColor(R.color.gray_sub_title)
                )
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                    resources.getColor(R.color.c_ffc100)
                )
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                    resources.getColor(R.color.gray_sub_title)
                )
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                    resources.getColor(R.color.gray_sub_title)
                )
            } else {
                val tvTitle: TextView = findViewById(R.id.tv_title)
                tvTitle.text = "意见反馈"
            }
        }
        val etIdea: EditText = findViewById(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field again instead of using s, and counts the raw length including
                // spaces, so the toast fires on every change once 200 characters are present,
                // while the counter below may still show less.
                if (findViewById<EditText>(R.id.et_idea).getText().length >= 200) {
                    ToastHelper.show("已达到最大输入限制")
                }
                // The counter shows the trimmed length, so "  ab" shows "2/200", and "0/200" once the
                // trimmed text is empty.
                if (findViewById<EditText>(R.id.et_idea).getText().toString().trim()
                        .toString().length != 0
                ) {
                    val tvNumber: TextView = findViewById(R.id.tv_number)
                    tvNumber.text = "" +
                            findViewById<EditText>(R.id.et_idea).getText().toString().trim()
                                .toString().length + "/200"

                } else {
                    findViewById<TextView>(R.id.tv_number).text = "0/200"
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val etPhone: EditText = findViewById(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
        val rgFeedback: RadioGroup = findViewById(R.id.rg_feedback)
        // Each branch sets the type code, paints the checked button c_ffc100 and paints the other
        // three gray_sub_title, so only one button is highlighted; an id not listed changes
        // neither.
        rgFeedback.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.c_ffc100)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                }

                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.c_ffc100)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                }

                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.c_ffc100)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                }

                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.gray_sub_title)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.c_ffc100)
                    )
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Checks run in this order: the raw phone length must be exactly 11, then
        // DialogHelper.isValidPhone must accept it, then the trimmed content and phone must both
        // be non-blank. For example, a 10-character phone such as 1380013800 gets the phone toast
        // without the content being checked, and a valid phone with whitespace-only content gets
        // the empty-content toast.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { v ->
            if (findViewById<EditText>(R.id.et_phone).getText().toString().length == 11) {
                if (DialogHelper.isValidPhone(findViewById<EditText>(R.id.et_phone).getText().toString())) {
                    if (!TextUtils2.isBlank(
                            findViewById<EditText>(R.id.et_idea).getText().toString()
                                .trim { it <= ' ' }
                        ) &&
                        !TextUtils2.isBlank(
                            findViewById<EditText>(R.id.et_phone).getText().toString()
                                .trim { it <= ' ' }
                        ) &&
                        findViewById<EditText>(R.id.et_phone).getText().toString().length == 11
                    ) {
                        val feedbackRequest = FeedbackRequest()
                        // A fixed source string is sent with every request, whatever screen
                        // started this activity.
                        feedbackRequest.appSource = "ewmkst"
                        feedbackRequest.appVersion = AppInfo.getVersionName()
                        feedbackRequest.deviceId = DeviceUtils.getDeviceId()
                        // The trim removes every character at or below the space, including
                        // control characters, so the sent content is exactly the text the blank
                        // check judged non-empty.
                        feedbackRequest.content =
                            findViewById<EditText>(R.id.et_idea).getText().toString()
                                .trim { it <= ' ' }
                        feedbackRequest.contactInformation =
                            findViewById<EditText>(R.id.et_phone).getText().toString()
                                .trim { it <= ' ' }
                        // Taken at click time, so it reflects the preset from jubao_type or the
                        // last radio choice.
                        feedbackRequest.feedbackType = feedbackType
                        // No reply is handled here; the outcome arrives through resultLiveData in
                        // observeViewModel.
                        viewModel.submit(feedbackRequest)
                    } else {
                        ToastHelper.show("反馈内容或者联系人不能为空")
                    }
                } else {
                    ToastHelper.show("请输入正确的手机号码")
                }
            } else {
                ToastHelper.show("请输入正确的手机号码")
            }
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showDialog()
        }
    }

    override fun observeViewModel() {
        // Any posted message, whatever it says, is shown and then closes the screen; the observer
        // is tied to this activity's lifecycle.
        viewModel.resultLiveData.observe(this) { msg ->
            ToastHelper.show(msg)
            finish()
        }
    }
}
