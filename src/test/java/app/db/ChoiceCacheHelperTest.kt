/*
 * Checks which tables a ChoiceCacheHelper creates for a given kind argument. Opening its writable
 * database runs creation, and the table names are then read back from sqlite_master.
 */
package app.db

import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChoiceCacheHelperTest {
    /** Each test gets a new Application, which starts Koin again. */
    @After fun stopDi() = stopKoin()

    private fun tables(kind: Int): List<String> {
        // Each kind gets its own file name, so the two calls in one test never open the same
        // database.
        val helper = ChoiceCacheHelper(RuntimeEnvironment.getApplication(), "cache$kind.db", null, 1, kind)
        helper.writableDatabase.rawQuery("select name from sqlite_master where type='table'", null).use { c ->
            return generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    }

    @Test fun legacyKindCreatesTheChoiceCacheTableAndKindZeroNone() {
        assertEquals(true, "app_choice_cache" in tables(1))
        assertEquals(false, "app_choice_cache" in tables(0))
    }
}
