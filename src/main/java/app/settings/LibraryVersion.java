/*
 * Immutable value pairing a library name with a version string, with equality, hashing and text
 * form derived from both fields.
 */
package app.settings;

import app.util.ValueHelpers;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // version must be non-null or construction fails with NullPointerException; libraryName is
        // not checked here, yet equals and hashCode call methods on it, so callers must pass a
        // non-null name.
        if (version != null) {
            this.version = version;
        } else {
            throw new NullPointerException("Null version");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion that = (LibraryVersion) o;
        return this.libraryName.equals(that.libraryName) && this.version.equals(that.version);
    }

    @Override
    public final int hashCode() {
        // Mixes the two field hashes with the 1000003 multiplier, so instances that are equal hash
        // alike.
        return ((1000003 ^ this.libraryName.hashCode()) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return ValueHelpers.appendStringChar(sb, this.version, '}');
    }
}
