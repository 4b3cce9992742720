/*
 * Single-callback listener; AdPopcornLegacy.setAdEventListener passes it to AdPopcornFacade.
 */
package com.igaworks.adpopcorn.api;

public interface OfferWallEventListener {
    public void OnClosedOfferWallPage();
}
