/*
 * Marker interface that view roles extend; it declares no methods.
 */
package welvaro.android.contract;

public interface BaseView {
}
