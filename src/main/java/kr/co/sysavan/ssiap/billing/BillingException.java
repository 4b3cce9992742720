/*
 * An exception that carries a BillingResult. Every constructor ends in the last one, so the
 * exception message is always the result's composed message.
 */
package kr.co.sysavan.ssiap.billing;

public class BillingException extends Exception {
    /**
     * Kept so that callers who catch the exception can read the numeric response code.
     */
    BillingResult result;

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingException(BillingResult r) {
        this(r, null);
    }

    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public BillingResult getResult() {
        return result;
    }
}
