package com.fentetec.mobile.sdk.model

import androidx.annotation.Keep
import com.fentetec.mobile.sdk.internal.attribute.Attribute
import com.fentetec.mobile.sdk.internal.attribute.ArrayAttribute
import com.fentetec.mobile.sdk.internal.attribute.DateAttribute
import com.fentetec.mobile.sdk.internal.attribute.ValueAttribute
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The AttributeMap is a class which holds typed custom attributes by key.
 */
class AttributeMap {

    /**
     * Kept so shrinkers do not strip or rename the rule constants.
     */
    @Keep
    companion object {
        /**
         * Only these two values pass the mergeRules setter.
         */
        const val RULE_UPDATE = 1
        const val RULE_REPLACE = 2
    }

    /**
     * Keyed by attribute name. Each put replaces any entry under that key regardless of its
     * previous type. A getter asked for the wrong type returns its default or null, and the array
     * getters drop elements that are not of the requested type.
     */
    internal val attributes = HashMap<String, Attribute<*>>()
    var mergeRules = RULE_UPDATE
        set(value) {
            // Any other value throws IllegalArgumentException and keeps the previous rule.
            require(value == RULE_REPLACE || value == RULE_UPDATE) {
                "Merge Rule must be RULE_UPDATE or RULE_REPLACE"
            }
            field = value
        }

    /**
     * Creates an AttributeMap
     */
    constructor()

    /**
     * Creates an AttributeMap from the values held by a JSONObject
     *
     * @param jsonAttributes attributes as JSONObject
     */
    constructor(jsonAttributes: JSONObject?) {
        // A null object leaves the map empty.
        jsonAttributes ?: return
        jsonAttributes.keys().forEach {
            try {
                // Values of any other kind, such as JSONObject.NULL or a nested object, are
                // silently ignored. Longs are narrowed with toInt, so 4294967297 is stored as 1.
                // Doubles lose precision as Float.
                when (val value = jsonAttributes.get(it)) {
                    is String -> putString(it, value)
                    is Int, is Long -> putInt(it, (value as Number).toInt())
                    is Float, is Double -> putFloat(it, (value as Number).toFloat())
                    is Boolean -> putBoolean(it, value)
                    is JSONArray -> {
                        // Empty arrays are skipped because there is no first element to infer a
                        // type from, and array[0] would throw.
                        if (value.length() > 0) {
                            putJsonArray(it, value)
                        }
                    }
                }
            } catch(_: JSONException) {
                // Swallow exceptions and continue to parse other attributes
            }
        }
    }
    /**
     * Arrays are checked against the type of the first array value. If there is a mixture of types in the array it may
     * result in inconsistent data/default values.
     */
    private fun putJsonArray(key: String, array: JSONArray) {
        // The first element alone picks the element type. Later elements are read with that type's
        // getter, so a mixed array is coerced: in an int-first array, [1, 2.7] becomes [1, 2]. A
        // value that cannot be converted throws JSONException, which the constructor catches,
        // dropping the whole key. A first element of another kind, such as a nested array, object
        // or null, stores nothing.
        when (array[0]) {
            is String -> {
                val stringArray = ArrayList<String>()
                for (idx in 0 until array.length()) {
                    stringArray.add(array.getString(idx))
                }
                putStringArray(key, stringArray)
            }
            is Int, is Long -> {
                val intArray = ArrayList<Int>()
                for (idx in 0 until array.length()) {
                    intArray.add(array.getInt(idx))
                }
                putIntArray(key, intArray)
            }
            is Float, is Double -> {
                val floatArray = ArrayList<Float>()
                for (idx in 0 until array.length()) {
                    // getDouble is used for every element, so integers in a float-first array
                    // become floats.
                    floatArray.add(array.getDouble(idx).toFloat())
                }
                putFloatArray(key, floatArray)
            }
            is Boolean -> {
                val booleanArray = ArrayList<Boolean>()
                for (idx in 0 until array.length()) {
                    booleanArray.add(array.getBoolean(idx))
                }
                putBooleanArray(key, booleanArray)
            }
        }
    }

    /**
     * Remove all entries from AttributeMap
     */
    fun clear() =
        attributes.clear()

    /**
     * Return whether a key exists in the AttributeMap
     */
    fun containsKey(key: String?): Boolean =
        attributes.containsKey(key)

    /**
     * Returns the raw Object for attribute (can be used to return custom type)
     * If no attribute is held by key, null is returned
     */
    operator fun get(key: String): Any? =
        attributes[key]?.value

