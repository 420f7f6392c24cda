package syvavo.adidas;

import android.view.SurfaceHolder;

import valrarix._engine30.EGLUtil;

/**
 * Hands the kick-ups view's surface to its game thread, as the stadium view does for its own.
 */
class SurfaceCallback implements SurfaceHolder.Callback
{
  private final KickUpsView view;
  private final EGLUtil.EGLSurfaceHolder eglSurfaceHolder = new EGLUtil.EGLSurfaceHolder();

  SurfaceCallback(KickUpsView view)
  {
    this.view = view;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    eglSurfaceHolder.setSurface(holder);
    view.gameThread.onSurfaceCurrent(eglSurfaceHolder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    eglSurfaceHolder.onSurfaceResized(width, height);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    view.gameThread.onSurfaceDestroyed(eglSurfaceHolder);
  }
}
