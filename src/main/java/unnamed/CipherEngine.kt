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
    ): zo0<lc1, nc1>
}
