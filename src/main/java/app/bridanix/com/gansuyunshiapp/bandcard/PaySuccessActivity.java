/*
 * Success screen after a card payment; it shows the order price kept in StaticStrings with a "元"
 * suffix and offers a button back to MainActivity.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.MainActivity;
import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

/**
 * 绑卡支付成功
 */
public class PaySuccessActivity extends AppCompatActivity {
    TextView price;
    Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        price=(TextView)findViewById(R.id.price);
        start=(Button)findViewById(R.id.email_sign_in_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                // Starts MainActivity without finishing this screen or setting Intent flags, so
                // this screen stays on the back stack.
                startActivity(intent);
            }
        });
        price.setText(StaticStrings.order_price+"元");
    }
}
