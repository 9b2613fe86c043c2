/*
 * Singleton whose only method does nothing, exposed to Java as static.
 */
package app.markers

object VersionMarker {
    @JvmStatic
    @SinceKotlin(version = "1.6")
    fun mark() = Unit
}
