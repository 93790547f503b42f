/*
 * Converts pickup locations to and from a JSON array whose objects hold name and instructions
 * strings.
 */
package br.com.calvonex

internal data class PickupLocation(
    val name: String,
    val instructions: String = ""
)

/** Reads the setting pickup_locations, a JSON array of {name, instructions}. */
internal fun readPickupLocations(json: String): List<PickupLocation> {
    /**
     * Blank input yields an empty list, and optString below turns missing keys into empty strings.
     */
    val array = org.json.JSONArray(json.ifBlank { "[]" })
    return List(array.length()) { i -> array.getJSONObject(i).let { PickupLocation(it.optString("name"), it.optString("instructions")) } }
}

internal fun writePickupLocations(locations: List<PickupLocation>): String =
    org.json.JSONArray(locations.map { org.json.JSONObject().put("name", it.name).put("instructions", it.instructions) }).toString()
