/*
 * Returns the calling thread's ThreadLocalRandom, so each thread uses its own generator.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class CurrentThreadRandomProvider : RandomProvider() {
	override val random: Random
		get() = ThreadLocalRandom.current()
}
