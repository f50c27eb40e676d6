// Stand-in for the Facebook SDK's exception type: the error a Facebook request reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
