/*
 * Search box made of an edit field, a clear button and a label that either searches or cancels.
 * Enter, the search key and, in one case, a tap on the label pass the current text to
 * OnActionSearchListener.onSearch; the clear button only empties the field.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;

public class SearchView extends RelativeLayout implements TextWatcher, OnClickListener {
    private EditText editText;
    private ImageButton clearButton;
    private TextView todoText;

    private OnActionSearchListener listener;

    /**
     * Only key-down of SEARCH or ENTER is handled, and it is consumed even with no listener, so
     * the field never receives those keys; everything else returns false for default handling.
     */
    OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        if (listener != null)
                            listener.onSearch(editText.getText().toString());
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Returns the inner field itself, so callers can change it directly.
     */
    public EditText getEdit() {
        return editText;
    }

    public void setOnActionSearchListener(OnActionSearchListener listener) {
        this.listener = listener;
    }

    public SearchView(Context context) {
        this(context, null, 0);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search, this);

        editText = (EditText) findViewById(R.id.edit);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        todoText = (TextView) findViewById(R.id.todo);

        editText.addTextChangedListener(this);
        editText.setOnKeyListener(keyListener);
        clearButton.setOnClickListener(this);
        todoText.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Only replaces the text; the listener is not notified here.
     */
    public void setTextAndSearch(String text) {
        editText.setText(text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                editText.setText("");
                break;
            case R.id.todo:
                if (listener != null)
                    if (todoText.getText().equals("")) {
                        listener.onSearch(editText.getText().toString());
                    } else {
                        listener.onCancel();
                    }
                break;
        }
    }

    /**
     * onSearch receives the field text as it stands.
     */
    public interface OnActionSearchListener {
        void onSearch(String input);
        void onCancel();
    }
}
