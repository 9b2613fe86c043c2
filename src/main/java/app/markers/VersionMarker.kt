package app.markers

import xt.d1_2

object VersionMarker {
    /**
     * JvmStatic lets Java call mark as a static method; it does nothing.
     */
    @JvmStatic
    @d1_2(version = "1.6")
    fun mark() = Unit
}
