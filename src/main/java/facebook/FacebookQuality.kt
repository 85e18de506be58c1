/*
 * The video quality a Facebook resolver asks for: SD or HD.
 */
package facebook

enum class FacebookQuality { SD, HD }
