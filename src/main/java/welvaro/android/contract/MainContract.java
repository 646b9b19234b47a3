/*
 * Pairs an empty view with a presenter bound to it that loads camera devices and downloads
 * firmware to a chosen list of them.
 */
package welvaro.android.contract;

import java.util.List;

import welvaro.android.dto.CameraDevice;
import welvaro.android.presenter.BasePresenter;

public interface MainContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {
        void loadCameraDevice();

        void downloadFirmware(List<CameraDevice> needDownLoadCameraDeviceList);
    }
}
