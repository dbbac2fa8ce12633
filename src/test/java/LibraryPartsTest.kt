/*
 * Checks small library helpers under Robolectric: the random bit providers, CloseableMap's
 * close-once and close-after-clear rules, the ViewModel factory, the variance mapping and the
 * screen view helpers. Counted makes close behaviour visible by counting calls and optionally
 * throwing a given failure.
 */
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.swmansion.rnscreens.ScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import platform.PlatformSupport
import random.CurrentThreadRandomProvider
import random.RandomBits
import random.RandomProvider
import random.ThreadLocalRandomProvider
import screen.asScreenFragment
import screen.detachView
import screen.findFragment
import types.TypeVariance
import types.toVariance
import typesystem.VarianceKind
import viewmodel.CloseableMap
import viewmodel.ViewModelFactory

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
  /**
   * close increments the counter before throwing, so a failing close still counts as one call.
   */
  private class Counted(private val failure: Exception? = null) : AutoCloseable {
    var closes = 0

    override fun close() {
      closes++
      failure?.let { throw it }
    }
  }

  class SomeViewModel : ViewModel()

  class HostedFragment : ScreenFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(requireContext())
  }

  @Test
  fun randomBitsDrawNBitsFromThePlatformDefault() {
    // ThreadLocalRandom is present on the test JVM, so PlatformSupport's class probe selects this
    // provider.
    assertTrue(PlatformSupport.implementations.defaultRandom() is CurrentThreadRandomProvider)
    val drawn = List(200) { RandomBits.nextBits(16) }
    // 16 bits means values 0..65535, so shifting right by 16 must leave zero.
    assertTrue(drawn.all { it ushr 16 == 0 })
    // More than 100 distinct values out of 200 rules out a constant or stuck source.
    assertTrue(drawn.toSet().size > 100)
  }

  @Test
  fun bothProvidersStayWithinNBits() {
    for (provider in listOf<RandomProvider>(CurrentThreadRandomProvider(), ThreadLocalRandomProvider())) {
      // For n bits each value lies in 0 until 2^n, e.g. n = 3 gives 0..7, so ushr n leaves zero; n
      // stops at 31 because in Kotlin ushr 32 shifts by nothing.
      for (n in 1..31) assertTrue(List(50) { provider.nextBits(n) }.all { it ushr n == 0 })
    }
  }

  @Test
  fun closeableMapKeepsAndClosesEachOnce() {
    val map = CloseableMap()
    val first = Counted()
    val second = Counted()
    val unkeyed = Counted()
    map.addCloseable("key", first)
    // Adding a second value under the same key closes the one it replaces at once, which is why
    // first shows one close.
    map.addCloseable("key", second)
    map.addCloseable(unkeyed)
    assertEquals(1, first.closes)
    assertSame(second, map.getCloseable("key"))

    map.clear()
    // A second clear must not close anything again.
    map.clear()
    assertEquals(listOf(1, 1, 1), listOf(first, second, unkeyed).map { it.closes })
  }

  @Test
  fun closeableMapClosesAtOnceAfterClearAndRethrowsFailures() {
    // Once cleared, the map closes anything added straight away instead of keeping it.
    val map = CloseableMap().apply { clear() }
    val keyed = Counted()
    val unkeyed = Counted()
    map.addCloseable("key", keyed)
    map.addCloseable(unkeyed)
    assertEquals(listOf(1, 1), listOf(keyed, unkeyed).map { it.closes })

    // A failing close surfaces as a RuntimeException that carries the original exception as its
    // cause.
    val failure = assertThrows(RuntimeException::class.java) { map.addCloseable(Counted(Exception("broken"))) }
    assertEquals("broken", failure.cause?.message)
  }

  @Test
  fun viewModelFactoryMakesANewInstance() {
    // Each provider has its own store, so differing identities show the factory built two
    // instances.
    val first = ViewModelProvider(ViewModelStore(), ViewModelFactory)[SomeViewModel::class]
    val second = ViewModelProvider(ViewModelStore(), ViewModelFactory)[SomeViewModel::class]
    assertNotSame(first, second)
  }

  @Test
  fun varianceKindsMapToVariances() {
    assertEquals(
      listOf(TypeVariance.IN, TypeVariance.OUT, TypeVariance.INV),
      listOf(VarianceKind.IN_VARIANCE, VarianceKind.OUT_VARIANCE, VarianceKind.INVARIANT).map { it.toVariance() })
  }

  @Test
  fun screenViewsFindTheirFragmentAndDetach() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val fragment = HostedFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    val view = fragment.requireView()
    // findFragment returns the fragment hosting the view, and null for a view no fragment hosts.
    assertSame(fragment, view.findFragment())
    assertNull(View(activity).findFragment())
    assertSame(fragment, (fragment as Fragment).asScreenFragment())
    // asScreenFragment is a cast, so a plain Fragment throws ClassCastException.
    assertThrows(ClassCastException::class.java) { Fragment().asScreenFragment() }

    view.visibility = View.INVISIBLE
    view.translationY = 40f
    // detachView removes the view from its parent and resets visibility and translation, undoing
    // the two changes just made.
    view.detachView()
    assertNull(view.parent)
    assertEquals(View.VISIBLE, view.visibility)
    assertEquals(0f, view.translationY)
  }
}
