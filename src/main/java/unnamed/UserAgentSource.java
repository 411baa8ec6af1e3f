/*
 * Declares one method that returns a user agent string.
 */
package unnamed;

public interface UserAgentSource {
    String getUserAgent();
}
