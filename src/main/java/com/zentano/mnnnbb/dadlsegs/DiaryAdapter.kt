/*
 * Lists diaries through BaseQuickAdapter, one item_diary row each, showing only each diary's
 * content text.
 */
package com.zentano.mnnnbb.dadlsegs

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.dadlsegs.daklkfeg.DiaryItem

class DiaryAdapter : BaseQuickAdapter<DiaryItem, BaseViewHolder>(R.layout.item_diary) {
    override fun convert(holder: BaseViewHolder, item: DiaryItem) {
        holder.setText(R.id.tv_diary_content, item.content)
    }
}
