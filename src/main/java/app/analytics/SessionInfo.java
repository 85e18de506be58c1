/*
 * Holds an immutable per-app session record. Changes are made by copying it into a new instance
 * through withTimestamp or withConsent. Every instance passes the full constructor's checks.
 */
package app.analytics;

import com.google.android.gms.common.internal.Preconditions;

public final class SessionInfo {
    public final String appId;
    public final String instanceId;
    public final long sessionCount;
    public final long lastSeen;
    public final long firstSeen;
    public final long timeOffset;
    public final long lastEventOffset;
    public final Long startTime;
    public final Long endTime;
    public final Long lastTime;
    public final Boolean consentFlag;

    /**
     * The argument order differs here: timeOffset comes first, followed by the app id and the
     * instance id. All counters start at zero and the nullable fields start at null.
     */
    public SessionInfo(long timeOffset, String str, String str2) {
        this(str, str2, 0L, 0L,0, timeOffset, 0L, null, null, null, null);
    }

    /**
     * Copies every field and replaces only timeOffset.
     */
    public final SessionInfo withTimestamp(long timeOffset) {
        Long l = this.lastTime;
        Boolean bool = this.consentFlag;
        return new SessionInfo(this.appId, this.instanceId, this.sessionCount, this.lastSeen, this.firstSeen, timeOffset, this.lastEventOffset, this.startTime, this.endTime, l, bool);
    }

    public final SessionInfo withConsent(Long l, Long l2, Boolean bool) {
        // A false flag is stored as null, while true and null pass through unchanged; for example,
        // withConsent(5L, 7L, false) gives endTime 5, lastTime 7 and consentFlag null.
        Boolean bool2 = (bool == null || bool) ? bool : null;
        long firstSeen = this.firstSeen;
        long timeOffset = this.timeOffset;
        return new SessionInfo(this.appId, this.instanceId, this.sessionCount, this.lastSeen, firstSeen, timeOffset, this.lastEventOffset, this.startTime, l, l2, bool2);
    }

    public SessionInfo(String appID, String appInstance, long sessionCount, long lastSeen, long firstSeen, long timeOffset, long lastEventOffset, Long startTime, Long endTime, Long lastTime, Boolean bool) {
        Preconditions.checkNotEmpty(appID);
        Preconditions.checkNotEmpty(appInstance);
        // sessionCount, lastSeen, firstSeen and lastEventOffset must be non-negative; timeOffset
        // and the nullable Long fields are not checked.
        Preconditions.checkArgument(sessionCount >= 0);
        Preconditions.checkArgument(lastSeen >= 0);
        Preconditions.checkArgument(firstSeen >= 0);
        Preconditions.checkArgument(lastEventOffset >= 0);
        this.appId = appID;
        this.instanceId = appInstance;
        this.sessionCount = sessionCount;
        this.lastSeen = lastSeen;
        this.firstSeen = firstSeen;
        this.timeOffset = timeOffset;
        this.lastEventOffset = lastEventOffset;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastTime = lastTime;
        this.consentFlag = bool;
    }
}
