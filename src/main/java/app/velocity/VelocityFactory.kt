package app.velocity

/** A [Velocity] of [x] and [y] px/sec: x's bits in the high 32 bits of the packed value, y's in the low 32. */
fun Velocity(x: Float, y: Float): Velocity =
    Velocity((x.toRawBits().toLong() shl Int.SIZE_BITS) or (y.toRawBits().toLong() and 0xFFFFFFFFL))
