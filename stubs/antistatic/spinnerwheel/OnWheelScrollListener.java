/* Stand-in for the spinner wheel library's scrolling listener (see AbstractWheel). */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
