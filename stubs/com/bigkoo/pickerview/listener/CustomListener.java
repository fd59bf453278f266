// Stand-in for com.bigkoo.pickerview.listener.CustomListener of the Android-PickerView library
// (the version the app used is not served by the registries): lets the app set up its custom
// picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
