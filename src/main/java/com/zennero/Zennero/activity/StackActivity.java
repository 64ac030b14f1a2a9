package com.zennero.Zennero.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.R;

/**
 * Universal activity use to provide stack style in nav bar
 * sub activity should override this to implement its own menu
 */
public class StackActivity extends BaseActivity {

    /**
     * Replaces the standard action bar content with the stack_actionbar layout, which holds a
     * title and a back button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView only after this onCreate returns, so the request still
        // comes before any content is added.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // set action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.stack_actionbar, null);
            // Falls back to "Zennero" when the activity has no title.
            if (getTitle() != null) {
                ((TextView) v.findViewById(R.id.stack_actionbar_title)).setText(getTitle());
            } else {
                ((TextView) v.findViewById(R.id.stack_actionbar_title)).setText("Zennero");
            }
            // Routing through onBackPressed lets subclass overrides, such as the one in
            // ViewBeatsActivity, apply to this button.
            v.findViewById(R.id.stack_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_gray)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle action when user press back button - icon at top left
        if (item.getItemId() == android.R.id.home) {
            // The home item also goes through onBackPressed, and the superclass result is still
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Define action when user press back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Define view of this activity
     *
     * @param view
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * define title of this activity
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The default title display is turned off in onCreate, so the custom label is updated here
        // instead. A null title clears it.
        if (title != null) {
            ((TextView) findViewById(R.id.stack_actionbar_title)).setText(title);
        } else
            ((TextView) findViewById(R.id.stack_actionbar_title)).setText("");
    }
}
