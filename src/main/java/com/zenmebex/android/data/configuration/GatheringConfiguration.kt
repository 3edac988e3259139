package com.zenmebex.android.data.configuration

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenmebex.android.data.IMapping
import com.zenmebex.android.data.ResourceDependency
import com.zenmebex.android.widget.PhonePanel
import java.net.URI

/**
 * Features and server resources of a gathering. A resource has a path below the server base URL
 * and, when its JSON is stored locally, the mapping class that stores it. Home panels are in order.
 */
class GatheringConfiguration(private val gathering: Gathering, json: JsonObject, private val baseUri: () -> URI) {
    /**
     * Only the "messages" feature gets its own subclass, and every other type is a plain Feature.
     */
    val features: Map<String, Feature> = json.getAsJsonObject("features").entrySet().associate { (type, feature) ->
        type to if (type == "messages") MessagesFeature(type, feature.asJsonObject) else Feature(type, feature.asJsonObject)
    }

    val panels: List<PhonePanel> = json.getAsJsonArray("panels").map { Gson().fromJson(it, PhonePanel::class.java) }

    /**
     * Keyed by name, so a later resource with the same name replaces an earlier one.
     */
    private val resources: Map<String, JsonObject> =
        json.getAsJsonArray("resources").associate { it.asJsonObject.get("name").asString to it.asJsonObject }

    fun getResourceUri(name: String): URI? = resources[name]?.let { baseUri().resolve(it.get("path").asString) }

    fun getResourceUri(name: String, id: Long): URI = URI.create("${getResourceUri(name)}/$id")

    fun getResourceDependency(name: String): ResourceDependency? = resources[name]?.get("mapping")?.let {
        // The mapping class needs an accessible no-argument constructor, and an unknown class name
        // throws.
        ResourceDependency(gathering, Class.forName(it.asString).getDeclaredConstructor().newInstance() as IMapping)
    }
}
