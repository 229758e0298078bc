/*
 * Email field that suggests domain suffixes after whatever the user typed. The adapter holds the
 * domains, and filtering runs only on the text from the first '@' onward, or on "@" when none is
 * typed. Each row shows the local part plus a domain, and choosing a row replaces everything from
 * '@' on with that domain. Suggestions start after one character, reappear on focus when text
 * exists, and open on tap.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.talrobex.superboost.R;

/**
 * 一个邮箱自动补全功能的view
 */
public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private static final String TAG = "EmailAutoCompleteTextView";
    /**
     * Default suffixes, each starting with '@' so they match the filter strings built in
     * performFiltering.
     */
    private String[] domains = {"@gmail.com", "@yahoo.com", "@hotmail.com"};

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setAdapter(new EmailSuffixAdapter(context, R.layout.register_auto_complete_item, domains));
        setThreshold(1);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String inputText = EmailAutoCompleteTextView.this.getText().toString();
                    if (!TextUtils.isEmpty(inputText)) {
                        // Filters the current text again when focus returns, so suggestions come
                        // back without new typing.
                        performFiltering(inputText, 0);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });

    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        if (index == -1) {
            super.performFiltering("@", keyCode);
        } else {
            super.performFiltering(filterText.substring(index), keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        String inputText = getText().toString();
        int index = inputText.indexOf("@");
        if(index != -1){
            inputText = inputText.substring(0, index);
        }

        super.replaceText(inputText + text);
    }

    /**
     * A null or empty array is ignored and the previous suggestions stay. A valid one replaces
     * both the field and the adapter.
     */
    public void setAdapterString(String[] domains){
        if (domains != null && domains.length > 0){
            this.domains = domains;
            setAdapter(new EmailSuffixAdapter(getContext(), R.layout.register_auto_complete_item, domains));
        }
    }

    private class EmailSuffixAdapter extends ArrayAdapter<String> {

        EmailSuffixAdapter(Context context, int resou, String[] domains) {
            super(context, resou, domains);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.register_auto_complete_item, null);
            }

            TextView textView = (TextView) convertView;
            String inputText = EmailAutoCompleteTextView.this.getText().toString();
            int index = inputText.indexOf("@");
            if(index != -1){
                inputText = inputText.substring(0, index);
            }
            textView.setText(String.format("%s%s", inputText, getItem(position)));
            return convertView;
        }

    }


}
