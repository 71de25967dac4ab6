/*
 * Checks the property map's bookkeeping through one map whose listener records each reported
 * change as a (key, old, new) triple in changes. Each test writes to the map and then compares
 * changes, the dirty state and the stored values. The listener list is therefore the record of
 * what the map reported and in what order.
 */
package com.pspdfkit.internal.annotations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AnnotationPropertyMapTest {

    /**
     * Filled only by the listener below; a test that clears it part-way, as the reset test does,
     * checks only what comes after.
     */
    private val changes = mutableListOf<Triple<Int, Any?, Any?>>()
    private val map = AnnotationPropertyMap(
        propertyChangeListener = object : AnnotationPropertyMap.OnPropertyChangeListener {
            override fun onPropertyChanged(propertyKey: Int, oldValue: Any?, newValue: Any?) {
                changes += Triple(propertyKey, oldValue, newValue)
            }
        },
    )

    @Test
    fun putMarksDirtyAndTellsTheListener() {
        map.put(2, "a")
        map.put(1, "b")
        map.put(2, "c")
        // The third put reports the old value "a". Key 2 still appears once in dirtyFields, in the
        // order it was first marked, so repeated puts add no duplicate.
        assertEquals(listOf(Triple(2, null, "a"), Triple(1, null, "b"), Triple(2, "a", "c")), changes)
        assertTrue(map.isDirty() && map.wasModified())
        assertEquals(listOf(2, 1), map.dirtyFields.toList())
        assertEquals("c", map.get<String>(2))

        // After clearModified, putting the value already held and putting null for an absent key
        // change nothing: no mark and no callback, so changes stays at 3.
        map.clearModified()
        map.put(2, "c")
        map.put(3, null)
        assertFalse(map.isDirty())
        assertEquals(3, changes.size)

        // Null for a present key removes it, marks the map dirty and reports the old value.
        map.put(2, null)
        assertFalse(map.containsKey(2))
        assertTrue(map.isDirty())
        assertEquals(Triple(2, "c", null), changes.last())
    }

    @Test
    fun nativeUpdatesAndSilentPutsStoreWithoutMarking() {
        // With isUpdatingFromNative set, or with notifyListener false, the value is stored but
        // neither marks the map nor notifies.
        map.isUpdatingFromNative = true
        map.put(1, "native")
        map.isUpdatingFromNative = false
        map.put(2, "silent", notifyListener = false)
        assertEquals("native", map.get<String>(1))
        assertEquals("silent", map.get<String>(2))
        assertFalse(map.isDirty() || map.wasModified())
        assertTrue(changes.isEmpty())
    }

    @Test
    fun resetReportsChangesAndMarksOnlyWhenAsked() {
        map.put(1, "old")
        map.put(9, "dropped")
        val source = AnnotationPropertyMap().apply { put(1, "new"); put(2, 7) }
        changes.clear()

        // Only keys 1 and 2 are reported; dropping key 9, which source lacks, is not among the
        // changes, and with markDirty false nothing is marked.
        map.reset(source, markDirty = false)
        assertEquals(listOf(Triple<Int, Any?, Any?>(1, "old", "new"), Triple<Int, Any?, Any?>(2, null, 7)), changes)
        assertFalse(map.containsKey(9))
        assertFalse(map.isDirty() || map.wasModified())

        // Keys 1 and 2 are dropped without being marked, and only key 3 from the new source
        // becomes dirty.
        map.reset(AnnotationPropertyMap().apply { put(3, 1f) }, markDirty = true)
        assertEquals(listOf(3), map.dirtyFields.toList())
        assertTrue(map.wasModified())
    }

    @Test
    fun equalityAndHash() {
        val other = AnnotationPropertyMap().apply { put(1, "x"); put(2, 5) }
        map.put(2, 5)
        map.put(1, "x")
        // Equality and hash ignore insertion order, and the copy constructor gives an equal map.
        assertEquals(other, map)
        assertEquals(other.hashCode(), map.hashCode())
        assertEquals(AnnotationPropertyMap(map), map)

        other.put(2, 6)
        assertNotEquals(other, map)
        // Passing key 2 lets the maps match although its value differs. Once key 3 exists only in
        // other, the result is false even with 3 in the set.
        assertTrue(map.equals(other, setOf(2)))
        other.put(3, "extra")
        assertFalse(map.equals(other, setOf(2, 3)))
    }

    @Test
    fun getOfAnotherTypeThrows() {
        map.put(1, "text")
        // A stored value of another type throws. An absent key gives null, or the default passed,
        // here 4.
        assertThrows(IllegalArgumentException::class.java) { map.get<Int>(1) }
        assertNull(map.get<String>(5))
        assertEquals(4, map.get(5, 4))
    }
}
