/*
 * Wraps a read-only list of translators whose element type is not checked.
 */
package translation

internal class TranslatorList(
	val translators: List<*>,
)
