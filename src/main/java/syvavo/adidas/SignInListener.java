package syvavo.adidas;

/**
 * The sign-in asked for by toggleSignIn.
 */
class SignInListener extends GpgListenerImpl
{
  SignInListener(KickUpsActivity activity)
  {
    super(activity);
  }
}
