package app.filter

import app.core.SdkTestSupport.onCommandThread
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start hands its key to the SDK, which sets itself up on its command thread. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    @After fun stopDi() = stopKoin()
    @Test
    fun theAppStartInitialisesTheSdkWithItsKeyAndConsentReachesIt() {
        // Getting the Application runs its onCreate, which starts the SDK.
        RuntimeEnvironment.getApplication()
        assertTrue(SdkEntryPoint.enabled)
        // Read on the command thread, after the setup queued there has run.
        val key = onCommandThread { SdkServiceLocator.instance.keyValueRepository().getString("api_key", null) }
        assertTrue(!key.isNullOrEmpty() && SdkInitialiser.initialised.get())
        // The key stays encoded: no api config comes of it, so the config id is empty.
        assertEquals("", SdkEntryPoint.getSdkConfigId(RuntimeEnvironment.getApplication()))

        val consent = KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java)
        // Each change must reach the SDK's privacy repository once the commands queued before the
        // read have run.
        consent.optIn()
        assertTrue(onCommandThread { SdkServiceLocator.instance.privacyRepository().isConsentGiven() })
        consent.optOut()
        assertFalse(onCommandThread { SdkServiceLocator.instance.privacyRepository().isConsentGiven() })
    }
}
