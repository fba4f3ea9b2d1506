/*
 * Ties the scan to the activity's lifecycleScope and sends every callback through progress.post,
 * so text and list changes run on the main thread. onError only replaces the progress text and
 * leaves the list as it was.
 */
package com.zentano.mnnnbb.lasdakeg

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.scan.progress.MediaScanner
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import kotlinx.coroutines.launch

/** Scans images, videos and documents from every source, shows the progress, then lists the files found. Every update is posted, so none comes after the list. */
class ToolActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_tool

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val progress = findViewById<TextView>(R.id.tv_progress)
        // Backs the ListView; it starts empty and only onComplete fills it.
        val files = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        findViewById<ListView>(R.id.lv_files).adapter = files
        lifecycleScope.launch {
            // Every Source value is passed, so a source added to MediaScanner.Source is scanned
            // with no change here.
            MediaScanner(this@ToolActivity).getAllMediaWithProgress(
                mediaTypes = setOf(MediaScanner.MediaType.IMAGE, MediaScanner.MediaType.VIDEO, MediaScanner.MediaType.DOCUMENT),
                sources = MediaScanner.Source.values().toSet(),
                onProgress = { progress.post { progress.text = "正在扫描 ${it.scannedCount}/${it.totalCount}" } },
                onComplete = { found ->
                    progress.post {
                        progress.text = "扫描完成，共 ${found.size} 个文件"
                        // Clears first so that a second onComplete replaces the list instead of
                        // appending to it.
                        files.clear()
                        // Each line holds the name, then the documentType, or the mediaType when
                        // documentType is null, then the source.
                        files.addAll(found.map { "${it.name}  ${it.documentType ?: it.mediaType}  ${it.source}" })
                    }
                },
                onError = { e -> progress.post { progress.text = "扫描出错: ${e.message}" } }
            )
        }
    }
}
