/*
 * Starts background tasks for the main screen on behalf of its view. The view must be an Activity,
 * because the constructor casts it and the tasks receive it as a Context. Device loading runs on
 * the shared thread pool, so it can overlap other tasks. Firmware download uses execute with the
 * device list as its argument. Each call builds a new task and overwrites the stored reference.
 */
package welvaro.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import butterknife.ButterKnife;

import java.util.List;

import welvaro.android.contract.MainContract;
import welvaro.android.dto.CameraDevice;
import welvaro.android.task.DownloadFirmwareTask;
import welvaro.android.task.LoadCameraDeviceTask;

public class MainPresenter implements MainContract.Presenter {
    public static final String TAG = "MainPresenter";
    private MainContract.View view;
    private DownloadFirmwareTask downloadFirmwareTask;
    private LoadCameraDeviceTask loadCameraDeviceTask;

    public MainPresenter(MainContract.View view) {
        this.setView(view);
        ButterKnife.bind(this, (Activity)view);
    }

    @Override
    public void setView(MainContract.View view) {
        this.view = view;
    }

    @Override
    public void loadCameraDevice() {
        loadCameraDeviceTask = new LoadCameraDeviceTask((Context)view);
        loadCameraDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void downloadFirmware(List<CameraDevice> cameraDevicesList) {
        downloadFirmwareTask = new DownloadFirmwareTask((Context) view);
        downloadFirmwareTask.execute(cameraDevicesList);
    }
}
