/*
 * A titled vertical slider for an integer range from minValue to maxValue, with plus and minus
 * buttons that step it by one and labels for the minimum, midpoint and maximum. init reads the
 * range, title and enabled flag from XML attributes, then initView inflates the layout and wires
 * up the bar and buttons. The bar works in offsets from minValue, and each of its three callbacks
 * adds minValue back before passing the value to the OnSeekbarChangeListener. The buttons and the
 * progress callback share the source field, so the listener can tell whether a change came from a
 * button.
 */
package welvaro.android.ui.component.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import welvaro.android.R;
import welvaro.android.listener.OnSeekbarChangeListener;

public class SeekBarView extends ConstraintLayout {

    private final static String TAG = "SeekBarView";

    /**
     * Attribute index 2, default 0. It is subtracted when a value goes into the bar and added back
     * when a value is reported.
     */
    private Integer minValue;

    /**
     * Attribute index 1, default 0. With both defaults the bar's range is empty, giving a max of
     * 0.
     */
    private Integer maxValue;

    private String title;

    private VerticalSeekBar seekBar;

    /**
     * Attribute index 0, default true. setEnable updates both this flag and the bar.
     */
    private boolean enable;

    private OnSeekbarChangeListener onSeekbarChangeListener;

    // Origin passed to the listener: 1 after a plus/minus click, 2 otherwise
    private int source = OnSeekbarChangeListener.SOURCE_DRAG_SEEKBAR;

    public SeekBarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attribute positions follow R.styleable.SeekBarView. The array is recycled before the
        // view is built from these values.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarView, defStyle, 0);
        this.minValue = typedArray.getInteger(2, 0);
        this.maxValue = typedArray.getInteger(1, 0);
        this.title = typedArray.getString(3);
        this.enable = typedArray.getBoolean(0, true);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.seek_bar_view, this, true);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onSeekbarChangeListener != null) {
                    // A button click sets source just before setProgress, which calls back here on
                    // the UI thread straight away. Resetting source right after means only that
                    // one report is tagged as a click; the reset is skipped when no listener is
                    // set. For example, with min 10 and progress 5 the listener receives 15.
                    onSeekbarChangeListener.onChange(seekBar.getProgress() + minValue, source);
                    source = OnSeekbarChangeListener.SOURCE_DRAG_SEEKBAR;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onSeekbarChangeListener != null) {
                    onSeekbarChangeListener.onStartTrackingTouch(seekBar.getProgress() + minValue);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onSeekbarChangeListener != null) {
                    onSeekbarChangeListener.onStopTrackingTouch(seekBar.getProgress() + minValue);
                }
            }
        });
        TextView titleValueTextView = findViewById(R.id.titleTextView);
        TextView minValueTextView = findViewById(R.id.minValueTextView);
        TextView maxValueTextView = findViewById(R.id.maxValueTextView);
        TextView middleValueTextView = findViewById(R.id.middleValueTextView);

        titleValueTextView.setText(title);

        minValueTextView.setText(minValue.toString());
        maxValueTextView.setText(maxValue.toString());

        seekBar.setEnabled(enable);
        // The midpoint between min and max, truncated: min 10, max 45 gives 27.
        middleValueTextView.setText(String.valueOf((int)((float)(maxValue + minValue)/ (float)2)));
        // The bar's own progress runs from 0 to maxValue - minValue and stands for minValue to
        // maxValue, so the minus button stops at minValue.
        seekBar.setMax(maxValue - minValue);

        final Button plusBtn = findViewById(R.id.plusBtn);
        final Button minusBtn = findViewById(R.id.minusBtn);

        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentProgress = seekBar.getProgress();
                // Stops at the top of the range. Without this check the bar would clamp the value,
                // no progress callback would run, and source would stay set to the click value for
                // the next drag.
                if(currentProgress >= maxValue - minValue) {
                    return;
                }
                source = OnSeekbarChangeListener.SOURCE_CLICK_BTN;
                seekBar.setProgress(currentProgress + 1);
            }
        });

        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentProgress = seekBar.getProgress();
                // Progress 0 stands for minValue, so the floor is checked the same way as the
                // ceiling.
                if(currentProgress <= 0) {
                    return;
                }
                source = OnSeekbarChangeListener.SOURCE_CLICK_BTN;
                seekBar.setProgress(currentProgress - 1);
            }
        });
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener onSeekbarChangeListener) {
        this.onSeekbarChangeListener = onSeekbarChangeListener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        seekBar.setEnabled(enable);
    }

    public void setProgress(int value) {
        // Takes a value in the displayed range: with min 10, setProgress(25) puts the bar at 15,
        // and values outside the range are clamped by the bar. source is not changed here, so the
        // report carries whatever source currently holds.
        seekBar.setProgress(value - minValue);
    }
}
