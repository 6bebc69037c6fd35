/*
 * Unchecked exception with no fields, constructors or messages of its own.
 */
package synorio.mindcafe.exceptions;

public class CannotChangePropertiesException extends RuntimeException {
}
