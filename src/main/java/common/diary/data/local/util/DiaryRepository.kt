package common.diary.data.local.util

import app.feature.bill.dialog.store.BillStore
import com.zentano.mnnnbb.dadlsegs.daklkfeg.DiaryItem

/** All diaries, kept across restarts. */
object DiaryRepository {
    fun loadAll(): List<DiaryItem> = BillStore.instance.get<ArrayList<DiaryItem>>("diaryList").orEmpty()

    /** Replaces the diary with its id where it stands, or adds it at the end. */
    fun save(item: DiaryItem) {
        val list = ArrayList(loadAll())
        val at = list.indexOfFirst { it.id == item.id }
        if (at < 0) list.add(item) else list[at] = item
        BillStore.instance.put("diaryList", list)
    }
}
