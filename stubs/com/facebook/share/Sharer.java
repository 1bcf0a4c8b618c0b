// Stand-in for facebook-share (the served 5.15.3 is built on android.support): a share's result.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
