package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import O5.j_2
import O5.n
import O5.y_2
import P5.e_2
import io.sentry.b1_2
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(
    moshi: y_2,
) : j_2<OperatorNetwork>() {
    /**
     * The option indices 0 to 5 follow this order and must match the branches in the when block
     * below.
     */
    val options: b1_2 = b1_2.F(
        "networkId",
        "name",
        "hexColor",
        "twitterHandle",
        "logoUrlSmall",
        "logoUrlLarge"
    )

    val intAdapter: j_2<Int> = moshi.c(
        Int::class.java,
        emptySet<Annotation>(),
        "networkId"
    )

    val stringAdapter: j_2<String> = moshi.c(
        String::class.java,
        emptySet<Annotation>(),
        "name"
    )

    val nullableStringAdapter: j_2<String?> = moshi.c(
        String::class.java,
        emptySet<Annotation>(),
        "hexColor"
    )

    @Volatile
    var constructorRef: Constructor<OperatorNetwork>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OperatorNetwork)"

    /**
     * A JSON null for networkId or name throws at once. A missing key throws only after the whole
     * object has been read.
     */
    override fun a(reader: n): OperatorNetwork {
        var networkId: Int? = null
        var name: String? = null
        var hexColor: String? = null
        var twitterHandle: String? = null
        var logoUrlSmall: String? = null
        var logoUrlLarge: String? = null
        // Bits 2 to 5 stand for hexColor through logoUrlLarge; each bit is cleared when its key is
        // read, even if the value is null.
        var mask0 = -1
        reader.e()
        while (reader.J()) {
            when (reader.T(options)) {
                -1 -> {
                    // An unknown key has both its name and its value skipped, so extra fields are
                    // ignored.
                    reader.U()
                    reader.V()
                }
                0 -> {
                    networkId = intAdapter.a(reader)
                    if (networkId == null) {
                        throw e_2.j(
                            "networkId",
                            "networkId",
                            reader
                        )
                    }
                }
                1 -> {
                    name = stringAdapter.a(reader)
                    if (name == null) {
                        throw e_2.j("name", "name", reader)
                    }
                }
                2 -> {
                    hexColor = nullableStringAdapter.a(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    twitterHandle = nullableStringAdapter.a(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    logoUrlSmall = nullableStringAdapter.a(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    logoUrlLarge = nullableStringAdapter.a(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.u()
        // every optional property was read, so no defaults are needed
        return if (mask0 == -61) {
            OperatorNetwork(
                networkId = networkId ?: throw e_2.e(
                    "networkId",
                    "networkId",
                    reader
                ), name = name ?: throw e_2.e(
                    "name",
                    "name",
                    reader
                ), hexColor = hexColor, twitterHandle = twitterHandle, logoUrlSmall = logoUrlSmall, logoUrlLarge = logoUrlLarge
            )
        } else {
            // fall back to the synthetic constructor that fills in the defaults
            val localConstructor: Constructor<OperatorNetwork> = constructorRef ?: OperatorNetwork::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, Int::class.javaPrimitiveType, e_2.c)
                .also { constructorRef = it }

            // The mask tells the constructor which parameters still need their defaults, so a
            // missing hexColor becomes an empty string rather than null.
            localConstructor.newInstance(
                networkId ?: throw e_2.e(
                    "networkId",
                    "networkId",
                    reader
                ),
                name ?: throw e_2.e("name", "name", reader),
                hexColor,
                twitterHandle,
                logoUrlSmall,
                logoUrlLarge,
                mask0,
                null
            )
        }
    }
}
