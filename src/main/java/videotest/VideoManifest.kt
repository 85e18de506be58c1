package videotest

/** The manifest kind of a video test recipe; MANIFEST is the one used when the config names none it knows. */
enum class VideoManifest {
    /**
     * This is the only constant, so every recipe resolves to it.
     */
    MANIFEST
}
