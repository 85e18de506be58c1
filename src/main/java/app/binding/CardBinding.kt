package app.binding

/** The video test's factory of video resource getters, held by VideoComponents. */
class CardBinding
