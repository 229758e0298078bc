/*
 * A search bar made of an input field and a delete control, inflated from one layout. Callers read
 * and clear the text, add watchers, and decide what the delete control does.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;

public class SearchView extends RelativeLayout{
	
	@ViewInject(R.id.input_edit)
	private EditText inputEditView;
	@ViewInject(R.id.delete)
	private TextView deleteView;
	
	public SearchView(Context context) {
		this(context, null);
	}
	
	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.search_layout, this, true);
		// Called after inflation; the methods below use both annotated fields without null checks,
		// so they depend on this call having set them.
		ViewInjector.inject(this);
	}

	public void addTextWatcher(TextWatcher watcher) {
		inputEditView.addTextChangedListener(watcher);
	}
	
	public void requestInputFocus() {
		inputEditView.requestFocus();
	}

	public EditText getInputEditView() {
		return inputEditView;
	}
	
	public String getInputText() {
		// Trims the text, so "  shoes " gives "shoes", and input of only spaces gives "".
		return inputEditView.getEditableText().toString().trim();
	}
	
	public void clearInput() {
		// setText also notifies any TextWatcher added through addTextWatcher.
		inputEditView.setText("");
	}
	
	public void setDeleteListener(View.OnClickListener listener) {
		deleteView.setOnClickListener(listener);
	}
}
