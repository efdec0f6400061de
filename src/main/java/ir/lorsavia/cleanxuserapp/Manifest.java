/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package ir.lorsavia.cleanxuserapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ir.lorsavia.cleanxuserapp.permission.C2D_MESSAGE";
  }
}
