/*
 * Expects a JSON object as the first argument; with no argument, args[0] throws before anything
 * prints.
 */
import com.fentetec.mobile.sdk.model.AttributeMap
import org.json.JSONObject

/**
 * Builds an AttributeMap from the JSON object given as the argument and prints each key with its
 * value, sorted by key.
 */
fun main(args: Array<String>) {
    val map = AttributeMap(JSONObject(args[0]))
    map.keySet().sorted().forEach { println("$it = ${map[it]}") }
}
