/* Stand-in for the time picker library's select listener (not served by any registry here), under the names the app calls. */
package ud328ud328u30b9uc2a4ud035uc2a4.u30b9uc2a4u30b3uc2a4uc2a4u30b9.u30b9uc2a4u30b3uc2a4uc2a4u30b9.uc2a4u30b3u30b9ud328u30b3u30b9uc2a4uc2a4ud035u30b9

import android.view.View
import java.util.Date

interface uc2a4uc2a4u30b9u30b9ud328ud328_2 {
    /** Called with the chosen date when the choice is confirmed. */
    fun ス스コ스스ス(date: Date?, v: View?)
}
