/*
 * Small helpers that reach the app through AppContext.instance, so none may run before the
 * Application's onCreate has set it. They cover string and boolean preferences, click binding,
 * toasts, status bar layout, app and device info, connectivity and a pictures folder.
 */
package common.util.kit

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.pppaa.dskfsjrfkrsg.AppContext
import java.io.File

object SharedPrefs {
    /**
     * A getter, so each use asks the instance again; Android caches the preferences object per
     * name, so this is cheap.
     */
    private val prefs get() = AppContext.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Null removes the key and Booleans keep their type. Any other value is stored as its
        // toString text, so an Int 5 can only be read back through getString, as "5".
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, and a read right afterwards already sees the new
        // value in memory.
        editor.apply()
    }

    /**
     * A missing key reads as false here and as null in getString.
     */
    fun getBoolean(key: String) = prefs.getBoolean(key, false)

    fun getString(key: String): String? = prefs.getString(key, null)
}

/** Binds a click on a view to one callback. */
object ClickHelper {
    interface OnClickListener {
        fun onClick()
    }

    fun bindClick(view: View, listener: OnClickListener) = view.setOnClickListener { listener.onClick() }
}

object PermissionHelper {
    interface Callback {
        fun onAction()
    }

    /**
     * Only binds the callback to clicks on the view; no permission is checked or requested here.
     */
    fun request(view: View, callback: Callback) = view.setOnClickListener { callback.onAction() }
}

object ToastHelper {
    /**
     * Uses the application context, so it works from any screen, but it must be called on a thread
     * with a Looper, normally the main thread.
     */
    fun show(message: String?) = Toast.makeText(AppContext.instance, message, Toast.LENGTH_SHORT).show()
}

/** Lays the window out under a transparent status bar and pads the title bar by the bar's height. */
object ViewHelper {
    fun setImmersive(activity: Activity, darkText: Boolean) {
        activity.window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE draws the content under the status bar, and
        // LIGHT_STATUS_BAR turns its icons dark for light backgrounds.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or (if (darkText) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
    }

    fun fitStatusBar(activity: Activity, view: View) {
        setImmersive(activity, true)
        // Looks the system status_bar_height dimension up by name; when it is not found the id is
        // 0 and no padding is added.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        // Adds to the existing top padding, so calling this twice on one view pads it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}

object TextUtils2 {
    fun isEmpty(text: String?) = text.isNullOrEmpty()

    fun isBlank(text: String?) = text.isNullOrBlank()
}

object AppInfo {
    fun getVersionName(): String? = AppContext.instance.run { packageManager.getPackageInfo(packageName, 0).versionName }
}

object DeviceUtils {
    fun getDeviceId(): String? = Settings.Secure.getString(AppContext.instance.contentResolver, Settings.Secure.ANDROID_ID)
}

object NetworkUtils {
    /**
     * True only when an active network exists and reports connected; with no active network the
     * null makes it false.
     */
    @Suppress("DEPRECATION")
    fun isAvailable() = (AppContext.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.isConnected == true
}

object AppDirs {
    /**
     * getExternalFilesDir returns null when external storage is unavailable, and then internal
     * filesDir is used.
     */
    fun qrDir(): File = AppContext.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: AppContext.instance.filesDir
}
