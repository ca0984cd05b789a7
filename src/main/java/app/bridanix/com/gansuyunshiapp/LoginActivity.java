/*
 * Collects a phone number on a login screen and, once the user agrees to the terms, hands it on to
 * the password screen. onCreate binds the views in find_view and then attaches handlers in
 * setListener, and that order matters because the handlers use the fields find_view fills. The
 * accept flag is shared state: the select icon toggles it and the login button checks it. Two
 * underlined links open the same non-cancelable dialog, each loading a different page into its
 * WebView.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;

//登录验证

public class LoginActivity extends AppCompatActivity {

    EditText  number;
    EditText recphone;
    Button loginButton;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the select icon once.
     */
    boolean accept=true;
    ImageView select;
    TextView usercod;
    TextView yinsi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        find_view();
        setListener();
    }

    private  void  find_view(){
        loginButton = (Button) findViewById(R.id.email_sign_in_button);
        number = (EditText) findViewById(R.id.email);
        recphone=(EditText) findViewById(R.id.recphone);
     usercod=(TextView) findViewById(R.id.usercod);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is turned back on right after; the same pair is repeated for yinsi.
        usercod.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        usercod.getPaint().setAntiAlias(true);//抗锯齿
        yinsi=(TextView) findViewById(R.id.yinsi);
        yinsi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        yinsi.getPaint().setAntiAlias(true);//抗锯齿
        select=(ImageView) findViewById(R.id.select);

    }

    private void setListener(){

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the agreement declined only a toast appears; with it accepted but a number
                // that is not exactly 11 characters long, the click does nothing and no message is
                // shown.
                if(accept){

                    if (number.getText().length() == 11) {
                        Intent intent = new Intent(LoginActivity.this, PassWordActivity.class);
                        // Both fields are passed as plain strings; recphone is sent even when
                        // empty, since only the number's length is checked.
                        intent.putExtra("number", number.getText().toString());
                        intent.putExtra("recphone", recphone.getText().toString());
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from the password screen
                        // does not return here.
                        LoginActivity.this.finish();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips accept and swaps the icon in the same step so the picture tracks the flag:
                // one tap from the start shows unselect and sets accept to false, a second tap
                // restores both.
                if(accept){
                    select.setImageResource(R.drawable.unselect);
                    accept=false;
                }else{
                    accept=true;
                    select.setImageResource(R.drawable.select);
                }
            }
        });

usercod.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        final ProductDetailsDialog dialog = new ProductDetailsDialog(LoginActivity.this, R.style.customDialog, R.layout.dialog_useraccept_layout);
        // Neither an outside touch nor Back closes the dialog, so the update button wired below is
        // the only way to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("服务条款");
        Button button = (Button) dialog.findViewById(R.id.update);
        WebView details = (WebView) dialog
                .findViewById(R.id.details);
        details.loadUrl("http://www.portal-site.example:18009/program/dettailpage");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
});
yinsi.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {


        // Same dialog and layout as the terms link; only the title and the page loaded into the
        // WebView differ.
        final ProductDetailsDialog dialog = new ProductDetailsDialog(LoginActivity.this, R.style.customDialog, R.layout.dialog_useraccept_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("隐私协议");
        Button button = (Button) dialog.findViewById(R.id.update);
        WebView details = (WebView) dialog
                .findViewById(R.id.details);
        details.loadUrl("http://www.portal-site.example:18009/program/yinsi");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
});
    }
}
