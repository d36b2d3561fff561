/*
 * Builds a dropdown of full addresses from the part typed before the first '@' and a fixed list of
 * domains. A TextWatcher hands each new text to updateSuggestions. That method refills the adapter
 * only when the part before '@' has changed, and then filters the dropdown against the whole text,
 * so typing letters after '@' narrows the list.
 */
package com.evralix.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * An e-mail field that, once '@' is typed, offers the common mail domains to complete the
 * address.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {
            "gmail.com", "qq.com", "163.com", "126.com", "outlook.com", "hotmail.com", "yahoo.com",
            "sina.com", "icloud.com"};

    private ArrayAdapter<String> adapter;
    /**
     * The part before '@' that the adapter's entries were last built from. It starts empty, so
     * text without '@' matches it and adds nothing.
     */
    private String user = "";

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // With a threshold of 1, a single character is enough for enoughToFilter to allow
        // filtering.
        setThreshold(1);
        // Starts with no entries; updateSuggestions fills it.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>());
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions(s.toString());
            }
        });
    }

    /** Offers "name@domain" for every domain once the text holds '@'; the list filters by what is typed. */
    private void updateSuggestions(String text) {
        int at = text.indexOf('@');
        // at > 0 needs at least one character before '@'. "ann" and "@x" both give "", while
        // "ann@g" gives "ann".
        String newUser = at > 0 ? text.substring(0, at) : "";
        // With the same user part, the entries already fit and are left as they are.
        if (!newUser.equals(user)) {
            user = newUser;
            adapter.clear();
            if (at > 0) {
                for (String domain : DOMAINS) {
                    adapter.add(user + "@" + domain);
                }
            }
            if (enoughToFilter()) {
                adapter.getFilter().filter(text, this);
            }
        }
    }
}
