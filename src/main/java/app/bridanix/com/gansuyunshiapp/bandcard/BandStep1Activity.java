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
    private Button queryButotn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_step1);
        startscan = (Button) findViewById(R.id.startscan);
        number = (EditText) findViewById(R.id.email);
        queryButotn = (Button) findViewById(R.id.startquery);
        queryButotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        switch (arg0) {

            case 1:
                if (arg1 == 1) {
                    String str = arg2.getStringExtra("result");
                    number.setText(str);
                    queryButotn.performClick();
                    break;
                }
            default:
                break;
        }
    }

}
