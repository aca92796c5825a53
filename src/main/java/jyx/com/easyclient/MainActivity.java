package jyx.com.easyclient;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: asks the user to accept the user agreement and leaves when it is declined.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserAgreementDialog(this, v -> {
            if (v.getId() == R.id.agreement_dialog_no) {
                finish();
            }
        }).show();
    }
}
