/*
 * AuthenticationException subclass that carries no message or extra data.
 */
package synorio.mindcafe.auth;

public class UserNotFoundException extends AuthenticationException {

    public UserNotFoundException() {
        super();
    }

}
