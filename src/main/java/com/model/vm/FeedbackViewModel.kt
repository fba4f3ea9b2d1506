/*
 * Sends a FeedbackRequest to server 1 on its own main scope and puts a one-line result in
 * resultLiveData. That result is the server's msg, a fixed success text when msg is null, or a
 * fixed failure text when the call throws.
 */
package com.model.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.net.bean.FeedbackRequest
import common.net.kit.ApiClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FeedbackViewModel : ViewModel() {

    /** The server's reply to each submission, or the failure message. */
    val resultLiveData = MutableLiveData<String>()

    private val scope = MainScope()

    fun submit(request: FeedbackRequest) {
        scope.launch {
            resultLiveData.value = try {
                ApiClient(1).createService().submitFeedback(request).msg ?: "提交成功"
            } catch (e: Exception) {
                "提交失败，请检查网络"
            }
        }
    }

    override fun onCleared() = scope.cancel()
}
