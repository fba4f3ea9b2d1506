package app.feature.bill.dialog.store

import app.feature.bill.dialog.model.DayBillWrapper
import com.pppaa.dskfsjrfkrsg.AppContext
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Keeps serializable values under a key, one file each in the app's files dir, across restarts. */
class BillStore private constructor() {

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? {
        val file = file(key)
        if (!file.exists()) return null
        return ObjectInputStream(file.inputStream()).use { it.readObject() as T }
    }

    fun getList(key: String): MutableList<DayBillWrapper>? = get(key)

    fun put(key: String, value: Any) = ObjectOutputStream(file(key).outputStream()).use { it.writeObject(value) }

    private fun file(key: String) = File(AppContext.instance.filesDir, "$key.ser")

    companion object {
        val instance = BillStore()
    }
}
