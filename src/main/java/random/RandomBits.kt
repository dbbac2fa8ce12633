/*
 * A source of random bits whose companion is itself a RandomBits; the companion sends every
 * nextBits call to one default instance chosen by the platform.
 */
package random

import platform.PlatformSupport
import java.io.Serializable

internal abstract class RandomBits {

	companion object : RandomBits(), Serializable {
		private val defaultInstance: RandomBits = PlatformSupport.implementations.defaultRandom()

		override fun nextBits(
			bitCount: Int,
		) = defaultInstance.nextBits(bitCount)
	}

	abstract fun nextBits(bitCount: Int): Int
}
