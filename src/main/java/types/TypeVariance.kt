package types

import typesystem.VarianceKind

/**
 * Converts this variance into the matching [TypeVariance].
 */
internal fun VarianceKind.toVariance() = when (this) {
	// No else branch, so a new VarianceKind constant fails compilation here.
	VarianceKind.IN_VARIANCE -> TypeVariance.IN
	VarianceKind.OUT_VARIANCE -> TypeVariance.OUT
	VarianceKind.INVARIANT -> TypeVariance.INV
}

internal enum class TypeVariance {
	IN,
	OUT,
	INV,
}
