package com.pspdfkit.internal.annotations

import androidx.collection.SparseArrayCompat
import com.pspdfkit.internal.utilities.OrderedSet

/** Stores annotation properties, keeps track of which properties were modified. */
class AnnotationPropertyMap(
    val propertiesMap: SparseArrayCompat<Any> = SparseArrayCompat(),
    val dirtyFields: OrderedSet<Int> = OrderedSet(DIRTY_FIELDS_INITIAL_SIZE),
    var propertyChangeListener: OnPropertyChangeListener? = null,
) {
    companion object {
        /**
         * Amount of entries in `dirtyFields` that we expect on creation.
         */
        private const val DIRTY_FIELDS_INITIAL_SIZE = 50
        private const val LOG_PROPERTY_NAMES = false
    }

    // Since the equals method doesn't check dirtyFields we can just create a wrapper instead, rather than cloning the dirtyFields, this won't affect equality.
    constructor(source: AnnotationPropertyMap) : this(
        propertiesMap = source.propertiesMap.clone(),
        dirtyFields = OrderedSet(DIRTY_FIELDS_INITIAL_SIZE),
    )

    /** Whether anything was modified at all. */
    private var isModified: Boolean = false

    /** Set this to true when storing annotation data sent from core. Properties won't be marked as dirty when this is true. */
    var isUpdatingFromNative: Boolean = false

    @Synchronized
    fun containsKey(key: Int) = propertiesMap[key] != null

    @Synchronized
    fun removeKey(key: Int) {
        propertiesMap.remove(key)
        // isModified stays true here, so wasModified() can be true while isDirty() is false.
        dirtyFields -= key
    }

    @Synchronized
    fun reset(properties: AnnotationPropertyMap, markDirty: Boolean) {
        // Runs before the clear because it reads the old values out of this map. Keys that exist
        // only in the old map are never reported.
        compareMapsForPropertyChanges(this, properties)
        propertiesMap.clear()

        val newMapSize = properties.propertiesMap.size()

        // If we skip marking properties as dirty, this a lot faster, so split this into two loops
        // to make this as fast as possible.
        if (markDirty) {
            properties.propertiesMap.apply {
                for (idx in 0 until newMapSize) {
                    val newPropertyName = this.keyAt(idx)
                    val newValue = this.valueAt(idx)

                    propertiesMap.put(newPropertyName, newValue)
                    dirtyFields += newPropertyName
                    // With an empty source map nothing is marked, and isModified keeps its earlier
                    // value.
                    isModified = true
                }
            }
        } else {
            properties.propertiesMap.apply {
                for (idx in 0 until newMapSize) {
                    val newPropertyName = this.keyAt(idx)
                    val newValue = this.valueAt(idx)

                    propertiesMap.put(newPropertyName, newValue)
                }
            }

            // This also drops dirty marks made before the reset, so afterwards isDirty() and
            // wasModified() are both false.
            clearModified()
        }
    }

    private fun compareMapsForPropertyChanges(
        oldMap: AnnotationPropertyMap,
        newMap: AnnotationPropertyMap
    ) {
        if (isUpdatingFromNative) return

        propertyChangeListener?.let { listener ->
            newMap.propertiesMap.apply {
                val count = size()
                for (idx in 0 until count) {
                    val propertyKey = keyAt(idx)
                    val newValue = valueAt(idx)
                    val oldValue = oldMap.propertiesMap[propertyKey]

                    // Only report properties whose value actually changed.
                    if (oldValue != newValue) {
                        listener.onPropertyChanged(propertyKey, oldValue, newValue)
                    }
                }
            }
        }
    }

    fun put(key: Int, value: Any?, notifyListener: Boolean = true) =
        putValueOrRemoveIfNull(key, value, notifyListener)

    @Synchronized
    private fun putValueOrRemoveIfNull(key: Int, value: Any?, notifyListener: Boolean) {
        val oldValue = propertiesMap[key]

        // Setting an equal value, or null for an absent key, does nothing at all: no dirty mark
        // and no listener call.
        if (oldValue == value) return

        if (value == null) {
            propertiesMap.remove(key)
        } else {
            propertiesMap.put(key, value)
        }

        // Native updates and notifyListener = false still store the value. They leave the dirty
        // state alone and skip the listener.
        if (!isUpdatingFromNative && notifyListener) {
            dirtyFields += key
            isModified = true

            propertyChangeListener?.onPropertyChanged(key, oldValue, value)
        }
    }

    /**
     * Returns null for an absent key. A stored value of another type throws
     * IllegalArgumentException through require.
     */
    inline operator fun <reified T> get(key: Int): T? {
        val value = propertiesMap[key] ?: return null
        return checkAndReturnValue(key, value)
    }

    /**
     * The default is used only when the key is absent. A present value of the wrong type still
     * throws.
     */
    inline operator fun <reified T> get(key: Int, defaultValue: T): T {
        val value = propertiesMap[key] ?: return defaultValue
        return checkAndReturnValue(key, value)
    }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> checkAndReturnValue(key: Int, value: Any): T {
        require(value is T) { "Property with key $key is not a ${T::class.simpleName}" }
        return value as T
    }

    @Synchronized fun clearModified() {
        dirtyFields.clear()
        isModified = false
    }

    @Synchronized fun wasModified() = isModified

    /**
     * Checks if any property was marked as dirty since the last call to [clearModified].
     *
     * @return `true` if we have changes, `false` otherwise.
     */
    @Synchronized fun isDirty() = !dirtyFields.isEmpty()

    /**
     * SparseArrayCompat iterates keys in ascending order, so maps with equal contents hash the
     * same. Example: key 1 holding a value with hash 5 gives (0*37+1)*37+5 = 42.
     */
    override fun hashCode(): Int {
        var hash = 0

        propertiesMap.apply {
            val count = size()
            for (idx in 0 until count) {
                hash = hash * 37 + keyAt(idx)
                hash = hash * 37 + valueAt(idx).hashCode()
            }
        }

        return hash
    }

    override fun equals(other: Any?) = equals(other, null)

    /**
     * dirtyFields and the listener are ignored. Sizes are compared on the full maps, so excluded
     * keys still count toward them.
     */
    fun equals(other: Any?, excludedKeys: Set<Int>?): Boolean {
        if (this === other) return true

        if (other !is AnnotationPropertyMap) return false

        if (propertiesMap.size() != other.propertiesMap.size()) {
            return false
        }

        propertiesMap.apply {
            val count = size()
            for (idx in 0 until count) {
                val propertyName = keyAt(idx)
                val value = valueAt(idx)

                // If the property is in the skip list, skip it.
                if (excludedKeys?.contains(propertyName) == true) {
                    continue
                }

                // Compare references first, then compare with equals.
                if (value !== other.propertiesMap[propertyName]) {
                    // Stored values are never null, so a key missing from the other map compares
                    // against null and fails.
                    if (value != other.propertiesMap[propertyName]) {
                        return false
                    }
                }
            }
        }

        return true
    }

    override fun toString() = "AnnotationPropertyMap{${propertiesToString()}}"

    private fun propertiesToString(): String {
        val count = propertiesMap.size()

        propertiesMap.apply {
            return if (LOG_PROPERTY_NAMES) {
                val builder = StringBuilder()
                builder.append('[')
                for (index in 0 until count) {
                    val key = keyAt(index)
                    val value = valueAt(index)

                    builder.append(key)
                        .append('=')
                        .append(value)

                    if (index + 1 < count) {
                        builder.append(',')
                    }
                }
                builder.append(']')

                builder.toString()
            } else {
                // Inside apply this resolves to the SparseArrayCompat receiver's toString. It does
                // not recurse into this class.
                toString()
            }
        }
    }

    interface OnPropertyChangeListener {
        /**
         * Fired when a property changes.
         */
        fun onPropertyChanged(propertyKey: Int, oldValue: Any?, newValue: Any?)
    }
}
