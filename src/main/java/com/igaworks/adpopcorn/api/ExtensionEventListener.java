/*
 * Listener with two no-argument callbacks: OnClosedCouponWindow and OnClosedAdPage.
 */
package com.igaworks.adpopcorn.api;

public interface ExtensionEventListener {
    public void OnClosedCouponWindow();
    public void OnClosedAdPage();
}
