/*
 * Registers the connection singletons in Koin. The CTRL and DATA repositories share one interface,
 * so each can be found only by its qualifier, and each consumer below must name the right one: the
 * receiver reads images from the animation repository, and the sender writes to the control
 * repository.
 */
package unnamed

import com.google.gson.Gson
import com.valtenia.android.streamdeck.communication.ImageDecompressorImpl
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * The connection's bindings. The two packet repositories are qualified by the name of their tag:
 * "control" for CTRL, "animation" for DATA.
 */
fun Module.connectionDefinitions() {
    single<PacketCommunicationRepo>(named(SocketLogFlag.control.name)) {
        PacketCommunicationRepoImpl(SocketLogFlag.control)
    }
    single<PacketCommunicationRepo>(named(SocketLogFlag.animation.name)) {
        PacketCommunicationRepoImpl(SocketLogFlag.animation)
    }
    single<ConnectionManager> {
        DeviceConnectionManager(
            get(named(SocketLogFlag.control.name)),
            get(named(SocketLogFlag.animation.name)),
            get(),
            get(),
            get(),
            get()
        )
    }
    // A Disconnect stored in an earlier run keeps auto-connect off.
    single { CommunicationContext().apply { setAutoConnect(get<DeviceRepository>().isConnectionEnabled()) } }
    // Creating this single starts its packet subscription, which happens the first time something
    // asks for it.
    single { ButtonDataReceiver(get(named(SocketLogFlag.animation.name)), get(), get()) }
    single { CommandSender(get(named(SocketLogFlag.control.name)), get(), get()) }
    single<ImageDecompressor> { ImageDecompressorImpl() }
    single { Gson() }
}
