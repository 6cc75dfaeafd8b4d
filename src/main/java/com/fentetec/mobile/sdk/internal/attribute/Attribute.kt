package com.fentetec.mobile.sdk.internal.attribute

import java.util.Date

/**
 * An attribute held by the AttributeMap: the name of its type alongside its value.
 */
abstract class Attribute<T>(val type: String, val value: T)

/**
 * A single Boolean, Float, Int or String value
 */
class ValueAttribute<T>(type: String, value: T) : Attribute<T>(type, value)

/**
 * An array of values of one type, held as the list itself
 */
class ArrayAttribute<T>(type: String, array: ArrayList<T>?) : Attribute<ArrayList<T>?>(type, array)

/**
 * A Date value, which may be null
 */
class DateAttribute(value: Date?) : Attribute<Date?>("date", value)
