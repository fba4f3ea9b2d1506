/*
 * Binds media files into list rows that show a Glide-loaded preview and a check icon, and keeps at
 * most one item selected by its id. Tapping the icon calls toggleSelect, which updates selectedId
 * and redraws only the rows whose check state changed. The selected item is read back later with
 * getSelectedItem.
 */
package com.galtevik.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import app.scan.progress.MediaScanner.MediaFile
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxwd.qr.ewmkst.R

class SelectableImageAdapter(var mcontext: Context) : BaseQuickAdapter<MediaFile, BaseViewHolder>(
    R.layout.txt_item_history
) {
    /**
     * Id of the single selected item, or null when none is selected. Setting it directly skips the
     * row refresh that toggleSelect performs.
     */
    var selectedId: Long? = null

    override fun convert(holder: BaseViewHolder, item: MediaFile) {
        Glide.with(mcontext).load(item.uri)
            .into(holder.getView<ImageView>(R.id.preview))

        val ivCheck = holder.getView<ImageView>(R.id.iv_select)

        // Recomputed on every bind, so a recycled holder never keeps another item's check state.
        ivCheck.isSelected = (item.id == selectedId)

        ivCheck.setOnClickListener {
            toggleSelect(item)
        }
    }

    fun toggleSelect(item: MediaFile) {
        val id = item.id
        val oldSelectedId = selectedId

        // Tapping the selected item clears the selection. Tapping another item moves the
        // selection: with 5 selected, tapping 7 redraws the rows of both 5 and 7.
        if (selectedId == id) {
            selectedId = null
            notifyItemChanged(data.indexOfFirst { it.id == oldSelectedId })
        } else {
            selectedId = id
            oldSelectedId?.let { oldId ->
                val oldIndex = data.indexOfFirst { it.id == oldId }
                notifyItemChanged(oldIndex)
            }
            notifyItemChanged(data.indexOf(item))
        }
    }

    fun getSelectedItem(): MediaFile? {
        // Searches the current data, so this returns null if the selected id is no longer in the
        // list.
        return selectedId?.let { id -> data.find { it.id == id } }
    }
}
