/*
 * Tests MediaScanner.getAllMediaWithProgress against FakeMediaStore rows set up before each test.
 * These are two images, a video and three files, one of them a dot-name. scan runs one blocking
 * scan and gathers its progress count, found files, completions and errors into a Run. The tests
 * cover filtering by type, source, time range and document kind, and errors that still complete
 * the scan. A second scan started while one runs is refused, and the tools screen lists what a
 * scan finds.
 */
package com.lxwd.qr.ewmkst

import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.scan.progress.MediaScanner
import app.scan.progress.MediaScanner.MediaType
import app.scan.progress.MediaScanner.Source
import com.zentano.mnnnbb.homedsfsg.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MediaScanTest {
    private val scanner = MediaScanner(RuntimeEnvironment.getApplication())
    /**
     * Row dates are in seconds, while scan's start and end are in milliseconds.
     */
    private val now = 1_750_000_000L

    @Before
    fun rows() {
        FakeMediaStore.install()
        val word = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        listOf(
            FakeMediaStore.Row("images", "/sdcard/Tencent/WeiXin/chat.jpg", "chat.jpg", now, 10, "image/jpeg"),
            FakeMediaStore.Row("video", "/sdcard/DCIM/Camera/trip.mp4", "trip.mp4", now - 10, 20, "video/mp4"),
            FakeMediaStore.Row("file", "/sdcard/Download/paper.pdf", "paper.pdf", now - 20, 30, "application/pdf"),
            FakeMediaStore.Row("file", "/sdcard/Tencent/QQfile_recv/notes.docx", "notes.docx", now - 30, 40, word),
            FakeMediaStore.Row("file", "/sdcard/Download/.hidden.pdf", ".hidden.pdf", now - 40, 50, "application/pdf"),
            FakeMediaStore.Row("images", "/sdcard/Pictures/old.png", "old.png", 1_000_000L, 60, "image/png")
        ).forEach { FakeMediaStore.add(it) }
    }

    private class Run(val found: MutableList<MediaScanner.MediaFile> = mutableListOf(), val errors: MutableList<Exception> = mutableListOf()) {
        var progress = 0
        var completed = 0
    }

    /**
     * By default the scan covers all sources, no document kinds and the whole time range.
     */
    private fun scan(types: Set<MediaType>, sources: Set<Source> = Source.values().toSet(), documents: Set<MediaScanner.DocumentType> = emptySet(),
                     start: Long = 0, end: Long = Long.MAX_VALUE, onProgress: () -> Unit = {}) = Run().also { run ->
        runBlocking {
            scanner.getAllMediaWithProgress(types, documents, sources, start, end,
                onProgress = { run.progress++; onProgress() }, onComplete = { run.found += it; run.completed++ }, onError = { run.errors += it })
        }
    }

    @Test
    fun filtersByTypeSourceTimeAndDocumentKind() {
        // Start is (now - 100) * 1000 ms. old.png, dated 1_000_000 s or 1e9 ms, falls before it
        // and is left out of found, yet it still counts in progress.
        val all = scan(MediaType.values().toSet(), start = (now - 100) * 1000)
        // The test expects the source to follow the path: WeiXin under Tencent is WECHAT,
        // DCIM/Camera is GALLERY, Download is OTHER and QQfile_recv is QQ.
        assertEquals(listOf("chat.jpg" to Source.WECHAT, "trip.mp4" to Source.GALLERY, "paper.pdf" to Source.OTHER, "notes.docx" to Source.QQ),
            all.found.map { it.name to it.source })
        assertEquals(listOf(MediaType.IMAGE, MediaType.VIDEO, MediaType.DOCUMENT, MediaType.DOCUMENT), all.found.map { it.mediaType })
        // one report a row: 2 images, 1 video, 2 documents (the dot-name is not asked for)
        assertEquals(5, all.progress)

        // An end of 2_000_000_000 ms (2_000_000 s) keeps old.png at 1_000_000 s and drops every
        // row dated now.
        assertEquals(listOf("old.png"), scan(setOf(MediaType.IMAGE), setOf(Source.GALLERY), end = 2_000_000_000L).found.map { it.name })
        assertEquals(listOf("trip.mp4"), scan(setOf(MediaType.VIDEO)).found.map { it.name })
        val words = scan(setOf(MediaType.DOCUMENT), documents = setOf(MediaScanner.DocumentType.WORD))
        assertEquals(listOf(MediaScanner.DocumentType.WORD), words.found.map { it.documentType })
        // Neither document lies under a WeChat path, so restricting the source empties the result.
        assertEquals(emptyList<String>(), scan(setOf(MediaType.DOCUMENT), setOf(Source.WECHAT)).found.map { it.name })
        // The audio row is added only here, so the earlier scans of all types did not see it.
        FakeMediaStore.add(FakeMediaStore.Row("audio", "/sdcard/Music/song.mp3", "song.mp3", now, 70, "audio/mpeg"))
        assertEquals(listOf("song.mp3" to MediaType.AUDIO), scan(setOf(MediaType.AUDIO)).found.map { it.name to it.mediaType })
    }

    @Test
    fun errorsStillCompleteAndASecondRunIsRefused() {
        // A row with no MIME type must yield exactly one error, and onComplete must still run
        // once.
        FakeMediaStore.add(FakeMediaStore.Row("images", "/sdcard/x.jpg", "x.jpg", now, 5, null))
        val broken = scan(setOf(MediaType.IMAGE))
        assertEquals(1, broken.errors.size)
        assertEquals(1, broken.completed)

        // Removes the broken row so that the rest of the test scans only the two good images.
        FakeMediaStore.rows.removeAt(FakeMediaStore.rows.size - 1)
        val running = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The first scan runs on a Default-dispatcher thread. Its first progress report signals
        // running and then blocks on release, which keeps the scanner busy.
        val first = GlobalScope.async(Dispatchers.Default) { scan(setOf(MediaType.IMAGE)) { running.countDown(); release.await() } }
        running.await()
        // Runs on the test thread while the first scan is held, so it must be refused at once with
        // an error and never complete.
        val second = scan(setOf(MediaType.IMAGE))
        release.countDown()
        assertEquals("Scanner is already running", second.errors.single().message)
        assertEquals(0, second.completed)
        // Once released, the first scan finishes with both images.
        assertEquals(2, runBlocking { first.await() }.found.size)
    }

    @Test
    fun toolScreenListsWhatTheScanFinds() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        // iv_fnljt opens the tools screen, which starts its own scan.
        home.findViewById<View>(R.id.iv_fnljt).performClick()
        val tool = Screen.start(shadowOf(home).nextStartedActivity)
        val progress = tool.findViewById<TextView>(R.id.tv_progress)
        // Waits up to 5000 for the progress text to report the end of the scan.
        Screen.settle(5000) { progress.text.startsWith("扫描完成") }
        assertEquals("扫描完成，共 5 个文件", progress.text)
        val list = tool.findViewById<ListView>(R.id.lv_files)
        // This scan has no time limit, so old.png is included and only the dot-name is left out.
        // The expected rows are grouped as images, video, then documents. Documents show their
        // kind (PDF, WORD) instead of DOCUMENT, with two spaces between fields.
        assertEquals(listOf("chat.jpg  IMAGE  WECHAT", "old.png  IMAGE  GALLERY", "trip.mp4  VIDEO  GALLERY", "paper.pdf  PDF  OTHER", "notes.docx  WORD  QQ"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }
}
