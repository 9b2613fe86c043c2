/*
 * Represents a two-dimensional velocity packed into one Long; the x and y getters unpack it, and
 * each operator works per axis and builds a new value.
 */
package app.velocity

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

/**
 * A velocity in pixels per second. The x component is stored in the high 32 bits
 * and the y component in the low 32 bits of [packedValue].
 */
@Immutable
@JvmInline
value class Velocity(private val packedValue: Long) {

    /**
     * Shifting right by 32 and taking the result's float bits recovers x.
     */
    @Stable
    val x: Float
        get() = Float.fromBits((packedValue shr Int.SIZE_BITS).toInt())

    /**
     * Truncating to Int keeps only the low 32 bits, which hold y's float bits.
     */
    @Stable
    val y: Float
        get() = Float.fromBits(packedValue.toInt())

    /**
     * Together with component2, enables destructuring as val (vx, vy) = velocity.
     */
    @Stable
    operator fun component1(): Float = x

    @Stable
    operator fun component2(): Float = y

    fun copy(x: Float = this.x, y: Float = this.y): Velocity = Velocity(x, y)

    @Stable
    operator fun minus(other: Velocity): Velocity = Velocity(x - other.x, y - other.y)

    @Stable
    operator fun plus(other: Velocity): Velocity = Velocity(x + other.x, y + other.y)

    @Stable
    operator fun unaryMinus(): Velocity = Velocity(-x, -y)

    @Stable
    operator fun times(operand: Float): Velocity = Velocity(x * operand, y * operand)

    /**
     * Dividing by zero gives infinite or NaN components rather than throwing.
     */
    @Stable
    operator fun div(operand: Float): Velocity = Velocity(x / operand, y / operand)

    /**
     * Uses Kotlin's float remainder per axis, so each result takes the sign of its dividend.
     */
    @Stable
    operator fun rem(operand: Float): Velocity = Velocity(x % operand, y % operand)

    override fun toString(): String = "($x, $y) px/sec"

    companion object {
        @Stable
        val ZERO = Velocity(0.0f, 0.0f)
    }
}
