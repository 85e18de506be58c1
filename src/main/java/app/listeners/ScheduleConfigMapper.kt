package app.listeners

/** Makes the video listeners that the video test attaches to a Media3 player. */
class ScheduleConfigMapper
