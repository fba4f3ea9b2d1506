/*
 * Application class that keeps itself in a static instance for code without a Context, and starts
 * Koin with a single module that supplies FeedbackViewModel.
 */
package com.pppaa.dskfsjrfkrsg

import android.app.Application
import android.content.Context
import com.model.vm.FeedbackViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class AppContext : Application() {

    val context: Context
        get() = this

    override fun onCreate() {
        super.onCreate()
        instance = this
        // startKoin throws if a global Koin is already started in the process, so any earlier one
        // is stopped first.
        stopKoin()
        startKoin {
            androidContext(this@AppContext)
            modules(module { viewModel { FeedbackViewModel() } })
        }
    }

    companion object {
        lateinit var instance: AppContext
    }
}
