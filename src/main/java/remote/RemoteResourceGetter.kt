package remote

/** Gets the video resource from the remote resolver, for live and adaptive videos. */
class RemoteResourceGetter
