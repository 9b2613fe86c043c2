/*
 * Returns each Long unchanged, typed as nullable though the result is never null.
 */
package app.callbacks

object LongIdentityMapper : Function1<Long, Long?> {

    override fun invoke(value: Long): Long? = value
}
