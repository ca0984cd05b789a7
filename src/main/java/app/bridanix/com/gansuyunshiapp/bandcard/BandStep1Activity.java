/*
 * Collects a card number, typed or returned by a scan screen, stores it in the shared
 * StaticStrings.card_num field and opens BandStep2Activity, which reads that field. A scan that
 * returns result code 1 fills the text field and then triggers the query button, so scanned and
 * typed numbers take the same path.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.ScanActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

public class BandStep1Activity extends AppCompatActivity {

    private Button startscan;
    private EditText number;
    private Button queryButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_step1);
        startscan = (Button) findViewById(R.id.startscan);
        number = (EditText) findViewById(R.id.email);
        queryButton = (Button) findViewById(R.id.startquery);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The number travels through the static field, not an Intent extra, so it must be
                // set before startActivity; BandStep2Activity reads it in onCreate.
                StaticStrings.card_num = number.getText().toString();
                Intent intent = new Intent(BandStep1Activity.this,BandStep2Activity.class);
                startActivity(intent);
            }
        });
        startscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BandStep1Activity.this,ScanActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {

            case 1:
                // Any other result code, such as a cancelled scan, falls through to default and
                // leaves the field unchanged.
                if (resultCode == 1) {
                    String str = data.getStringExtra("result");
                    number.setText(str);
                    // performClick runs the query listener above, so a successful scan opens the
                    // next step with no second tap.
                    queryButton.performClick();
                    break;
                }
            default:
                break;
        }
    }

}
