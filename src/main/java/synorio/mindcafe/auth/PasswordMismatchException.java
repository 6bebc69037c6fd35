/*
 * AuthenticationException subclass that carries no message or extra data.
 */
package synorio.mindcafe.auth;

public class PasswordMismatchException extends AuthenticationException {

    public PasswordMismatchException() {
        super();
    }

}
