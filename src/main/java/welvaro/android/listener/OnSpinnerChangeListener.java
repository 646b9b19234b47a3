/*
 * Callback through which a spinner reports its new float value.
 */
package welvaro.android.listener;

public interface OnSpinnerChangeListener {
    void onChange(float newValue);
}
