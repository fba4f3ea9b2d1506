/*
 * Opens WebActivity with the url and title extras; pass an Activity context, since no new-task
 * flag is added.
 */
package common.browser.kit.web

import android.content.Context
import android.content.Intent
import com.zentano.mnnnbb.wadsfrgg.WebActivity

object WebLauncher {
    fun openUrl(context: Context, url: String, title: String) {
        context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title))
    }
}
