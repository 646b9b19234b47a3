package welvaro.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import welvaro.android.helper.MessageEvent;

/**
 * An activity that receives the app's bus events for as long as it exists.
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract void onMessageEvent(MessageEvent event);
}
