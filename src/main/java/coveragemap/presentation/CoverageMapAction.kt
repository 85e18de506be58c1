package coveragemap.presentation

import app.coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/** A user intent sent to the coverage map view model, or a one-off action for the fragment. */
abstract class CoverageMapAction

/**
 * Actions without data are singletons, so receivers can match them by identity or with `is`.
 * Actions with data are the data classes below, which compare by value.
 */
object CoverageMapActions {
    // user intents (dispatched by the screen's buttons)
    object CloseMapCard : CoverageMapAction()
    object CloseCoverageDisclaimer : CoverageMapAction()
    object LocateMe : CoverageMapAction()
    object RequestLocation : CoverageMapAction()
    object LocationPermissionRequired : CoverageMapAction()
    object FilterDisclaimer : CoverageMapAction()

    // actions for the fragment
    object RequestLocationPermission : CoverageMapAction()
    /**
     * Fragment actions are one-off, so they should be consumed once and not re-rendered as state.
     */
    object ShowBackgroundPrompt : CoverageMapAction()
    object DismissBackgroundDialog : CoverageMapAction()
    object OpenAppSettings : CoverageMapAction()
    object OpenSettings : CoverageMapAction()
    object RequestBackgroundPermission : CoverageMapAction()
    object ShowError : CoverageMapAction()
}

/** The user wants to change the operator or network generations. */
data class OperatorsChangedEvent(
    val filterSettings: CoverageMapFilterSettings,
    val networks: ArrayList<OperatorNetwork>
) : CoverageMapAction()

/** Show the operator and network-generation dialog. */
data class ShowNetworks(
    val filterSettings: CoverageMapFilterSettings,
    val networks: ArrayList<OperatorNetwork>
) : CoverageMapAction()
