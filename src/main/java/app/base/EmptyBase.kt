/*
 * A single shared instance of the sealed Base, typed with Any.
 */
package app.base

object EmptyBase : Base<Any>()
