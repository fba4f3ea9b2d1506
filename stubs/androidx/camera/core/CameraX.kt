/*
 * Stand-in for CameraX (androidx.camera.core): this host has no camera device. Only the members the
 * scanner calls. The camera "sees" a still image: ProcessCameraProvider feeds it to the analyzer as
 * frames (see lifecycle/ProcessCameraProvider.kt); torch and focus calls change StillCamera's state.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.HardwareBuffer
import android.media.Image
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalGetImage

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

abstract class UseCase

/** Aspect ratio and rotation are taken and left alone: the still frames come as they are. */
@Suppress("UNCHECKED_CAST")
open class UseCaseBuilder<T : UseCaseBuilder<T>> {
    fun setTargetAspectRatio(aspectRatio: Int): T = this as T
    fun setTargetRotation(rotation: Int): T = this as T
}

class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    fun interface SurfaceProvider {
        fun onSurfaceRequested(preview: Preview)
    }

    class Builder : UseCaseBuilder<Builder>() {
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    var executor: Executor? = null
        private set
    var analyzer: Analyzer? = null
        private set

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    class Builder : UseCaseBuilder<Builder>() {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST
        fun setBackpressureStrategy(strategy: Int) = apply { this.strategy = strategy }
        fun build() = ImageAnalysis(strategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

/** A camera frame holding a still picture (ARGB), in the frame's own orientation. */
class StillImage(val bitmap: Bitmap) : Image() {
    override fun getFormat() = 1 // PixelFormat.RGBA_8888
    override fun getWidth() = bitmap.width
    override fun getHeight() = bitmap.height
    override fun getTimestamp() = System.nanoTime()
    /**
     * No planes are given, unlike a platform RGBA_8888 Image, which has one, so the pixels can
     * only be reached through bitmap.
     */
    override fun getPlanes(): Array<Plane> = emptyArray()
    override fun getCropRect() = Rect(0, 0, bitmap.width, bitmap.height)
    override fun getHardwareBuffer(): HardwareBuffer? = null
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun close() {}
}

class MeteringPoint(val x: Float, val y: Float)

class SurfaceOrientedMeteringPointFactory(private val width: Float, private val height: Float) {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x / width, y / height)
}

class FocusMeteringAction private constructor(val points: List<MeteringPoint>, val autoCancelMillis: Long) {
    class Builder(point: MeteringPoint) {
        private val points = mutableListOf(point)
        private var autoCancelMillis = 5000L
        /**
         * The flags are ignored and every point is kept alike. In CameraX they choose which of
         * focus, exposure and white balance the point drives.
         */
        fun addPoint(point: MeteringPoint, flags: Int) = apply { points.add(point) }
        fun setAutoCancelDuration(duration: Long, unit: TimeUnit) = apply { autoCancelMillis = unit.toMillis(duration) }
        fun build() = FocusMeteringAction(points, autoCancelMillis)
    }

    companion object {
        const val FLAG_AF = 1
    }
}

interface CameraControl {
    fun enableTorch(torch: Boolean)
    fun startFocusAndMetering(action: FocusMeteringAction)
}

interface Camera {
    val cameraControl: CameraControl
}

/** The stand-in camera's state: what the torch and focus calls set. */
class StillCamera : Camera, CameraControl {
    var torchOn = false
        private set
    var focus: FocusMeteringAction? = null
        private set
    override val cameraControl: CameraControl get() = this
    /**
     * The torch state is set at once and nothing is returned, whereas CameraX's enableTorch
     * returns a ListenableFuture that completes when the camera applies it.
     */
    override fun enableTorch(torch: Boolean) {
        torchOn = torch
    }
    override fun startFocusAndMetering(action: FocusMeteringAction) {
        focus = action
    }
}
