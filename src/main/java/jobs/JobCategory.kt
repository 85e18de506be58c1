package jobs

/** What a task service client follows: JOB_RESULT, the results of a running task's jobs. */
enum class JobCategory { JOB_RESULT }
