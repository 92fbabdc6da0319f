package com.valtenia.android.streamdeck

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import unnamed.DimensionProvider
import unnamed.Telemetry
import unnamed.getAppModule
import unnamed.getDataModule
import unnamed.getDomainModule
import unnamed.getInjector
import unnamed.registerContext
import unnamed.startInjection

class App : Application(), CameraXConfig.Provider {

    companion object {
        init {
            // Runs once when App is first loaded, so the native decode used by
            // ImageDecompressorImpl is bound before any image is decoded.
            System.loadLibrary("lzfse")
        }
    }

    override fun onCreate() {

        // setupPurchases reads DimensionProvider from the injector's root scope, so injection must
        // start before it runs.
        startInjection {
            registerContext(this@App)
            modules(
                listOf(
                    getAppModule(),
                    getDomainModule(),
                    getDataModule()
                )
            )
        }

        super.onCreate()
        Telemetry.start(
            this,
            "<APP_CENTER_SECRET>",
            Analytics::class.java,
            Crashes::class.java
        )
        setupPurchases()
    }

    private fun setupPurchases() {
        val apiKey = "<REVENUECAT_API_KEY>"
        val deviceIdentifier =
            (getInjector().rootScope.get(DimensionProvider::class, null, null) as DimensionProvider).title
        // The DimensionProvider title is used as the RevenueCat app user ID.
        val configuration = PurchasesConfiguration.Builder(this, apiKey).apply {
            appUserID(deviceIdentifier)
        }.build()
        Purchases.configure(configuration)
    }

    override fun getCameraXConfig(): CameraXConfig =
        Camera2Config.defaultConfig()

}
