/*
 * Supplies ViewModels to ViewModelProvider by passing the requested class, as a Java class, to
 * ViewModelCreator. The creation extras are not used.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {

	override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras) =
		ViewModelCreator.create(modelClass.java)
}
