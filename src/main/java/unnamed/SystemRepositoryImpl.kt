/*
 * Gives the phone's identity and grid size through DimensionProvider. The app id is read from the
 * "system" preferences or, on first start, made from a random UUID without dashes and stored;
 * title and getSystemName build on it. The grid is fixed at 3 rows and 5 columns, size starts as
 * the screen width divided by rows, and buttonSizePx reads size on each call, so a later change to
 * size shows through.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.util.UUID

typealias SystemRepo = DimensionProvider
typealias SystemRepository = DimensionProvider

/**
 * This phone: its id (kept across restarts), its name, and the button layout of 5 by 3 sized from the screen.
 */
class SystemRepositoryImpl(context: Context) : DimensionProvider {
    private val preferences = context.getSharedPreferences("system", Context.MODE_PRIVATE)

    // The id goes into the 20-byte id field of the packets, so it is 20 characters long.
    override val appId: String = preferences.getString(KEY_APP_ID, null)
        ?: UUID.randomUUID().toString().replace("-", "").take(20).also {
            // Stored only when nothing was saved, so every later start reads the same id.
            preferences.edit().putString(KEY_APP_ID, it).apply()
        }
    override val title: String get() = appId
    override val rows: Int = 3
    override val columns: Int = 5
    /**
     * Example: a screen 1080 pixels wide gives 1080 / 3 = 360.
     */
    override var size: Int = context.resources.displayMetrics.widthPixels / rows
    override val buttonSizePx: Int get() = size

    override fun getSystemName(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}, $appId"

    private companion object {
        const val KEY_APP_ID = "app_id"
    }
}
