package com.solvidor.TimeToCall.messaging_ui.MediaFetcher;

/**
 * Where picked media lives. The name travels as MediaFetcherActivity's intent action.
 */
public enum MediaResourceType {
    /** Indexed by the media store; used as it is. */
    GalleryResource,
    /** Held by an online album; fetched into a local file first. */
    PicasaResource,
    /** A plain file the media store does not know yet; scanned first. */
    NotScannedResource
}
