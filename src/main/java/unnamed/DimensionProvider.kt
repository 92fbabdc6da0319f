/*
 * Describes a titled grid of rows and columns with a mutable size; halfSize truncates, so a size
 * of 5 gives 2.
 */
package unnamed

interface DimensionProvider {
    val title: String
    val rows: Int
    val columns: Int
    var size: Int
    val appId: String
    val buttonSizePx: Int
    fun getSystemName(): String

    val halfSize: Int get() = (size * 0.5f).toInt()
}
