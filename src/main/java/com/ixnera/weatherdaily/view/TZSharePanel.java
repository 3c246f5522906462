/*
 * Inflates its layout into itself, routes clicks from three image buttons and a cancel button to
 * itself, and passes each clicked view's id to a listener taken from the hosting context.
 */
package com.ixnera.weatherdaily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixnera.weatherdaily.R;

public class TZSharePanel extends RelativeLayout implements View.OnClickListener {
    private ImageButton button0;
    private ImageButton button1;
    private ImageButton button2;
    private Button buttonCancel;

    public ImageButton getButton0() {
        return button0;
    }

    public ImageButton getButton1() {
        return button1;
    }

    public ImageButton getButton2() {
        return button2;
    }

    /**
     * Public, so callers may replace the listener set by the constructor.
     */
    public TZSharePanelClickListener mylistener;

    public TZSharePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the views as children, which the findViewById
        // lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.sharepanel_layout, this);
        // The hosting context is expected to implement TZSharePanelClickListener.
        mylistener = (TZSharePanelClickListener) context;
        button0 = findViewById(R.id.btn_wxchat);
        button1 = findViewById(R.id.btn_wxtimeline);
        button2 = findViewById(R.id.btn_weibo);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        buttonCancel = findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel also arrives here, so the listener must tell buttons apart by id; the panel
        // itself never hides.
        mylistener.click(v.getId());
    }

    public interface TZSharePanelClickListener {
        void click(int btnid);
    }
}
