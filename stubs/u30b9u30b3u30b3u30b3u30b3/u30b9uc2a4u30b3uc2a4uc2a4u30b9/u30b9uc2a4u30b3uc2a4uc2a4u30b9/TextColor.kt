/* Stand-in for a view library's text-colour setter (its name renamed as the app calls it); the library is not known here. */
package u30b9u30b3u30b3u30b3u30b3.u30b9uc2a4u30b3uc2a4uc2a4u30b9.u30b9uc2a4u30b3uc2a4uc2a4u30b9

import android.widget.TextView

fun TextView.퀵コココ(color: Int) = setTextColor(color)
