package reflection

enum class ReleaseStage {
	STABLE,
}
