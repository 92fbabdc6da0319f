/*
 * Keeps small app-wide values in the "shared_data" preferences: the time and count of rating
 * prompts, whether the prompt is still enabled, and a counter. Each getter reads preferences again
 * and each setter writes with apply, so a read right after a write already sees the new value
 * while the disk write finishes later.
 */
package unnamed

import android.content.Context

typealias SharedDataRepo = SharedDataRepository

/**
 * Values kept across restarts: the start counter and the rating prompt's state.
 */
class SharedDataRepository(context: Context) {
    private val preferences = context.getSharedPreferences("shared_data", Context.MODE_PRIVATE)

    var lastRatingTime: Long
        get() = preferences.getLong(KEY_LAST_RATING_TIME, 0L)
        set(value) = preferences.edit().putLong(KEY_LAST_RATING_TIME, value).apply()

    var ratingCount: Int
        get() = preferences.getInt(KEY_RATING_COUNT, 0)
        set(value) = preferences.edit().putInt(KEY_RATING_COUNT, value).apply()

    /**
     * Defaults to true, so the prompt stays enabled until false is stored through
     * setRatePromptEnabled or setFlag.
     */
    val ratingEnabled: Boolean
        get() = preferences.getBoolean(KEY_RATING_ENABLED, true)

    // The sessions are the app starts that AppViewModel counts.
    val sessionCount: Int
        get() = getCounter()

    fun setRatePromptEnabled(enabled: Boolean) = preferences.edit().putBoolean(KEY_RATING_ENABLED, enabled).apply()

    /**
     * Same write as setRatePromptEnabled, under the same key.
     */
    fun setFlag(flag: Boolean) = setRatePromptEnabled(flag)

    fun getCounter(): Int = preferences.getInt(KEY_COUNTER, 0)

    fun setCounter(count: Int) = preferences.edit().putInt(KEY_COUNTER, count).apply()

    private companion object {
        const val KEY_LAST_RATING_TIME = "last_rating_time"
        const val KEY_RATING_COUNT = "rating_count"
        const val KEY_RATING_ENABLED = "rating_enabled"
        const val KEY_COUNTER = "counter"
    }
}
