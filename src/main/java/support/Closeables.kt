/*
 * Closes one AutoCloseable directly, so any exception from close reaches the caller.
 */
package support

internal object Closeables {
	fun close(closeable: AutoCloseable) = closeable.close()
}
