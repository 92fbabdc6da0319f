/*
 * Converts between strings, unsigned ints, byte buffers and unsigned byte arrays for the packets,
 * and renders bytes as hex or as readable text. The conversions use asUByteArray and asByteArray,
 * which view the same storage rather than copy it, so a result shares the array it came from.
 */
package unnamed

import java.nio.ByteBuffer

/**
 * Byte helpers of the packet format: ints are big-endian, names are ASCII.
 */
fun String.encodeToUByteArray(): UByteArray = encodeToByteArray().asUByteArray()

fun String.toUByteArray(): UByteArray = encodeToUByteArray()

/**
 * The whole backing array, whatever the position.
 */
fun ByteBuffer.toUByteArray(): UByteArray = array().asUByteArray()

fun ByteBuffer.putUByteArray(array: UByteArray): ByteBuffer = put(array.asByteArray())

/**
 * Keeps only the low 8 bits of the code: 'A' gives 65, and a code of 321 also gives 65.
 */
fun Char.toUByte(): UByte = code.toUByte()

/**
 * Example: 258u gives the bytes 00 00 01 02.
 */
fun UInt.uintToByteArray(): UByteArray = ByteBuffer.allocate(4).putInt(toInt()).toUByteArray()

/**
 * Reads the first four bytes; fewer than four throw BufferUnderflowException, and any beyond four
 * are ignored.
 */
fun UByteArray.uByteArrayToUInt(): UInt = ByteBuffer.wrap(asByteArray()).int.toUInt()

/**
 * Hex digits, two per byte.
 */
fun UByteArray.uByteArrayToString(): String = asByteArray().toHexString()

/**
 * Printable ASCII as is, any other byte as a dot.
 */
fun UByteArray.toDisplayString(): String =
    joinToString("") { byte -> byte.toInt().toChar().takeIf { it in ' '..'~' }?.toString() ?: "." }
