/*
 * Exercises AttributeMap only through its public methods, and each test builds a fresh map, so no
 * state carries between tests. Typed putters store values and arrays, and typed getters read them
 * back. Reading a missing key, or a key stored under another type, gives the caller's default for
 * Boolean, Int and Float and gives null for objects. Later tests check what the JSON constructor
 * keeps and drops, how keys are listed, removed and cleared, and how mergeRules is validated.
 */
package com.fentetec.mobile.sdk.model

import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AttributeMapTest {

    @Test
    fun typedValuesReadBackAndWrongTypesGiveDefaults() {
        val map = AttributeMap()
        val date = Date(1000)
        map.putBoolean("b", true)
        map.putInt("i", 7)
        map.putFloat("f", 1.5f)
        map.putString("s", "text")
        map.putDate("d", date)
        assertTrue(map.getBoolean("b", false))
        assertEquals(7, map.getInt("i", 0))
        assertEquals(1.5f, map.getFloat("f", 0f))
        assertEquals("text", map.getString("s"))
        assertEquals(date, map.getDate("d"))

        // Types are never converted: 7 stored as an Int reads as the default 0f from getFloat, and
        // "text" never reads as a number.
        assertEquals(-1, map.getInt("missing", -1))
        assertEquals(-1, map.getInt("s", -1))
        assertEquals(0f, map.getFloat("i", 0f))
        assertFalse(map.getBoolean("s", false))
        assertNull(map.getString("i"))
        assertNull(map.getDate("s"))

        // A put replaces the entry under its key, whatever type that entry held before.
        map.putString("i", "now a string")
        assertEquals("now a string", map.getString("i"))

        // A null Date is still stored, so the key exists while the read gives null.
        map.putDate("d", null)
        assertTrue(map.containsKey("d"))
        assertNull(map.getDate("d"))
    }

    @Test
    fun typedArraysReadBackAndDropOtherTypes() {
        val map = AttributeMap()
        val dates = arrayListOf(Date(1), Date(2))
        map.putBooleanArray("b", arrayListOf(true, false))
        map.putIntArray("i", arrayListOf(1, 2))
        map.putFloatArray("f", arrayListOf(0.5f))
        map.putStringArray("s", arrayListOf("x", "y"))
        map.putDateArray("d", dates)
        assertEquals(listOf(true, false), map.getBooleanArray("b"))
        assertEquals(listOf(1, 2), map.getIntArray("i"))
        assertEquals(listOf(0.5f), map.getFloatArray("f"))
        assertEquals(listOf("x", "y"), map.getStringArray("s"))
        assertEquals(dates, map.getDateArray("d"))

        // An array stored with another element type reads back as an empty list, while a scalar
        // entry or a missing key gives null.
        assertEquals(emptyList<Int>(), map.getIntArray("s"))
        assertNull(map.getStringArray("missing"))
        map.putInt("one", 3)
        assertNull(map.getStringArray("one"))

        map.putStringArray("n", null)
        assertTrue(map.containsKey("n"))
        assertNull(map.getStringArray("n"))
    }

    @Test
    fun buildsFromJsonObjectAndSkipsWhatItCannotRead() {
        // Numbers are converted to the array's element type, so 2.7 in ia becomes 2 and 2 in fa
        // becomes 2f; the mixed, empty, null and object values are dropped.
        val map = AttributeMap(JSONObject("""{
            "s": "text", "i": 41, "f": 2.5, "b": true,
            "sa": ["a", "b"], "ba": [true, false], "ia": [1, 2.7], "fa": [0.5, 2],
            "mixed": [1, "x"], "empty": [], "nil": null, "obj": {"k": 1}
        }"""))
        assertEquals("text", map.getString("s"))
        assertEquals(41, map.getInt("i", 0))
        assertEquals(2.5f, map.getFloat("f", 0f))
        assertTrue(map.getBoolean("b", false))
        assertEquals(listOf("a", "b"), map.getStringArray("sa"))
        assertEquals(listOf(true, false), map.getBooleanArray("ba"))
        assertEquals(listOf(1, 2), map.getIntArray("ia"))
        assertEquals(listOf(0.5f, 2f), map.getFloatArray("fa"))
        assertEquals(setOf("s", "i", "f", "b", "sa", "ba", "ia", "fa"), map.keySet())

        assertTrue(AttributeMap(null).isEmpty())
    }

    @Test
    fun keysCanBeListedCountedRemovedAndCleared() {
        val map = AttributeMap()
        assertTrue(map.isEmpty())
        map.putInt("a", 1)
        map.putString("b", "x")
        // The index operator returns the stored value itself, here 1, not its Attribute.
        assertEquals(1, map["a"])
        assertNull(map["missing"])
        assertFalse(map.containsKey("missing"))
        assertEquals(setOf("a", "b"), map.keySet())
        assertEquals(2, map.size())

        // Removing an absent key changes nothing.
        map.remove("missing")
        assertEquals(2, map.size())
        map.remove("a")
        assertFalse(map.containsKey("a"))
        assertEquals(1, map.size())

        map.clear()
        assertTrue(map.isEmpty())
    }

    @Test
    fun mergeRulesTakesOnlyTheTwoRules() {
        val map = AttributeMap()
        assertEquals(AttributeMap.RULE_UPDATE, map.mergeRules)
        map.mergeRules = AttributeMap.RULE_REPLACE
        assertEquals(AttributeMap.RULE_REPLACE, map.mergeRules)
        // Any value other than the two rule constants throws, and the earlier rule stays set.
        assertThrows(IllegalArgumentException::class.java) { map.mergeRules = 3 }
        assertEquals(AttributeMap.RULE_REPLACE, map.mergeRules)
    }
}
