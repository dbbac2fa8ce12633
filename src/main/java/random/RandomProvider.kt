package random

import java.util.Random

/**
 * Draws bits from [random]: the upper [bitCount] bits of one int.
 */
internal abstract class RandomProvider : RandomBits() {
	abstract val random: Random

	override fun nextBits(bitCount: Int) =
		if (bitCount == 0) 0 else random.nextInt() ushr (Int.SIZE_BITS - bitCount)
}
