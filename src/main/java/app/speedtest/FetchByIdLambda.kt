/*
 * Fetches one stored speed test by record id through the owner's dao.
 */
package app.speedtest

class FetchByIdLambda(val owner: ServerConfigRepository, val recordId: Long) {
    suspend operator fun invoke(): Any? { return owner.dao.getSpeedTestById(recordId) }
}
