/*
 * A labelled number field with plus and minus buttons that step the number by one and report new
 * values to an OnSpinnerChangeListener. Every constructor leads to init, which reads the label and
 * starting number from XML attributes, then inflates the layout and wires up the field and
 * buttons. The EditText's text holds the live state: the buttons parse it, change it and write it
 * back, and typed text is parsed and passed on. The value field only supplies the first text. Text
 * that fails to parse is logged, and the listener is not called.
 */
package welvaro.android.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import welvaro.android.R;
import welvaro.android.listener.OnSpinnerChangeListener;

public class SpinnerView extends LinearLayout {

    private final static String TAG = "SpinnerView";

    /**
     * Starting number from attribute index 1, default 0. It is shown as "0.0" because
     * String.valueOf on a Float always includes a decimal part, and it is not updated after init.
     */
    private Float value;

    private EditText editText;

    private OnSpinnerChangeListener onSpinnerChangeListener;

    /**
     * Caption from attribute index 0; it is null when the attribute is absent.
     */
    private String label;

    public SpinnerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read by index into R.styleable.SpinnerView. The array must be recycled,
        // and both fields must be set before initView, which displays them.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerView, defStyle, 0);
        this.value = typedArray.getFloat(1, 0);
        this.label = typedArray.getString(0);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.spinner_view, this, true);

        TextView labelTextView = findViewById(R.id.labelTextView);
        labelTextView.setText(label);

        editText = findViewById(R.id.editText);
        // The field is given its first text before the watcher is attached, so this setText
        // reaches no listener.
        editText.setText(String.valueOf(value));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs once the text has changed, by either keyboard. Only text typed into
                // the focused field notifies the listener, so setValue stays silent.
                String editTextValue = s.toString();
                // Partial input such as "-", or a field cleared while typing, makes parseFloat
                // throw; the exception is logged and the listener is skipped for that keystroke.
                if (onSpinnerChangeListener != null && editText.hasFocus()) {
                    try {
                        onSpinnerChangeListener.onChange(Float.parseFloat(editTextValue));
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        });
        final Button plusBtn = findViewById(R.id.plusBtn);
        final Button minusBtn = findViewById(R.id.minusBtn);

        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText() == null) {
                    return;
                }
                String editTextValue = editText.getText()
                .toString();
                // An empty field is ignored, so the button does nothing until a number is entered.
                if (!TextUtils.isEmpty(editTextValue)) {
                    try {
                        Float valueFloat = Float.parseFloat(editTextValue);

                        // Adds one to the parsed number, so "2.5" becomes 3.5 and is written back
                        // as "3.5". The setText call also runs the watcher above, which notifies
                        // only if the field has focus.
                        Float newValueFloat = valueFloat + 1;
                        editText.setText(String.valueOf(newValueFloat));
                        if (onSpinnerChangeListener != null) {
                            onSpinnerChangeListener.onChange(newValueFloat);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        });

        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText() == null) {
                    return;
                }
                String editTextValue = editText.getText()
                .toString();
                if (!TextUtils.isEmpty(editTextValue)) {
                    try {
                        Float valueFloat = Float.parseFloat(editTextValue);

                        // Works like the plus button but subtracts one, with no lower bound, so
                        // "0.0" becomes -1.0.
                        Float newValueFloat = valueFloat - 1;
                        editText.setText(String.valueOf(newValueFloat));
                        if (onSpinnerChangeListener != null) {
                            onSpinnerChangeListener.onChange(newValueFloat);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        });
    }

    public void setOnSpinnerChangeListener(OnSpinnerChangeListener onSpinnerChangeListener) {
        this.onSpinnerChangeListener = onSpinnerChangeListener;
    }

    /**
     * Replaces the shown text without touching the value field. A null value, or a call made
     * before the field exists, is ignored.
     */
    public void setValue(Float value) {
        if (editText != null && value != null) {
            editText.setText(String.valueOf(value));
        }
    }
}
