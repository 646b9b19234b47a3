package welvaro.android.listener;

/**
 * Each resource argument carries one of the SOURCE_ constants below.
 */
public interface OnSeekbarChangeListener {
    int SOURCE_CLICK_BTN = 1; // 觸發來源：點選按鈕
    int SOURCE_DRAG_SEEKBAR = 2; // 觸發來源：拖移Seekbar

    void onStartTrackingTouch(int resource);
    void onChange(int progress, int resource);
    void onStopTrackingTouch(int resource);
}
