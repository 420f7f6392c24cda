package syvavo.adidas.watch;

/**
 * The face as the phone's settings screen previews it: drawn as on the watch.
 */
public class AdidasWatchFaceRenderer extends WatchFaceRenderer {
}
