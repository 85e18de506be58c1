/*
 * Builds a second TaskType-ordinal-to-case-number table once, at class initialization, numbering
 * the same 31 constants from 1 to 31 in another order. The two tables agree only for some
 * constants, such as UDP at 6, WIFI_SCAN through UPDATE_CONFIG at 16 to 20, and
 * TRIM_DATABASE_TABLES through REFLECTION at 28 to 31. They are therefore not interchangeable.
 */
package tasks;

import measurement.TaskType;

// Maps TaskType ordinals to the case numbers of a switch over task types.
public abstract class TaskTypeMapping {
  /**
   * Read as table[type.ordinal()]; zero means the constant has no listed entry.
   */
  public static final int[] $EnumSwitchMapping$0;

  static {
    // Length comes from values(), so an ordinal from a larger TaskType still indexes in bounds.
    int[] is = new int[TaskType.values().length];
    // Per-constant try blocks keep a missing constant from aborting the whole initializer; its
    // slot just stays 0.
    try {
      // DOWNLOAD_SPEED maps to 1 here but to 3 in ScheduleTypeMapping.
      is[TaskType.DOWNLOAD_SPEED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.UPLOAD_SPEED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.VIDEO.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.CORE.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.DAILY.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.UDP.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.LATENCY.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.PUBLIC_IP.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.TRACEROUTE.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_DOWNLOAD.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_UPLOAD.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.THROUGHPUT_ICMP.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SCHEDULER_INFO.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.FLUSH_CONNECTION_INFO.ordinal()] = 15;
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
      is[TaskType.VALID_LOCATION.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.OPTIONAL_LOCATION.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.MANDATORY_LOCATION.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    // The three send constants are numbered 25 to 27 here, in the order SEND_DAILY_RESULTS,
    // SEND_SINGLE_TASK_RESULT, SEND_RESULTS. In ScheduleTypeMapping they are 22, 23 and 21.
    try {
      is[TaskType.SEND_DAILY_RESULTS.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_SINGLE_TASK_RESULT.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      is[TaskType.SEND_RESULTS.ordinal()] = 27;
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
    // Published only once all 31 stores have been attempted.
    $EnumSwitchMapping$0 = is;
  }
}
