/*
 * Converts OperatorNetwork to and from JSON with Moshi. fromJson matches each key against options,
 * reads it with the int, string or nullable-string adapter, and records in a bit mask which
 * optional fields appeared. When all four appeared it calls the primary constructor. Otherwise it
 * calls the Kotlin default-argument constructor, found by reflection once and cached in
 * constructorRef, so missing fields take their declared defaults. toJson writes the six properties
 * back in the same order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OperatorNetwork>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering it
     * breaks the when branches.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "networkId",
        "name",
        "hexColor",
        "twitterHandle",
        "logoUrlSmall",
        "logoUrlLarge"
    )

    val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet<Annotation>(),
        "networkId"
    )

    val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(),
        "name"
    )

    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(),
        "hexColor"
    )

    /**
     * Volatile so a constructor found on one thread is seen by others. Two threads racing may both
     * look it up, and each gets the same constructor.
     */
    @Volatile
    var constructorRef: Constructor<OperatorNetwork>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OperatorNetwork)"

    override fun fromJson(reader: JsonReader): OperatorNetwork {
        var networkId: Int? = null
        var name: String? = null
        var hexColor: String? = null
        var twitterHandle: String? = null
        var logoUrlSmall: String? = null
        var logoUrlLarge: String? = null
        // All bits start set. Bits worth 4, 8, 16 and 32 are cleared as hexColor, twitterHandle,
        // logoUrlSmall and logoUrlLarge are read, and a bit still set tells the default
        // constructor to use that field's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    networkId = intAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here, while an absent field
                    // fails later as missing.
                    if (networkId == null) {
                        throw Util.unexpectedNull(
                            "networkId",
                            "networkId",
                            reader
                        )
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    hexColor = nullableStringAdapter.fromJson(reader)
                    // Clearing the bit even when the value is JSON null makes that null override
                    // the empty-string default.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    twitterHandle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    logoUrlSmall = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    logoUrlLarge = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // every optional property was read, so no defaults are needed
        return if (mask0 == -61) {
            OperatorNetwork(
                networkId = networkId ?: throw Util.missingProperty(
                    "networkId",
                    "networkId",
                    reader
                ), name = name ?: throw Util.missingProperty(
                    "name",
                    "name",
                    reader
                ), hexColor = hexColor, twitterHandle = twitterHandle, logoUrlSmall = logoUrlSmall, logoUrlLarge = logoUrlLarge
            )
        } else {
            // fall back to the synthetic constructor that fills in the defaults
            val localConstructor: Constructor<OperatorNetwork> = constructorRef ?: OperatorNetwork::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }

            // The trailing mask tells the constructor which optional fields to default. For input
            // holding only networkId and name, mask0 stays -1 and all four optional fields become
            // empty strings.
            localConstructor.newInstance(
                networkId ?: throw Util.missingProperty(
                    "networkId",
                    "networkId",
                    reader
                ),
                name ?: throw Util.missingProperty("name", "name", reader),
                hexColor,
                twitterHandle,
                logoUrlSmall,
                logoUrlLarge,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("networkId")
        intAdapter.toJson(writer, value.networkId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("hexColor")
        nullableStringAdapter.toJson(writer, value.hexColor)
        writer.name("twitterHandle")
        nullableStringAdapter.toJson(writer, value.twitterHandle)
        writer.name("logoUrlSmall")
        nullableStringAdapter.toJson(writer, value.logoUrlSmall)
        writer.name("logoUrlLarge")
        nullableStringAdapter.toJson(writer, value.logoUrlLarge)
        writer.endObject()
    }
}
