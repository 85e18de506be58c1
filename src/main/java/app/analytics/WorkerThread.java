/*
 * Runs ScheduledTask objects from its queue on a thread that first acquires a permit from the
 * scheduler's semaphore and hands it back in terminate. When the queue empties, it waits on lock
 * for up to 30 seconds, then rechecks under scheduler.monitor and exits if the queue is still
 * empty. terminate also clears whichever of the scheduler's worker or network slots points at this
 * thread.
 */
package app.analytics;

import android.os.Process;

import checks.Assertions;

import java.util.AbstractQueue;
import java.util.concurrent.BlockingQueue;

public final class WorkerThread extends Thread {
   public final Object lock;
   public final AbstractQueue queue;
   public final ConfigStore scheduler;
   /**
    * Guarded by scheduler.monitor. It makes terminate act once, so the empty-queue exit and the
    * finally block together release only one permit.
    */
   public boolean stopped = false;

   public WorkerThread(ConfigStore scheduler, String name, BlockingQueue queue) {
      this.scheduler = scheduler;
      Assertions.checkNotNull(queue);
      this.lock = new Object();
      this.queue = (AbstractQueue)queue;
      this.setName(name);
   }

   public final void logInterruption(InterruptedException exception) {
      Logger2 logger = this.scheduler.getLogger();
      String message = kotlin.collections.unsigned.a_2.j(this.getName(), " was interrupted");
      logger.errorLogger.logValue(exception, message);
   }

   public final void terminate() {
      Object monitor = this.scheduler.monitor;
      synchronized(monitor) {
         if (!this.stopped) {
            this.scheduler.semaphore.release();
            this.scheduler.monitor.notifyAll();
            ConfigStore store = this.scheduler;
            if(this == store.worker) {
               store.worker = null;
            } else if (this == store.network) {
               store.network = null;
            } else {
               store.getLogger().warningLogger.log("Current scheduler thread is neither worker nor network");
            }

            this.stopped = true;
         }
      }
   }

   @Override
   public final void run() {
      // Interrupts while acquiring are logged and the acquire is retried, so no task runs without
      // a permit.
      boolean aquired = false;
      while (!aquired) {
         try {
            this.scheduler.semaphore.acquire();
            aquired = true;
         } catch (InterruptedException exception) {
            this.logInterruption(exception);
         }
      }

      try {
         int basePriority = Process.getThreadPriority(Process.myTid());

         while(true) {
            ScheduledTask task = (ScheduledTask)this.queue.poll();
            if (task != null) {
               // High-priority tasks run at the priority the thread had on entry; others run at
               // 10, Android's background level. The setting persists until the next task changes
               // it.
               Process.setThreadPriority(task.highPriority ? basePriority : 10);
               task.run();
            } else {
               Object lockObject = this.lock;
               synchronized(lockObject) {
                  // Rechecked under lock so that a task queued after the poll does not wait out
                  // the 30 seconds.
                  if (this.queue.peek() == null) {
                     this.scheduler.getClass();

                     try {
                        this.lock.wait(30000L);
                     } catch (InterruptedException exception) {
                        this.logInterruption(exception);
                     }
                  }
               }

               Object monitor = this.scheduler.monitor;
               synchronized(monitor) {
                  if (this.queue.peek() == null) {
                     this.terminate();
                     return;
                  }
               }
            }
         }
      } finally {
         // Also runs if a task throws, so the permit and the scheduler slot are given up either
         // way.
         this.terminate();
      }
   }
}
