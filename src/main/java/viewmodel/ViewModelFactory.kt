package viewmodel

import androidx.lifecycle.Q_2
import androidx.lifecycle.S_2
import extras.ModelExtras
import jvm.ClassMappings
import reflect.ClassRef

object ViewModelFactory : S_2.c_2 {

	/**
	 * Extras are ignored; only the Java class of modelClass decides what is created.
	 */
	override fun <T : Q_2> a(modelClass: ClassRef<T>, extras: ModelExtras) =
		ViewModelCreator.create(ClassMappings.javaClassOf(modelClass))
}
