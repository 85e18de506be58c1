package app.listeners

/** Makes the event listeners that the video test attaches to a Media3 player. */
class Media3EventListenerFactory
