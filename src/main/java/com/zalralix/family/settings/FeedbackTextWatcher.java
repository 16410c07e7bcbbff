/*
 * Caps the feedback text at 200 characters and keeps the activity's counter showing how many
 * characters remain. onTextChanged cuts off overflow, shows a toast and restores the cursor, and
 * afterTextChanged then recomputes the count. The editing flag stops the watcher from truncating
 * again while it replaces the text itself.
 */
package com.zalralix.family.settings;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalralix.family.R;

public final class FeedbackTextWatcher
    implements TextWatcher
{

    public FeedbackTextWatcher(FeedBackActivity activity, EditText editText)
    {
    	
    	    this.activity = activity;
    		maxLength = 0;
        this.editText = null;
        editing = false;
        maxLength = 200;
        this.editText = editText;
        // Cached Editable, which must be fetched again whenever setText replaces the text.
        editable = editText.getText();
    }

    public final void afterTextChanged(Editable editable)
    {
        // Reads the cached editable rather than the parameter; for example 180 characters shows
        // 20, and a truncated text shows 0.
        int remaining = this.maxLength - this.editable.length();
        activity.wordCountView.setText(String.valueOf(remaining));
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if(editing)
        	return;  
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {

    		// truncate input beyond the limit and keep the cursor inside the text
    		if(!editing && editable.length() > maxLength)
            {
                activity.showToast(activity.getString(R.string.feedback_notice_limit));
                // The cursor end is saved before replacement, reusing i.
                i = Selection.getSelectionEnd(editable);
                charsequence = editable.toString().substring(0, maxLength);
                // setText fires this watcher again synchronously, and the flag keeps that nested
                // call from re-entering truncation.
                editing = true;
                editText.setText(charsequence);
                editing = false;
                editable = editText.getText();
                // Example: pasting up to 230 characters with the cursor at 230 cuts the text to
                // 200 and clamps the cursor to 200.
                if(i > editable.length())
                {
                    i = editable.length();
                }
                Selection.setSelection(editable, i);
            }
        
    }

    private int maxLength;
    private EditText editText;
    private Editable editable;
    private boolean editing;
    final FeedBackActivity activity; 
}
