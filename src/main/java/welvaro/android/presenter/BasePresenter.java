/*
 * Generic presenter contract whose single member attaches a view of type T.
 */
package welvaro.android.presenter;

public interface BasePresenter<T> {
    void setView(T view);
}
