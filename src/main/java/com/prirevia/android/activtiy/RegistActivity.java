/*
 * Shows either the tutorial or the registration screen in its container, depending on launch
 * extras. The choice is made on every onCreate, with no savedInstanceState check.
 */
package com.prirevia.android.activtiy;

import android.app.Activity;
import android.os.Bundle;

import com.prirevia.android.R;
import com.prirevia.android.fragment.regist.RegistFragment;
import com.prirevia.android.fragment.regist.TutoFragment;

public class RegistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        // A missing "isViewTuto" counts as true, so the tutorial is the default. The "isRegist"
        // extra, also true by default, is passed on to it as the "regist" argument.
        if (getIntent().getBooleanExtra("isViewTuto", true)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("regist", getIntent().getBooleanExtra("isRegist", true));
            TutoFragment tutoFragment = new TutoFragment();
            tutoFragment.setArguments(bundle);

            getFragmentManager().beginTransaction()
                    .replace(R.id.main_container, tutoFragment, TutoFragment.class.getName())
                    .commit();
        } else {
            RegistFragment registFragment = new RegistFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_container, registFragment, RegistFragment.class.getName())
                    .commit();
        }
    }
}
