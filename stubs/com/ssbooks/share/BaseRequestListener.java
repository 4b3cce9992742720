// Stand-in for the legacy Facebook client's request listener base (sign-in service, not rebuilt).
package com.ssbooks.share;

import com.ssbooks.share.facebook.AsyncRequestRunner;

public abstract class BaseRequestListener implements AsyncRequestRunner.RequestListener {
}
