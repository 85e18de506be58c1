package app.core

/**
 * The SDK's factory of handler threads that a test's components hold; the tests that build
 * threads through it are not part of this code.
 */
class HandlerThreadFactory
