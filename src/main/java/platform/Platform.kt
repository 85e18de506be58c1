package platform

/** Video hosts that the video test tells apart; [platformName] is looked for in the upper-cased host. */
enum class Platform(val platformName: String) {
    /**
     * Each platformName equals its constant's name, so name and platformName always agree.
     */
    YOUTUBE("YOUTUBE"),
    FACEBOOK("FACEBOOK"),
    NETFLIX("NETFLIX"),
    CLOUDFRONT("CLOUDFRONT"),
    CLOUDFLARE("CLOUDFLARE"),
    GOOGLECLOUD("GOOGLECLOUD"),
    AKAMAI("AKAMAI"),
    TWITCH("TWITCH"),
    UNKNOWN("UNKNOWN")
}
