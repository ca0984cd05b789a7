/*
 * Shown after login when no viewing card is bound yet. The back bar only closes the screen. The
 * bind button opens the first card-binding step and closes this screen.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.bridanix.com.gansuyunshiapp.bandcard.BandStep1Activity;

//还没有绑定收视卡：先去绑卡

public class LoginSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button band = (Button) findViewById(R.id.band);
        band.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginSuccessActivity.this, BandStep1Activity.class));
                // Because this screen finishes, pressing back from the binding flow goes to the
                // screen below it instead of returning to this prompt.
                finish();
            }
        });
    }
}
