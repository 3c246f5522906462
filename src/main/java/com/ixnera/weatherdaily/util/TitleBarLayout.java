/*
 * A compound title bar that inflates titlebar_layout into itself and exposes its title text and
 * its back and right buttons through getters. The back button closes the hosting activity.
 */
package com.ixnera.weatherdaily.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.weatherdaily.R;

public class TitleBarLayout extends LinearLayout {

    private Button button;

    private TextView textView;

    private Button buttonRight;

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    /**
     * This two-argument constructor is the one the framework uses when the bar is inflated from
     * XML.
     */
    public TitleBarLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this);
        textView = findViewById(R.id.textview_title);
        button = findViewById(R.id.button_back);
        buttonRight = findViewById(R.id.button_right);
        // The click casts the view's context to Activity, so the bar must be created with an
        // Activity context; otherwise a back click throws ClassCastException.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

}
