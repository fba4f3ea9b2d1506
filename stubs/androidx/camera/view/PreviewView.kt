/* Stand-in for CameraX's PreviewView: there is no camera picture to show in this host, so it stays a plain dark view. */
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        setBackgroundColor(Color.DKGRAY)
    }

    val surfaceProvider = Preview.SurfaceProvider { }
}
