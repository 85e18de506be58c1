/*
 * Supplies shared services: configuration, Android context, clock, logger and task executor.
 */
package app.analytics;

import android.content.Context;

import source.DataSource;

public interface ServiceProvider {


   ConfigStore getConfig();
   Context getContext();
   DataSource getClock();
   Logger2 getLogger();
   TaskExecutor getExecutor();
}
