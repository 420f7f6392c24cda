/*
 * A single permission name string, held as a constant.
 */
package valrarix._engine20;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "syvavo.adidas.permission.C2D_MESSAGE";
  }
}
