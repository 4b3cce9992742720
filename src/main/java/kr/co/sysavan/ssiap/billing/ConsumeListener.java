package kr.co.sysavan.ssiap.billing;

public class ConsumeListener extends Exception {
    BillingResult result;

    public ConsumeListener(int response, String message) {
        this(new BillingResult(response, message));
    }

    public ConsumeListener(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public ConsumeListener(BillingResult r) {
        this(r, null);
    }

    public ConsumeListener(BillingResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        result = r;
    }

    public BillingResult getResult() {
        return result;
    }
}
