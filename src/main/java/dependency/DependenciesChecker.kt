package dependency

import app.config.Task
import repository.KeyValueRepository

/**
 * A task's jobs need the SDK set up with its key: until the key is stored no task may run.
 */
class DependenciesChecker(private val keyValueRepository: KeyValueRepository) {
    fun areDependenciesMet(task: Task): Boolean = !keyValueRepository.getString("api_key", null).isNullOrEmpty()
}
