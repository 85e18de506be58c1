package dispatch

/** Hands the job results that reach a task service client ([owner]) on, by [kind]. */
class ResultDispatcher(val owner: Any, val kind: Int)
