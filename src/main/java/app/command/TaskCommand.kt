package app.command

/**
 * One job of a task, known by the name of its job type; a task's jobs are stored as the list of
 * these names.
 */
abstract class TaskCommand(val name: String) {

    fun value(): String = name
}
