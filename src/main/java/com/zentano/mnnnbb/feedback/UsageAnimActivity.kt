/*
 * Plays the frame animation from its layout inside a window pinned to the bottom of the screen and
 * stretched to full width. The animation starts in onCreate and is stopped in onDestroy if it is
 * still running.
 */
package com.zentano.mnnnbb.feedback

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lxwd.qr.ewmkst.R

class UsageAnimActivity : AppCompatActivity() {
    private var animDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anim)
        window.setGravity(Gravity.BOTTOM) // 底部显示
        // Reassigning the attributes applies the new width and height to the window, and the
        // height follows the content.
        window.attributes = window.attributes.apply {
            width  = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        val iv = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast requires the image view's drawable to be an AnimationDrawable, otherwise
        // onCreate throws a ClassCastException.
        animDrawable = iv.drawable as AnimationDrawable
        animDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        animDrawable?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }

}
