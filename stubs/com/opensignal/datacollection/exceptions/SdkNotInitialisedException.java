// Stand-in for the maker's data-collection SDK exception thrown when that SDK is used before it is initialised.
package com.opensignal.datacollection.exceptions;

public class SdkNotInitialisedException extends RuntimeException {
    public SdkNotInitialisedException() {
        super();
    }
}
