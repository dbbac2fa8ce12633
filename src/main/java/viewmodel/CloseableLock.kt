package viewmodel

/** The monitor that guards a [CloseableMap]'s contents. */
internal class CloseableLock
