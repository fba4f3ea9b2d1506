package common.diary.data.local.util

import app.feature.bill.dialog.store.BillStore
import com.zentano.mnnnbb.dadlsegs.daklkfeg.DiaryItem

/** All diaries, kept across restarts. */
object DiaryRepository {
    fun loadAll(): List<DiaryItem> = BillStore.instance.get<ArrayList<DiaryItem>>("diaryList").orEmpty()

    fun diaryList() = loadAll()

    /** Adds the diary, or replaces the one with its id. */
    fun save(item: DiaryItem) {
        val list = ArrayList(loadAll().filter { it.id != item.id })
        list.add(item)
        BillStore.instance.put("diaryList", list)
    }
}