    /**
     * Returns the Boolean attribute for key
     * If no attribute exists for key, the default value is returned
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        (attributes[key]?.value as? Boolean) ?: defaultValue

    /**
     * Returns the ArrayList of Boolean attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getBooleanArray(key: String): ArrayList<Boolean>? =
        (attributes[key]?.value as? ArrayList<*>)
            ?.filterIsInstanceTo(ArrayList<Boolean>())

    /**
     * Returns the Date attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getDate(key: String): Date? =
        attributes[key]?.value as? Date

    /**
     * Returns the ArrayList of Date attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getDateArray(key: String): ArrayList<Date>? =
        (attributes[key]?.value as? ArrayList<*>)
            ?.filterIsInstanceTo(ArrayList<Date>())

    /**
     * Returns the Float attribute for key
     * If no attribute exists for key, the default value is returned
     */
    fun getFloat(key: String, defaultValue: Float): Float =
        (attributes[key]?.value as? Float) ?: defaultValue

    /**
     * Returns the ArrayList of Float attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getFloatArray(key: String): ArrayList<Float>? =
        (attributes[key]?.value as? ArrayList<*>)
            ?.filterIsInstanceTo(ArrayList<Float>())

    /**
     * Returns the Int attribute for key
     * If no attribute exists for key, the default value is returned
     */
    fun getInt(key: String, defaultValue: Int): Int =
        (attributes[key]?.value as? Int) ?: defaultValue

    /**
     * Returns the ArrayList of Int attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getIntArray(key: String): ArrayList<Int>? =
        (attributes[key]?.value as? ArrayList<*>)
            ?.filterIsInstanceTo(ArrayList<Int>())

    /**
     * Returns the String attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getString(key: String): String? =
        attributes[key]?.value as? String

    /**
     * Returns the ArrayList of String attribute for key
     * If no attribute exists for key, null is returned
     */
    fun getStringArray(key: String): ArrayList<String>? =
        (attributes[key]?.value as? ArrayList<*>)
            ?.filterIsInstanceTo(ArrayList<String>())

    /**
     * Return whether the AttributeMap is empty
     */
    fun isEmpty(): Boolean =
        attributes.isEmpty()

    /**
     * Return set of keys for attributes held by AttributeMap
     */
    fun keySet(): Set<String> =
        attributes.keys

    /**
     * Add a Boolean attribute to the AttributeMap
     */
    fun putBoolean(key: String, value: Boolean) {
        // The string passed with each value names its type, alongside the value itself.
        attributes[key] = ValueAttribute("boolean", value)
    }

    /**
     * Add an array of Boolean values to the AttributeMap
     */
    fun putBooleanArray(key: String, array: ArrayList<Boolean>?) {
        attributes[key] = ArrayAttribute("boolean", array)
    }

    /**
     * Add a Date attribute to the AttributeMap
     */
    fun putDate(key: String, value: Date?) {
        // A null date is stored as an entry, so containsKey is true while getDate returns null.
        // The array puts behave the same for a null list.
        attributes[key] = DateAttribute(value)
    }

    /**
     * Add an array of Date values to the AttributeMap
     */
    fun putDateArray(key: String, array: ArrayList<Date>?) {
        attributes[key] = ArrayAttribute("date", array)
    }

    /**
     * Add a Float attribute to the AttributeMap
     */
    fun putFloat(key: String, value: Float ) {
        attributes[key] = ValueAttribute("float", value)
    }

    /**
     * Add an array of Float values to the AttributeMap
     */
    fun putFloatArray(key: String, array: ArrayList<Float>?) {
        attributes[key] = ArrayAttribute("float", array)
    }

    /**
     * Add an Int attribute to the AttributeMap
     */
    fun putInt(key: String, value: Int ) {
        attributes[key] = ValueAttribute("integer", value)
    }

    /**
     * Add an array of Int values to the AttributeMap
     */
    fun putIntArray(key: String, array: ArrayList<Int>?) {
        attributes[key] = ArrayAttribute("integer", array)
    }

    /**
     * Add a String attribute to the AttributeMap
     */
    fun putString(key: String, value: String) {
        attributes[key] = ValueAttribute("string", value)
    }

    /**
     * Add an array of String values to the AttributeMap
     */
    fun putStringArray(key: String, array: ArrayList<String>?) {
        attributes[key] = ArrayAttribute("string", array)
    }

    /**
     * Remove attribute held by key
     */
    fun remove(key: String) {
        // Removing an absent key has no effect.
        attributes.remove(key)
    }

    /**
     * Number of attributes held by the AttributeMap
     */
    fun size(): Int =
        attributes.size
}
