/*
 * Builds the Koin modules: the domain module joins the connection, grid and account definitions
 * with the screen-state singletons, and the data module binds the repositories.
 */
package unnamed

import org.koin.core.module.Module
import org.koin.dsl.module

fun getDomainModule(): Module = module {
    connectionDefinitions()
    gridDefinitions()
    accountDefinitions()
    single { ScreenOrientationLiveData() }
    single { SwitchFullScreenLiveData() }
    // A factory, so each injection gets a new WifiCheck, unlike the singles above.
    factory { WifiCheck() }
}

fun getDataModule(): Module = module {
    single { SharedDataRepository(get()) }
    single<DimensionProvider> { SystemRepositoryImpl(get()) }
}
