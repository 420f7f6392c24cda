package valrarix._engine30;

/**
 * GL20 for Android 2.2 (API 8), whose GLES20 bindings lack calls the engine makes. The app needs
 * API 17 (the wallpaper engine's EGL14), where RenderManager takes GL20SDK, so this one makes the same
 * calls.
 */
public class GL20JNI extends GL20SDK {
}
