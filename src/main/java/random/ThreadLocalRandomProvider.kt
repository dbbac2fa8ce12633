/*
 * Returns a Random that RandomThreadLocal keeps per thread, looked up on each access.
 */
package random

import java.util.Random

internal class ThreadLocalRandomProvider : RandomProvider() {
	private val threadLocal = RandomThreadLocal()
	override val random: Random
		get() = threadLocal.get()
}
