/*
 * Holds one shared PlatformImplementations whose defaultRandom builds a new provider on every
 * call, chosen by probing the class path.
 */
package platform

import random.CurrentThreadRandomProvider
import random.RandomBits
import random.ThreadLocalRandomProvider

internal object PlatformSupport {
	val implementations = PlatformImplementations()

	class PlatformImplementations {
		/**
		 * [CurrentThreadRandomProvider] where java.util.concurrent.ThreadLocalRandom exists, else one
		 * java.util.Random per thread.
		 */
		fun defaultRandom(): RandomBits = try {
			// Only whether the class loads matters; the loaded class itself is discarded.
			Class.forName("java.util.concurrent.ThreadLocalRandom")
			CurrentThreadRandomProvider()
		} catch (e: ClassNotFoundException) {
			ThreadLocalRandomProvider()
		}
	}
}
