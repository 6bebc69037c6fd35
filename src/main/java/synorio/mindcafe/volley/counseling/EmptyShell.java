/*
 * Defines a class body with nothing in it: no state, no methods.
 */
package synorio.mindcafe.volley.counseling;

public class EmptyShell {
}
