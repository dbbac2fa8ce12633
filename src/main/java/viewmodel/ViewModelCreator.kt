package viewmodel

import androidx.lifecycle.ViewModel

internal object ViewModelCreator {
	/** A new instance through the no-argument constructor. */
	fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
}
