package permission

/** The video test that a VideoTestComponents set belongs to. */
class CoarsePermissionState
