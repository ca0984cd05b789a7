/*
 * Confirmation screen after a fault report. The back bar just closes it, and the home button
 * starts MainActivity and then closes this screen.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.MainActivity;
import app.bridanix.com.gansuyunshiapp.R;

/**
 * 提交成功
 */
public class ReportSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_success);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("提交成功");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FaultReportActivity has already finished, so back lands on the screen that was
                // below the report form.
                finish();
            }
        });
        Button backhome = (Button) findViewById(R.id.backhome);
        backhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no flags, so a MainActivity goes on top of the task unless
                // its manifest launch mode says otherwise.
                Intent intent = new Intent(ReportSuccessActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
