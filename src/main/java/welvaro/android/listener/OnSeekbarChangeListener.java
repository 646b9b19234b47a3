package welvaro.android.listener;

/**
 * The source argument of onChange carries one of the SOURCE_ constants below.
 */
public interface OnSeekbarChangeListener {
    int SOURCE_CLICK_BTN = 1; // 觸發來源：點選按鈕
    int SOURCE_DRAG_SEEKBAR = 2; // 觸發來源：拖移Seekbar

    void onStartTrackingTouch(int progress);
    void onChange(int progress, int source);
    void onStopTrackingTouch(int progress);
}
