/*
 * Stand-in for CameraX's ProcessCameraProvider: there is no camera device in this host. Binding an
 * ImageAnalysis starts a feed that hands the analyzer, every "camera.interval" ms (default 100), a
 * frame made from the still image file named by the setting (system property) "camera.still", with
 * the rotation "camera.rotation" (default 0). As with STRATEGY_KEEP_ONLY_LATEST, no new frame is
 * handed on before the last one is closed. The feed stops on unbindAll() or when the owner is destroyed.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.BitmapFactory
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.StillCamera
import androidx.camera.core.StillImage
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ProcessCameraProvider private constructor() {

    private val feeds = mutableListOf<ScheduledExecutorService>()

    var camera: StillCamera? = null
        private set

    fun unbindAll() {
        feeds.forEach { it.shutdownNow() }
        feeds.clear()
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        val feed = Executors.newSingleThreadScheduledExecutor()
        feeds.add(feed)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) feed.shutdownNow()
        })
        useCases.filterIsInstance<ImageAnalysis>().forEach { analysis ->
            val busy = AtomicBoolean(false)
            val interval = System.getProperty("camera.interval", "100").toLong()
            feed.scheduleWithFixedDelay({
                val path = System.getProperty("camera.still")
                val analyzer = analysis.analyzer
                if (path != null && analyzer != null && busy.compareAndSet(false, true)) {
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (bitmap == null) busy.set(false) else analysis.executor!!.execute {
                        analyzer.analyze(StillFrame(StillImage(bitmap), System.getProperty("camera.rotation", "0").toInt(), busy))
                    }
                }
            }, interval, interval, TimeUnit.MILLISECONDS)
        }
        return StillCamera().also { camera = it }
    }

    private class StillFrame(override val image: Image, rotation: Int, private val busy: AtomicBoolean) : ImageProxy {
        override val imageInfo = object : ImageInfo {
            override val rotationDegrees = rotation
        }

        override fun close() = busy.set(false)
    }

    /** The provider is ready at once; listeners run on their executor. */
    class Future(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get() = provider
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context) = Future(instance)
    }
}
