/*
 * Converts org.json trees into plain Kotlin collections. toList and toMap call each other
 * recursively, turning every nested JSONArray into a MutableList and every JSONObject into a
 * MutableMap, while all other values pass through unchanged.
 */
package utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Elements keep their array order. JSONObject.NULL is neither an array nor an object, so it is
 * copied as is.
 */
fun toList(
    json: JSONArray
): MutableList<Any> =
    ArrayList<Any>()
        .apply { json.asSequence().forEach { add(if (it !is JSONArray) it.let { it -> if (it !is JSONObject) it else toMap(it) } else toList(it)) } }

fun toMap(
    json: JSONObject
): MutableMap<String, Any> =
    mutableMapOf<String, Any>()
        .apply {
            // Entries are added in the order keys() yields them.
            json.asPairSequence().forEach {
                set(
                    it.first,
                    if (it.second !is JSONObject) it.second
                        .let { second -> if (second !is JSONArray) second else toList(second) }
                    else toMap(it.second as JSONObject)
                ) }
        }

/** The array's values in order. */
fun JSONArray.asSequence(): Sequence<Any> = (0 until length()).asSequence().map { get(it) }

/** The object's keys with their values. */
fun JSONObject.asPairSequence(): Sequence<Pair<String, Any>> = keys().asSequence().map { it to get(it) }
