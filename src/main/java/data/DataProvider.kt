package data

/** Gets the video resource that a video test plays. */
class DataProvider
