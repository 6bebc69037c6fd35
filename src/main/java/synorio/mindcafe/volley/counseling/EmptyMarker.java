/*
 * Declares an empty class with no fields, methods or behavior.
 */
package synorio.mindcafe.volley.counseling;

public class EmptyMarker {
}
