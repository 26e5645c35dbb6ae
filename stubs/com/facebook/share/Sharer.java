// Stand-in for the Facebook SDK's sharer result type.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
