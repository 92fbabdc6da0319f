/*
 * Runs once per process as the Android application and wires up the app's shared services. It
 * starts the Koin container with the app, domain and data modules, then starts App Center
 * analytics and crash reporting, then configures RevenueCat purchases. The order matters:
 * setupPurchases reads a DimensionProvider from the global Koin context, so Koin must already be
 * running. It also supplies CameraX with the default Camera2 configuration.
 */
package com.valtenia.android.streamdeck

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import unnamed.DimensionProvider
import unnamed.appModule
import unnamed.getDataModule
import unnamed.getDomainModule

class App : Application(), CameraXConfig.Provider {

    companion object {
        /**
         * Runs when the App class is initialised, so the native library is loaded before onCreate
         * and before any code in the process makes a native call.
         */
        init {
            System.loadLibrary("lzfse")
        }
    }

    override fun onCreate() {

        // Koin is started before super.onCreate and before setupPurchases, because setupPurchases
        // resolves DimensionProvider from the global Koin context, and that lookup fails if Koin
        // has not been started.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    appModule,
                    getDomainModule(),
                    getDataModule()
                )
            )
        }

        super.onCreate()
        AppCenter.start(
            this,
            "<APP_CENTER_SECRET>",
            Analytics::class.java,
            Crashes::class.java
        )
        setupPurchases()
    }

    private fun setupPurchases() {
        val apiKey = "<REVENUECAT_API_KEY>"
        // The title of the Koin-provided DimensionProvider becomes the RevenueCat app user ID.
        val deviceIdentifier =
            (KoinContextHandler.get().get(DimensionProvider::class, null, null) as DimensionProvider).title
        val configuration = PurchasesConfiguration.Builder(this, apiKey).apply {
            appUserID(deviceIdentifier)
        }.build()
        Purchases.configure(configuration)
    }

    /**
     * CameraX asks the Application for its configuration through CameraXConfig.Provider.
     */
    override fun getCameraXConfig(): CameraXConfig =
        Camera2Config.defaultConfig()

}
