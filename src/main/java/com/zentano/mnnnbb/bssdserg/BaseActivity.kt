package com.zentano.mnnnbb.bssdserg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Sets the content view from getLayoutId(), then runs initView and initData once, in that order. */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
    }
}
