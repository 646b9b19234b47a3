/*
 * Wires MainActivity to its layout and string resources: each view field is looked up by id under
 * a root view, and each string field is read once from that view's resources. The two-argument
 * constructor does all the work, while the one-argument form uses the activity's whole window as
 * the root. unbind() then clears only the view fields and drops the reference to the activity.
 * Calling unbind() a second time is an error.
 */
package welvaro.android.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andretietz.android.controller.DirectionView;

import welvaro.android.R;
import welvaro.android.ui.component.CustomSurfaceView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(). A null value here marks the binding as already
   * cleared.
   */
  private MainActivity target;

  /**
   * Uses the decor view as the root so the lookups search the window's whole view tree. The
   * content view must already be set, or the required lookups below will fail.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws an IllegalStateException if no view has this id or it
    // is not of the given class. The quoted text names the field in that error.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", CustomSurfaceView.class);
    // Bound as a plain View with no class check, so a view of any type with this id is accepted.
    target.actionBar = Utils.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBarTextView = Utils.findRequiredViewAsType(source, R.id.actionBarTextView, "field 'actionBarTextView'", TextView.class);
    target.actionBtn1 = Utils.findRequiredViewAsType(source, R.id.actionBtn1, "field 'actionBtn1'", Button.class);
    target.actionBtn2 = Utils.findRequiredViewAsType(source, R.id.actionBtn2, "field 'actionBtn2'", Button.class);
    target.directionView = Utils.findRequiredViewAsType(source, R.id.directionView, "field 'directionView'", DirectionView.class);
    // Strings are read from the root view's context, so they reflect the configuration (such as
    // locale) at bind time. They do not follow a later change unless the activity is bound again.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.step0Msg = res.getString(R.string.step_0_msg);
    target.step0ActionBtnText = res.getString(R.string.step_0_action_btn_text);
    target.step1Msg = res.getString(R.string.step_1_msg);
    target.step1ActionBtnText = res.getString(R.string.step_1_action_btn_text);
    target.step2Msg = res.getString(R.string.step_2_msg);
    target.step2ActionBtnText = res.getString(R.string.step_2_action_btn_text);
    target.step2ToastSelectPolaris = res.getString(R.string.step_2_toast_select_polaris);
    target.step3_1Msg = res.getString(R.string.step_3_1_msg);
    target.step3_1ActionBtnText = res.getString(R.string.step_3_1_action_btn_text);
    target.step3_2Msg = res.getString(R.string.step_3_2_msg);
    target.step3_2ActionBtn1Text = res.getString(R.string.step_3_2_action_btn1_text);
    target.step3_2ActionBtn2Text = res.getString(R.string.step_3_2_action_btn2_text);
    target.step3_2ToastSelectStar1 = res.getString(R.string.step_3_2_toast_select_star1);
    target.step3_3Msg = res.getString(R.string.step_3_3_msg);
    target.step3_3ActionBtnText = res.getString(R.string.step_3_3_action_btn_text);
    target.step3_4Msg = res.getString(R.string.step_3_4_msg);
    target.step3_4ActionBtn1Text = res.getString(R.string.step_3_4_action_btn1_text);
    target.step3_4ActionBtn2Text = res.getString(R.string.step_3_4_action_btn2_text);
    target.step3_4ToastSelectStar2 = res.getString(R.string.step_3_4_toast_select_star2);
    target.step3_5Msg = res.getString(R.string.step_3_5_msg);
    target.step3_5ActionBtn1Text = res.getString(R.string.step_3_5_action_btn1_text);
    target.step3_5ActionBtn2Text = res.getString(R.string.step_3_5_action_btn2_text);
    target.step3_6Msg = res.getString(R.string.step_3_6_msg);
    target.step3_6ActionBtn1Text = res.getString(R.string.step_3_6_action_btn1_text);
    target.step3_6ActionBtn2Text = res.getString(R.string.step_3_6_action_btn2_text);
    target.step3_7Msg = res.getString(R.string.step_3_7_msg);
    target.step3_7ActionBtn1Text = res.getString(R.string.step_3_7_action_btn1_text);
    target.step3_8Msg = res.getString(R.string.step_3_8_msg);
    target.step3_8ActionBtn1Text = res.getString(R.string.step_3_8_action_btn1_text);
    target.step3_9Msg = res.getString(R.string.step_3_9_msg);
    target.step3_9ActionBtn1Text = res.getString(R.string.step_3_9_action_btn1_text);
    target.useSavedCircleCenterDialogTitle = res.getString(R.string.use_saved_circle_center_dialog_title_msg);
    target.useSavedCircleCenterDialogContent = res.getString(R.string.use_saved_circle_center_dialog_content_msg);
    target.gps_cancelText = res.getString(R.string.gps_cancel);
    target.gps_NotifyMsgText = res.getString(R.string.gps_gpsNotifyMsg);
    target.gps_notifyTitleText = res.getString(R.string.gps_notifyTitle);
    target.gps_settingText = res.getString(R.string.gps_setting);
    target.label_latitudeText = res.getString(R.string.label_latitude);
    target.label_longitudeText = res.getString(R.string.label_longitude);
    target.label_pressureText = res.getString(R.string.label_pressure);
    target.label_temparetureText = res.getString(R.string.label_tempareture);
  }

  @Override
  public void unbind() {
    // Copies the field to a local and then nulls it, so a repeated call reaches the null check and
    // throws instead of clearing twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view references are cleared, which releases the activity's hold on the view tree.
    // The string fields keep their values after unbinding.
    target.surfaceView = null;
    target.actionBar = null;
    target.actionBarTextView = null;
    target.actionBtn1 = null;
    target.actionBtn2 = null;
    target.directionView = null;
  }
}
