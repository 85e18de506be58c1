package app.dialogs

/** The permission checker that the video test's components hold. */
class DialogBuilder
