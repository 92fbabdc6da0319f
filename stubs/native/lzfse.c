/* Stand-in for the native "lzfse" library: decodes LZFSE streams made of uncompressed blocks only. */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static void throw_illegal_argument(JNIEnv *env, const char *message) {
    jclass exception = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (exception != NULL) {
        (*env)->ThrowNew(env, exception, message);
    }
}

static uint32_t read_le32(const unsigned char *bytes) {
    return (uint32_t) bytes[0] | (uint32_t) bytes[1] << 8 | (uint32_t) bytes[2] << 16 | (uint32_t) bytes[3] << 24;
}

/*
 * ImageDecompressorImpl.decode(inBuffer, outBuffer): the archive runs from the start of inBuffer to its position
 * (it is put, not flipped); its blocks are "bvx-", a 4-byte little-endian byte count and those bytes, up to the end
 * mark "bvx$". The bytes are copied to the start of outBuffer. Any other block, a cut archive or too small an output
 * throws IllegalArgumentException.
 */
JNIEXPORT void JNICALL
Java_com_valtenia_android_streamdeck_communication_ImageDecompressorImpl_decode(JNIEnv *env, jobject self,
                                                                                jobject in_buffer, jobject out_buffer) {
    const unsigned char *in = (*env)->GetDirectBufferAddress(env, in_buffer);
    unsigned char *out = (*env)->GetDirectBufferAddress(env, out_buffer);
    if (in == NULL || out == NULL) {
        throw_illegal_argument(env, "LZFSE needs direct buffers");
        return;
    }
    jclass buffer_class = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID position = (*env)->GetMethodID(env, buffer_class, "position", "()I");
    size_t in_size = (size_t) (*env)->CallIntMethod(env, in_buffer, position);
    size_t out_size = (size_t) (*env)->GetDirectBufferCapacity(env, out_buffer);
    size_t in_pos = 0;
    size_t out_pos = 0;
    for (;;) {
        if (in_size - in_pos < 4) {
            throw_illegal_argument(env, "LZFSE archive without end mark");
            return;
        }
        if (memcmp(in + in_pos, "bvx$", 4) == 0) {
            return;
        }
        if (memcmp(in + in_pos, "bvx-", 4) != 0) {
            throw_illegal_argument(env, "LZFSE block not supported");
            return;
        }
        if (in_size - in_pos < 8) {
            throw_illegal_argument(env, "LZFSE block header cut");
            return;
        }
        size_t count = read_le32(in + in_pos + 4);
        in_pos += 8;
        if (count > in_size - in_pos) {
            throw_illegal_argument(env, "LZFSE block cut");
            return;
        }
        if (count > out_size - out_pos) {
            throw_illegal_argument(env, "LZFSE output too small");
            return;
        }
        memcpy(out + out_pos, in + in_pos, count);
        in_pos += count;
        out_pos += count;
    }
}
