/*
 * Computes everything at construction from the app's data service. Its requirements rate the
 * result overall and per metric, PerformanceColors maps each rating to a colour, and the subtitle
 * joins a localized date with the network name. The ratings, colours and subtitle are fixed once
 * built; only result and editing can be reassigned, and reassigning result does not recompute
 * them.
 */
package results

import app.performance.AppPerformance
import app.performance.MetricType
import app.performance.SpeedRating
import meteor.test.and.grade.internet.connection.speed.Application
import model.SpeedTestResult
import ui.PerformanceColors
import java.text.DateFormat
import java.util.Date

/**
 * One stored test as the history and details screens show it: the ratings of its speeds and
 * latency against the performance requirements, their colours, and a date-and-network subtitle.
 */
class ResultDetails(result: SpeedTestResult, @JvmField var editing: Boolean) {
    @JvmField
    var result: SpeedTestResult = result

    @JvmField
    val rating: SpeedRating

    @JvmField
    val downloadRating: SpeedRating

    @JvmField
    val uploadRating: SpeedRating

    @JvmField
    val pingRating: SpeedRating

    @JvmField
    val downloadColor: Int

    @JvmField
    val uploadColor: Int

    @JvmField
    val pingColor: Int

    @JvmField
    val subtitle: String

    init {
        val config = Application.dataService
        // Called before the requirements are read.
        config.ensureLoaded()
        val requirements = config.requirements
        rating = AppPerformance.classify(requirements, result) ?: SpeedRating.POOR
        // Missing requirements rate each metric POOR, as a null overall classification does.
        downloadRating = requirements?.rateSpeed(result.downloadSpeed, MetricType.DOWNLOAD) ?: SpeedRating.POOR
        uploadRating = requirements?.rateSpeed(result.uploadSpeed, MetricType.UPLOAD) ?: SpeedRating.POOR
        pingRating = requirements?.rateSpeed(result.latency, MetricType.LATENCY) ?: SpeedRating.POOR
        val colors = PerformanceColors.INSTANCE
        downloadColor = colors.getColorForPerformance(downloadRating)
        uploadColor = colors.getColorForPerformance(uploadRating)
        pingColor = colors.getColorForPerformance(pingRating)
        val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(result.time))
        // A blank or missing network name is dropped, leaving the date alone; with a name the
        // subtitle reads "date · network".
        subtitle = listOfNotNull(date, result.networkName?.takeIf { it.isNotBlank() }).joinToString(" · ")
    }
}
