/*
 * An empty class: it declares no members and does nothing.
 */
package synorio.mindcafe.volley.counseling;

public class EmptyStub {

}
