/*
 * Checks by name whether a class exists, and whether it declares a given method or field itself
 * (inherited members are not searched). Classes are looked up without being initialised. A missing
 * or unlinkable class counts as absent, so the checks return false instead of throwing.
 */
package versioncheck

/** Looks up classes and their declared members by name without loading anything else. */
class ReflectionHelper {

    fun isClassAvailable(className: String): Boolean = findClass(className) != null

    fun hasMethod(className: String, methodName: String): Boolean =
        findClass(className)?.declaredMethods?.any { it.name == methodName } ?: false

    fun hasField(className: String, fieldName: String): Boolean =
        findClass(className)?.declaredFields?.any { it.name == fieldName } ?: false

    private fun findClass(className: String): Class<*>? = try {
        Class.forName(className, false, ReflectionHelper::class.java.classLoader)
    } catch (e: ClassNotFoundException) {
        null
    } catch (e: LinkageError) {
        null
    }
}
