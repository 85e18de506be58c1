package app.config

import repository.KeyValueRepository

/** The API key the SDK was started with, as SdkInitialiser stored it. */
class ApiKeyRepository(private val store: KeyValueRepository) {
    /**
     * Null until a key has been stored under "api_key".
     */
    fun getApiKey(): String? = store.getString("api_key", null)
}
