/*
 * Immutable value for one rollout assignment: a rollout id, a variant id, a parameter key and
 * value, and a template version. equals compares all five fields, hashCode mixes the same five
 * with the multiplier 1000003, and toString lists them in declaration order.
 */
package rollout;

import app.util.ValueHelpers;

public final class RolloutAssignment extends RolloutAssignmentBase {
    public final String rolloutId;
    public final String variantId;
    public final String parameterKey;
    public final String parameterValue;
    public final long templateVersion;

    /**
     * Nothing is checked for null, yet equals and hashCode call methods on every String field, so
     * a null field makes them throw.
     */
    public RolloutAssignment(String rolloutId, String variantId, String parameterKey, String parameterValue, long templateVersion) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // A RolloutAssignmentBase argument is cast to RolloutAssignment and compared field by
        // field: Strings with equals, the version with ==.
        if (obj instanceof RolloutAssignmentBase) {
            RolloutAssignment rolloutAssignment = (RolloutAssignment) ((RolloutAssignmentBase) obj);
            if (this.rolloutId.equals(((RolloutAssignment)rolloutAssignment).rolloutId) && this.variantId.equals(rolloutAssignment.variantId) && this.parameterKey.equals(rolloutAssignment.parameterKey) && this.parameterValue.equals(rolloutAssignment.parameterValue) && this.templateVersion == rolloutAssignment.templateVersion) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long version = this.templateVersion;
        // Starts from rolloutId's hash XOR 1000003, then for each later field multiplies by
        // 1000003 and XORs in that field's hash. The long version is folded to an int by XORing
        // its high and low 32 bits; for example, version 5 folds to 5.
        return ((((((((this.rolloutId.hashCode() ^ 1000003) * 1000003) ^ this.variantId.hashCode()) * 1000003) ^ this.parameterKey.hashCode()) * 1000003) ^ this.parameterValue.hashCode()) * 1000003) ^ ((int) ((version >>> 32) ^ version));
    }

    @Override
    public String toString() {
        StringBuilder sb2 = new StringBuilder("RolloutAssignment{rolloutId=");
        sb2.append(this.rolloutId);
        sb2.append(", variantId=");
        sb2.append(this.variantId);
        sb2.append(", parameterKey=");
        sb2.append(this.parameterKey);
        sb2.append(", parameterValue=");
        sb2.append(this.parameterValue);
        sb2.append(", templateVersion=");
        // The helper receives the builder, the version and the closing brace, and supplies the
        // returned text.
        return ValueHelpers.appendLongString(sb2, this.templateVersion, "}");
    }
}
