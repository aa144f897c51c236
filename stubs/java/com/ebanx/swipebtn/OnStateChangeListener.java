// Stand-in for the SwipeButton library (listener): not served by any registry here.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {

    void onStateChange(boolean active);
}
