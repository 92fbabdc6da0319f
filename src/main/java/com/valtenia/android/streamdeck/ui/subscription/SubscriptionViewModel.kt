/*
 * Loads the month and year products once at creation and publishes their price strings and a
 * savings pair as live values. Any failure during loading fires loadErrorEvent. restorePurchases
 * fires navigateAwayEvent only when the restore succeeds.
 */
package com.valtenia.android.streamdeck.ui.subscription

import com.valtenia.android.streamdeck.entity.ProductDetail
import com.valtenia.android.streamdeck.entity.findSaveMonthPrice
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.LiveEvent
import unnamed.LiveValue
import unnamed.Logger
import unnamed.percentSavedText
import unnamed.SubscriptionRepository
import unnamed.SystemRepository

class SubscriptionViewModel(
    private val subscriptionRepository: SubscriptionRepository,
    private val systemRepository: SystemRepository
) : BaseViewModel() {

    val navigateAwayEvent = LiveEvent()
    val monthPrice = LiveValue<String>()
    val yearPrice = LiveValue<String>()
    val savingPrice = LiveValue<Pair<String, String>>()
    val loadErrorEvent = LiveEvent()

    /**
     * Loading starts as soon as the view model is built. An exception from either product fetch
     * skips every update still pending and fires loadErrorEvent once.
     */
    init {
        launch {
            try {
                loadPrices(subscriptionRepository)
            } catch (e: Exception) {
                Logger.error(e)
                loadErrorEvent.call()
            }
        }
    }

    val supportInfo: String
        get() = systemRepository.title


    /**
     * The month product is fetched before the year product, so a year failure means no price is
     * published. init ignores the returned pair.
     */
    private suspend fun loadPrices(repository: SubscriptionRepository): Pair<ProductDetail, ProductDetail> {
        val month = repository.getMonthProduct()
        val year = repository.getYearProduct()

        monthPrice.update(month.price)
        yearPrice.update(year.price)

        // The raw year amount is passed first and the month amount second; the saving text is
        // published as a (percent, amount) pair.
        val percentText = percentSavedText(year.priceAmountMicro, month.priceAmountMicro)
        val saveMonthPrice = findSaveMonthPrice(year)

        savingPrice.update(percentText to saveMonthPrice)
        return month to year
    }

    /**
     * A failed restore is only logged and fires no event, so the screen stays open with no dialog.
     */
    fun restorePurchases() {
        launch {
            try {
                subscriptionRepository.restore()
                navigateAwayEvent.call()
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
