package syvavo.adidas;

/**
 * Told by the games service how a sign-in ended.
 */
public interface GpgListener
{
  void onSignInSucceeded();

  void onSignInFailed();
}
