/*
 * Lets the user pick one image from scanned device media and returns its URI to the calling
 * screen. initView wires the back button, the list adapter and the confirm button, then starts a
 * scan. loadPhotos clears the list, asks MediaScanner for images from the given sources, and gives
 * the adapter the results when the scan completes. The confirm click returns the adapter's
 * selected item with RESULT_OK, or shows a toast if nothing is selected.
 */
package com.zentano.mnnnbb.ssesfrgrg.asasvrsef

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.scan.progress.MediaScanner
import app.scan.progress.MediaScanner.MediaFile
import common.util.kit.SharedPrefs
import common.util.kit.ToastHelper
import common.util.kit.ClickHelper
import common.util.kit.ViewHelper
import common.dialog.kit.DialogHelper
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import com.galtevik.app.ui.adapter.SelectableImageAdapter
import kotlinx.coroutines.launch

class MediaPickerActivity : BaseActivity() {

    /**
     * Each load swaps in a new list rather than editing this one, so every swap is followed by
     * setNewData to keep the adapter in step.
     */
    private var mediaFiles: MutableList<MediaFile> = mutableListOf()  //源数据
    private var adapter: SelectableImageAdapter? = null
    private val scanner = MediaScanner(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_media_picker
    }

    override fun initData() {

    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including the finish that follows a confirmed selection.
        SharedPrefs.put("isFirst", true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val fyImageTypr = findViewById<FrameLayout>(R.id.fy_image_typr)
        DialogHelper.setStyle(this@MediaPickerActivity, fyImageTypr)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        val title = findViewById<RelativeLayout>(R.id.ry_title)
        ViewHelper.fitStatusBar(this, title)

        adapter = SelectableImageAdapter(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_iamge)
        recyclerView.adapter = adapter

        // The list is still empty here; scan results arrive later through loadPhotos.
        adapter?.setNewData(mediaFiles)

        adapter?.setEmptyView(R.layout.item_layout_image_typr)

        val confirmButton = findViewById<TextView>(R.id.tv_confirm)
        ClickHelper.bindClick(confirmButton, object : ClickHelper.OnClickListener {
            override fun onClick() {
                val selectedItem = adapter?.getSelectedItem()
                if (selectedItem != null) {

                    val intent = Intent().apply {
                        // The chosen item's URI travels as the result Intent's data for the caller
                        // to read.
                        data = adapter?.getSelectedItem()?.uri
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    ToastHelper.show("请先选择图片")
                }
            }
        })

        // The first load scans only the OTHER source.
        loadPhotos(setOf(MediaScanner.Source.OTHER))
    }

    fun loadPhotos(sourceTypes: Set<MediaScanner.Source>) {

        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // Clearing first keeps results from an earlier scan from showing during a rescan.
                mediaFiles = mutableListOf()
                adapter?.setNewData(mediaFiles)

                // Progress updates are ignored. Scan failures reach onError, while this call's own
                // exceptions reach the catch below.
                scanner.getAllMediaWithProgress(
                    mediaTypes = setOf(MediaScanner.MediaType.IMAGE), // 只扫描图片
                    sources = sourceTypes,
                    onProgress = {

                    },
                    onComplete = { mediaList ->
                        Log.v("mediaScanner 数量", "${mediaList.size}")
                        mediaFiles = mediaList.toMutableList()
                        adapter?.setNewData(mediaFiles)
                    },
                    onError = { e ->
                        Toast.makeText(this@MediaPickerActivity, "扫描出错: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                )

            } catch (e: Exception) {
                Toast.makeText(this@MediaPickerActivity, "加载失败: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

}
