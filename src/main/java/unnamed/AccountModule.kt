/*
 * Registers the account singletons in a Koin module; the get() for DeviceRepository takes the Gson
 * single, and the one for BillingManager takes the SubscriptionRepository single defined here.
 */
package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Settings, subscription and sign-in bindings: one instance of each repository serves both its names.
 */
fun Module.accountDefinitions() {
    single { DeviceRepository(androidContext(), get()) } bind DeviceRepo::class
    single { ElgatoDiscoveryRepository(androidContext()) } bind ElgatoDiscoveryRepo::class
    single { SubscriptionRepository(androidContext()) } bind SubscriptionRepo::class
    single { BillingManager(get()) }
}
