package com.lxwd.qr.ewmkst

import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File
import java.net.URLConnection

/**
 * Starts the app the way the launcher does: resolves the MAIN/LAUNCHER activity of the manifest,
 * launches it under Robolectric and prints what its screen shows. With -Dtaps=id1,id2,... it then
 * taps those views one after the other (each on the screen on top at that moment), printing each
 * new screen; a screen that the one on top then opens by itself within 3 s is followed and printed too.
 * The stub server is started on -Dport (default 8765) for the lookup and feedback jobs.
 * -Dmedia=DIR puts the files of DIR into the device's MediaStore (the album and the tools screen).
 *   mvn -q test -Dtest=Launch [-Dtaps=iv_jz,iv_append_bill] [-Dmedia=DIR] [-Dcamera.still=FILE]
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    private val server = StubServer(System.getProperty("port", "8765").toInt()).start()

    @After
    fun stop() = server.stop()

    @Test
    fun start() {
        System.setProperty("api.base.1", server.baseUrl)
        System.setProperty("api.base.2", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        FakeMediaStore.install()
        File(System.getProperty("media", "none")).listFiles()?.forEach { file ->
            val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            val table = if (mime.startsWith("image/")) "images" else if (mime.startsWith("video/")) "video" else "file"
            FakeMediaStore.add(FakeMediaStore.Row(table, file.absolutePath, file.name, file.lastModified() / 1000, file.length(), mime))
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(cls, intent.setClassName(app, info.name)).setup().get()
        Screen.settle()
        println("started ${info.name}")
        Screen.print(activity)
        for (name in System.getProperty("taps", "").split(',').filter { it.isNotBlank() }) {
            val id = app.resources.getIdentifier(name.trim(), "id", app.packageName)
            val top = Screen.topDialogView() ?: activity.window.decorView
            println("tap $name")
            top.findViewById<android.view.View>(id)!!.performClick()
            Screen.settle()
            var next = shadowOf(activity).nextStartedActivity
            if (next?.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                // the system's permission screen: the user grants what it asks
                val asked = shadowOf(activity).nextStartedActivityForResult
                val names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
                println("grant ${names.joinToString()}")
                shadowOf(app).grantPermissions(*names)
                activity.onRequestPermissionsResult(asked.requestCode, names, IntArray(names.size))
                next = shadowOf(activity).nextStartedActivity
            }
            next?.let { activity = Screen.start(it) }
            Screen.print(activity)
        }
        // the screen on top may open the next one by itself (the scanner, once it reads a code): follow it
        while (Screen.settle(3000) { shadowOf(activity).peekNextStartedActivity()?.component != null }) {
            activity = Screen.start(shadowOf(activity).nextStartedActivity)
            Screen.print(activity)
        }
    }
}
