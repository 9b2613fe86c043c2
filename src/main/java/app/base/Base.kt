package app.base

/**
 * Base class for different types of instances
 */
sealed class Base<out T>
