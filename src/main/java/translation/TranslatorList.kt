package translation

internal class TranslatorList(translators: List<*>) {

	/**
	 * Stored as passed, with no copy made here; element types are unchecked.
	 */
	val translators = translators
}
