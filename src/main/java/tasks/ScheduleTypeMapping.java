/*
 * Fills a table once, at class initialization, that links each TaskType ordinal to a case number
 * from 1 to 31. A switch over a TaskType reads this table rather than the enum. The numbering
 * differs from TaskTypeMapping: CORE is 1 here but 4 there. A switch must therefore read the table
 * whose numbers match its own cases.
 */
package tasks;

import measurement.TaskType;

// Maps TaskType ordinals to the case numbers of a switch over task types.
public abstract class ScheduleTypeMapping {
  /**
   * Indexed by TaskType.ordinal(); a slot left at 0 belongs to no constant listed below.
   */
  public static final int[] $EnumSwitchMapping$0;

  static {
    // Sized by values().length rather than 31, so every ordinal is a valid index even if TaskType
    // has constants missing from the list.
    int[] is = new int[TaskType.values().length];
    // Each store has its own try, so a constant absent from TaskType at run time throws
    // NoSuchFieldError for that slot alone. That slot stays 0 while the remaining stores still
    // run.
    try {
      // For example, if CORE had ordinal 3, slot 3 would get 1, and a lookup for CORE would yield
      // case 1.
      is[TaskType.CORE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.DAILY.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.DOWNLOAD_SPEED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.LATENCY.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.PUBLIC_IP.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.UDP.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_DOWNLOAD.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.UPLOAD_SPEED.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.VIDEO.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.TRACEROUTE.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SCHEDULER_INFO.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_UPLOAD.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.FLUSH_CONNECTION_INFO.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_ICMP.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.WIFI_SCAN.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.CONNECTIVITY_ASSISTANT.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.WIFI_INFORMATION_ELEMENTS.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.HTTP_HEAD_LATENCY.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.UPDATE_CONFIG.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_RESULTS.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_DAILY_RESULTS.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_SINGLE_TASK_RESULT.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.VALID_LOCATION.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.OPTIONAL_LOCATION.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.MANDATORY_LOCATION.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.TRIM_DATABASE_TABLES.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.LOW_DATA_TRANSFER.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_MLVIS_LOGS.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.REFLECTION.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    // Assigned only after every slot is filled, and class initialization finishes before another
    // class can read the field, so readers never see a partly built table.
    $EnumSwitchMapping$0 = is;
  }
}
