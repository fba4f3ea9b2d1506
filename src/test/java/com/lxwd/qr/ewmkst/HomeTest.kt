/*
 * Checks that the manifest's launcher entry resolves to MainActivity. The home screen then shows
 * all its function buttons and a first-run guide that one click removes, and the bookkeeping
 * button starts MonthBillActivity.
 */
package com.lxwd.qr.ewmkst

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.daltavo.bill.month.MonthBillActivity
import com.zentano.mnnnbb.homedsfsg.MainActivity
import common.util.kit.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun launcherShowsHomeWithGuideAndOpensBookkeeping() {
        val app = RuntimeEnvironment.getApplication()
        // Resolves the MAIN/LAUNCHER intent the way a launcher does, limited to this package. The
        // !! fails the test if no activity answers it.
        val launch = app.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)!!
        assertEquals(MainActivity::class.java.name, launch.activityInfo.name)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        // Every one of these buttons must be visible after the first layout.
        for (id in listOf(R.id.im_fun_sys, R.id.im_fun_smcj, R.id.im_fun_ewmzz, R.id.iv_jz, R.id.iv_rj, R.id.iv_fnljt, R.id.iv_setting, R.id.tv_home_bah)) {
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
        }
        // the image-only settings button shows its word
        assertEquals("设置", ((home.findViewById<View>(R.id.iv_setting).parent as ViewGroup).getChildAt(1) as TextView).text)
        // setupViews set isFirst1, the first resume showed the guide and cleared the flag
        val guide = home.findViewById<FrameLayout>(R.id.fl_container).findViewById<View>(R.id.tv_guide)
        assertNotNull(guide)
        assertFalse(SharedPrefs.getBoolean("isFirst1"))
        guide.performClick()
        // After the click the guide view is gone from the whole window, not just hidden.
        assertNull(home.findViewById<View>(R.id.tv_guide))

        home.findViewById<View>(R.id.iv_jz).performClick()
        // nextStartedActivity takes the intent started by the click, and its component names the
        // bill screen.
        assertEquals(MonthBillActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
