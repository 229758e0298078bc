/*
 * Comment editor that watches its EditText after inflation: on any non-empty change it sends
 * message 12 to an optional handler, and once enableLengthLimit is called it cuts the text to 15
 * or 200 characters. onFinishInflate must have run, finding R.id.editor, before getComment is
 * used.
 */
package com.talrobex.superboost.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrobex.superboost.R;
import com.talrobex.superboost.util.SpannableUtil;

/**
 * 提交评论界面
 *
 */
public class CommentEditorLayout extends LinearLayout {

	/**
	 * Static, so the limit last chosen is shared by every instance; afterTextChanged resets it on
	 * each change.
	 */
	private static int maxLength = 200;
	private static final int minLength = 10;
	private EditText editor;
	private Handler handler = null;
	private boolean limitEnabled = false;

	public String getComment() {
		return editor.getText().toString();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		editor = (EditText) findViewById(R.id.editor);
		editor.addTextChangedListener(textWatcher);

	}
	
	public void setHander(Handler handler) {
	    this.handler = handler;
	}
	
	public void enableLengthLimit() {
		limitEnabled = true;
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			s.toString().trim().length();

			// Message 12 is sent on every change that leaves text, not just the first, and never
			// when the field is emptied.
			if (handler != null) {
			    if(s.toString().length()>0) {
			        Message msg = new Message();
			        msg.what = 12;
			        handler.sendMessage(msg);
			    }
			}
			
			if (limitEnabled) {
				// SpannableUtil decides whether the short limit applies; e.g. 230 characters of
				// normal text are cut to 200, and to 15 when the short limit applies.
				if (SpannableUtil.needsShortLimit(s.toString())) {
					maxLength = 15;
				} else {
					maxLength = 200;
				}
				if (s.length() > maxLength) {
					// Deleting inside afterTextChanged fires the watcher again; the second pass
					// finds the text within the limit and stops.
					s.delete(maxLength, s.length());
				}

			}
		}
	};

	public CommentEditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}
