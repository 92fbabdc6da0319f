/*
 * Turns store prices given in micros into the text shown for a subscription offer: the percent a
 * yearly price saves against twelve monthly payments, and a monthly price derived from the yearly
 * one. microsToUnits turns micros into units, percentSaved does the arithmetic, and the text
 * functions build on them. formatMonthlyPrice keeps the yearly price's own currency text by
 * turning it into a format template and matches its number of decimals.
 */
package unnamed

import kotlin.math.roundToInt

/**
 * Percent saved by paying price once instead of twelve monthly payments, or 0 if either is not
 * positive. Example: monthly 10, price 96 gives (120 - 96) * 100 / 120 = 20.
 */
internal fun percentSaved(price: Float, monthlyPrice: Float): Int {
    if (price <= 0 || monthlyPrice <= 0) {
        return 0
    }
    val yearly = monthlyPrice * 12
    // A price above the yearly total gives a negative result: monthly 10 and price 150 give (120 -
    // 150) * 100 / 120 = -25.
    val percent = (yearly - price) * 100 / yearly
    // roundToInt rounds to the nearest whole number, so 33.33 becomes 33.
    return percent.roundToInt()
}

internal fun microsToUnits(micros: Long): Float {
    // Negative micros become 0. Example: 1_500_000 micros is 1.5.
    return if (micros < 0) 0f else micros.toFloat() / 1_000_000f
}

internal fun percentSavedFromMicros(price: Long, monthlyPrice: Long): Int {
    return percentSaved(microsToUnits(price), microsToUnits(monthlyPrice))
}

internal fun percentSavedText(price: Long, monthlyPrice: Long): String {
    // Example: 90_000_000 and 10_000_000 micros give (120 - 90) * 100 / 120 = 25, shown as "25%".
    return "${percentSavedFromMicros(price, monthlyPrice)}%"
}

/**
 * Counts the digits after the final separator, ignoring trailing non-digits, or 2 if none match.
 * Example: "12.5/yr" gives 1.
 */
internal fun decimalPlaces(formattedAnnualPrice: String): Int = when {
    // Checked from one digit up, and each pattern must reach the end of the string apart from
    // trailing non-digits, so "12.50" fails the first pattern and matches the second, giving 2,
    // while "$12" has no separator and falls through to 2.
    Regex("""\d+([,]\d\d\d)*([.,]\d)\D*$""").find(formattedAnnualPrice) != null -> 1
    Regex("""\d+([,]\d\d\d)*([.,]\d\d)\D*$""").find(formattedAnnualPrice) != null -> 2
    Regex("""\d+([,]\d\d\d)*([.,]\d\d\d)\D*$""").find(formattedAnnualPrice) != null -> 3
    else -> 2
}

/**
 * Each number becomes "%1$s", so the currency text around it survives String.format.
 */
internal fun toPriceTemplate(formattedYearPrice: String): String =
    Regex("""\d+([,]\d\d\d)*([.,]\d\d?\d?)?""").replace(formattedYearPrice, "%1\\$\\s")

internal fun formatMonthlyPrice(annualPrice: String, priceMicros: Long): String {
    val template = toPriceTemplate(annualPrice)
    // Dividing by 12.0 makes monthly a Double; 96_000_000 micros gives 8.0.
    val monthly = microsToUnits(priceMicros) / 12.0
    val decimals = decimalPlaces(annualPrice)
    // Uses the default locale, so the decimal separator follows the device.
    val formatted = "%.${decimals}f".format(monthly)
    // Example: annualPrice "$96.00" makes the template "$%1$s" and two decimals, so 96_000_000
    // micros gives "$8.00"; a template with two numbers shows the monthly text in both places.
    return String.format(template, formatted)
}
