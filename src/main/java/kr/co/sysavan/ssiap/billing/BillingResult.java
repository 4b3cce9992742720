/*
 * Pairs a billing response code with a readable message built from BillingHelper's description of
 * that code. Only code 0 counts as success.
 */
package kr.co.sysavan.ssiap.billing;

public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A null or whitespace-only message falls back to the bare code description. Any other
        // message gets that description appended in parentheses.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
