package types

internal enum class TypeVariance {
	IN,
	OUT,
	INV,
}
