// Stand-in for the Play billing helper set (see IabHelper): the outcome of one billing call.
package com.norlavex.socialization.google.play;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * @param response 0 for success, anything else a failure
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
