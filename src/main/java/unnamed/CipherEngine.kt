package unnamed

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

internal interface CipherEngine {

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
    )
    /**
     * May throw any of the listed crypto exceptions for a bad key, bad parameters, bad padding or
     * a bad block size.
     */
    fun process(
        payload: ByteArray,
        key: ByteArray,
    ): Pair<lc1, nc1>
}

/**
 * The two parts of what [CipherEngine.process] gives back, under their shrunk names: the code reads
 * none of their members, so nothing tells which library types they are.
 */
internal class lc1

internal class nc1
