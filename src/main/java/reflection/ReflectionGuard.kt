/*
 * Gates class loading by name. isReflectionAllowed returns false, so loadClassIfAllowed returns
 * null without loading anything.
 */
package reflection

internal object ReflectionGuard {
	@JvmStatic
	@Throws(ClassNotFoundException::class)
	fun loadClassIfAllowed(className: String): Class<*>? {
		if (!isReflectionAllowed()) return null

		return Class.forName(className)
	}

	@JvmStatic
	fun isReflectionAllowed(): Boolean = false
}
