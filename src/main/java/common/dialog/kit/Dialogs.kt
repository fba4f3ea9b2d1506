/*
 * Gates before an action and the ad slots. The ad service is not part of this app: its stand-in
 * here shows no ad (each slot is left empty) and each gate runs its action straight away.
 * Permission gates ask for the permissions and run the action once they are granted.
 */

package common.dialog.kit

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.lxwd.qr.ewmkst.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun fillAdSlot(container: ViewGroup) = container.removeAllViews()

fun show(activity: Activity, action: () -> Unit) = action()

fun Activity.showConfirm(action: () -> Unit) = action()

fun Activity.runAfterDialog(action: () -> Unit) = action()

fun Activity.loadBanner(container: ViewGroup) = fillAdSlot(container)

fun Activity.showDialog(container: ViewGroup) = fillAdSlot(container)

fun getDialogType() = arrayOf(Manifest.permission.CAMERA)

fun Activity.showDialog(permissions: Array<String>, requestCode: Int, action: () -> Unit) =
    DialogHelper.request(this, permissions, requestCode, action)

/** A first-use guide layer over the container, gone on a tap. */
fun Activity.showGuide(container: ViewGroup) {
    val guide = TextView(this)
    guide.id = R.id.tv_guide
    guide.text = "点击任意处继续"
    guide.gravity = Gravity.CENTER
    guide.setTextColor(Color.WHITE)
    guide.setBackgroundColor(0xB3000000.toInt())
    guide.setOnClickListener { container.removeView(guide) }
    container.addView(guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}

object DialogHelper {
    fun confirm(activity: Activity, action: () -> Unit) = action()

    fun showResult(activity: Activity, action: () -> Unit) = action()

    fun albumPermissions() = if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun request(activity: Activity, permissions: Array<String>, requestCode: Int, action: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) return action()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission$requestCode", ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher.unregister()
            if (granted.values.all { it }) action()
        }
        launcher.launch(permissions)
    }

    fun animateIn(activity: Activity, container: ViewGroup) = fillAdSlot(container)

    fun showEnterAnimation(activity: Activity, container: ViewGroup, type: Int) = fillAdSlot(container)

    fun setupContainer(activity: Activity, container: ViewGroup, type: Int) = fillAdSlot(container)

    fun setStyle(activity: Activity, container: ViewGroup) = fillAdSlot(container)

    fun postToActivity(activity: Activity, action: () -> Unit) = activity.runOnUiThread(action)

    fun runWhenActive(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) action()
    }

    fun scope(): CoroutineScope = MainScope()

    fun runDelayed(activity: Activity, scope: CoroutineScope, type: Int, action: () -> Unit) {
        scope.launch { action() }
    }

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    fun isValidPhone(phone: String) = Regex("1[3-9]\\d{9}").matches(phone)
}
