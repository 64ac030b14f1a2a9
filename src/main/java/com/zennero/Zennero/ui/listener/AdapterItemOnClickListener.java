/*
 * The position is the row's index in the adapter whose view was tapped.
 */
package com.zennero.Zennero.ui.listener;

import android.view.View;

/**
 * Told which view of which adapter row was tapped.
 */
public interface AdapterItemOnClickListener {
    void onClick(View v, int position);
}
