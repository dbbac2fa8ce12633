package viewmodel

import support.Closeables

/**
 * Thread-safe container for [AutoCloseable]s, kept by key or without one.
 * [clear] closes all of them; closeables added after that are closed at once.
 *
 * @see addCloseable
 * @see clear
 * @see getCloseable
 */
internal class CloseableMap {

	/** Closes [closeable] if present, rethrowing a failure as [RuntimeException]. */
	private fun closeQuietly(closeable: AutoCloseable?) {
		closeable?.let {
			try {
				Closeables.close(it)
			} catch (e: Exception) {
				throw RuntimeException(e)
			}
		}
	}

	@Volatile
	private var closed = false
	private val lock = CloseableLock()
	private val keyedCloseables = mutableMapOf<String, AutoCloseable>()
	private val closeables = mutableSetOf<AutoCloseable>()

	fun addCloseable(key: String, closeable: AutoCloseable) {
		// After clear, nothing is stored: the new closeable is closed at once.
		if (closed) {
			closeQuietly(closeable)
			return
		}
		// A value replaced under the same key is closed after the lock is released.
		val previous = synchronized(lock) {
			keyedCloseables.put(key, closeable)
		}
		closeQuietly(previous)
	}

	fun addCloseable(closeable: AutoCloseable) {
		if (closed) {
			closeQuietly(closeable)
			return
		}
		synchronized(lock) {
			closeables.add(closeable)
		}
	}

	fun clear() {
		// Only the first call closes anything; repeated calls return at once.
		if (closed) return
		closed = true
		synchronized(lock) {
			for (closeable in keyedCloseables.values) {
				closeQuietly(closeable)
			}
			for (closeable in closeables) {
				closeQuietly(closeable)
			}
			closeables.clear()
		}
	}

	fun getCloseable(key: String): AutoCloseable? =
		synchronized(lock) { keyedCloseables[key] }
}
