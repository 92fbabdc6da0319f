/*
 * Maps each of the four device poses to the degrees a tile is turned; the two landscape poses turn
 * in opposite directions.
 */
package com.valtenia.android.streamdeck.ui.grid

/**
 * The poses the grid follows as the device turns. The angle is how far each tile turns, so its image
 * stays upright for the user: LANDSCAPE_90 (left side up) turns the tiles a quarter back.
 */
enum class GridLayoutManagerOrientation(val angle: Float) {
    PORTRAIT(0f),
    LANDSCAPE_90(-90f),
    PORTRAIT_180(180f),
    LANDSCAPE_270(90f)
}
