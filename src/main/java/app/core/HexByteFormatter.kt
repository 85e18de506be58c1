package app.core

// Formats an unsigned byte as a zero-padded hex string.
val hexFormatter = { byte: UByte ->
    byte.toString(16).padStart(2, '0')
}
