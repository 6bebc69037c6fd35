/*
 * Checked exception that LoginRequestProvider.onLoginSuccess may throw to reject a response.
 */
package synorio.mindcafe.auth;

public class AuthenticationException extends Exception {

    public AuthenticationException() {
        super();
    }

}
