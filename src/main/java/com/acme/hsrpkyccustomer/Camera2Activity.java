/*
 * Hosts Camera2BasicFragment in R.id.container. Whenever the activity finishes, it reports
 * RESULT_OK to its caller and echoes back the EXTRA_OUTPUT parcelable from the launching Intent
 * under the "output" key.
 */
package com.acme.hsrpkyccustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

public class Camera2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        // Only on a fresh start, because after recreation the FragmentManager restores the
        // fragment itself and adding it again would stack a duplicate.
        if (null == savedInstanceState) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, Camera2BasicFragment.newInstance())
                    .commit();
        }
    }
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("output", (Parcelable) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Log.e("Result_OK", String.valueOf(RESULT_OK));
        setResult(RESULT_OK,intent);
        super.finish();
    }
}
