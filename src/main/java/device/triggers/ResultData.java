/*
 * Immutable value pair of a result id and an insertion time, whose equality, hashing and text are
 * all built from both fields.
 */
package device.triggers;

public final class ResultData {
    public final long insertedAt;
    public final long resultId;

    /**
     * The id comes first here, the reverse of the field declaration order.
     */
    public ResultData(long resultId, long insertedAt) {
        this.resultId = resultId;
        this.insertedAt = insertedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ResultData)) {
            return false;
        } else {
            ResultData other = (ResultData) obj;
            if (this.resultId != other.resultId) {
                return false;
            } else {
                return this.insertedAt == other.insertedAt;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the two long hashes as id times 31 plus insertedAt, so equal objects hash
        // equally. For example, id 1 with insertedAt 2 gives 1*31 + 2 = 33.
        return Long.hashCode(this.resultId) * 31 + Long.hashCode(this.insertedAt);
    }

    @Override
    public String toString() {
        return "ResultData(id=" + this.resultId + ", insertedAt=" + this.insertedAt + ")";
    }
}
