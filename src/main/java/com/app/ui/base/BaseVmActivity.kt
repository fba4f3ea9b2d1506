package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.zentano.mnnnbb.bssdserg.BaseActivity

abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun observeViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        initViews(savedInstanceState)
        observeViewModel()
    }
}
