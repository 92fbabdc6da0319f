package unnamed

import com.valtenia.android.streamdeck.autorotation.AutoRotationObserveImpl
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.ui.app.AppViewModel
import com.valtenia.android.streamdeck.ui.connect.ConnectFragment
import com.valtenia.android.streamdeck.ui.connect.ConnectViewModel
import com.valtenia.android.streamdeck.ui.grid.GridAdapter
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import com.valtenia.android.streamdeck.ui.grid.GridViewModel
import com.valtenia.android.streamdeck.ui.rate.RateDialog
import com.valtenia.android.streamdeck.ui.rate.RateViewModel
import com.valtenia.android.streamdeck.ui.settings.SettingsFragment
import com.valtenia.android.streamdeck.ui.settings.SettingsViewModel
import com.valtenia.android.streamdeck.ui.settings.device.DeviceSettingsFragment
import com.valtenia.android.streamdeck.ui.settings.device.DeviceSettingsViewModel
import com.valtenia.android.streamdeck.ui.settings.transfer_subscription.TransferSubscriptionFragment
import com.valtenia.android.streamdeck.ui.settings.transfer_subscription.TransferSubscriptionViewModel
import com.valtenia.android.streamdeck.ui.sign_in.SignInFragment
import com.valtenia.android.streamdeck.ui.sign_in.SignInViewModel
import com.valtenia.android.streamdeck.ui.splash.SplashActivity
import com.valtenia.android.streamdeck.ui.splash.SplashViewModel
import com.valtenia.android.streamdeck.ui.subscription.SubscriptionFragment
import com.valtenia.android.streamdeck.ui.subscription.SubscriptionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Declares the screens' Koin graph: one Wi-Fi event object shared under four interfaces, and one
 * scope per screen that supplies its view model and a few objects that live as long as that scope.
 * Constructor arguments come from get(), so every type they ask for must be bound somewhere in the
 * started Koin graph.
 */
val appModule = module {
    // One shared instance; the factories below hand it out under its other interfaces via the qualifier
    single<OnWifiEvent>(named("OnWifiEvent")) { OnWifiEventImpl() }
    // The qualifier is needed because the single is registered only under that name, so an
    // unqualified get<OnWifiEvent>() would not find it. As these return types show, OnWifiEvent is
    // a subtype of each of the three interfaces.
    factory<OnWifiEventReceiver> { get<OnWifiEvent>(named("OnWifiEvent")) }
    factory<OnWifiEventProvider> { get<OnWifiEvent>(named("OnWifiEvent")) }
    factory<OnWifiEventHandler> { get<OnWifiEvent>(named("OnWifiEvent")) }

    // Definitions in this block resolve only from a scope created with GridFragment's qualifier,
    // so other screens cannot get this adapter or rotation observer.
    scope(named<GridFragment>()) {
        // Created through the owner's ViewModelStore, so the same view model comes back after a
        // configuration change.
        viewModel {
            // Each get() resolves by the constructor parameter's type, so two parameters of one
            // type receive the same binding.
            GridViewModel(
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get()
            )
        }
        // One adapter per GridFragment scope, released when that scope closes.
        scoped { GridAdapter(get()) }
        // AutoRotationObserver is a type alias of AutoRotationObserve, so asking for either name
        // yields this scoped instance.
        scoped<AutoRotationObserver> { AutoRotationObserveImpl(get()) }
    }

    scope(named<ConnectFragment>()) {
        viewModel {
            // The last argument comes from the binding named QrAnalyzerRepo; the other four
            // resolve by type.
            ConnectViewModel(get(), get(), get(), get(),
                    get(named("QrAnalyzerRepo")))
        }
    }

    scope(named<SplashActivity>()) {
        viewModel { SplashViewModel() }
    }

    scope(named<AppActivity>()) {
        viewModel {
            // Resolved inside the AppActivity scope, so any argument of type WifiListener or
            // WifiCheck is the scoped instance declared below.
            AppViewModel(
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get()
            )
        }
        // These live as long as the AppActivity scope, so every resolution within it shares one
        // listener and one check.
        scoped { WifiListener() }
        scoped { WifiCheck() }
    }

    scope(named<SettingsFragment>()) {
        viewModel { SettingsViewModel(get(), get(), get(), get(), get()) }
        // Scoped, so the first resolution's parameter builds the adapter and later parameters in
        // the same scope are ignored. The caller must pass the parameter with parametersOf.
        scoped { parameters -> DeviceListAdapter(parameters.component1()) }
    }

    scope(named<SubscriptionFragment>()) {
        viewModel { SubscriptionViewModel(get(), get()) }
    }

    scope(named<SignInFragment>()) {
        viewModel { SignInViewModel(get()) }
    }

    scope(named<DeviceSettingsFragment>()) {
        // The device id comes from parametersOf at the injection site, so each screen's view model
        // is bound to the id it was opened with.
        viewModel { (deviceId: String) -> DeviceSettingsViewModel(get(), get(), get(), deviceId) }
    }

    scope(named<TransferSubscriptionFragment>()) {
        viewModel { TransferSubscriptionViewModel(get()) }
    }

    scope(named<RateDialog>()) {
        viewModel { RateViewModel(get()) }
    }
}
