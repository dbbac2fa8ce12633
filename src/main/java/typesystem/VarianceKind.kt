/*
 * The three variance kinds, which toVariance maps one-to-one onto TypeVariance.
 */
package typesystem

internal enum class VarianceKind {
	IN_VARIANCE,
	OUT_VARIANCE,
	INVARIANT,
}
