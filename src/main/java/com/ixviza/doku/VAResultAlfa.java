/*
 * Shows the pay code, amount and invoice taken from a JSON string in the "data" extra. The back
 * arrow and the done button both just close the screen.
 */
package com.ixviza.doku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradenor.sdk.utils.LogUtil;
import com.ixviza.fish.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the Alfamart payment code the server gave for a virtual-account request.
 */
public class VAResultAlfa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.va_result_alfa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Payment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String text = getIntent().getStringExtra("data");
        try {
            // A missing extra is raised as a JSON error so that it takes the same log-and-close
            // path as text that does not parse.
            if (text == null) {
                throw new JSONException("no data");
            }
            // optString gives an empty string for a missing key, so a reply that lacks some fields
            // shows blanks rather than closing the screen.
            JSONObject data = new JSONObject(text);
            ((TextView) findViewById(R.id.textPayCode)).setText(data.optString("res_pay_code"));
            ((TextView) findViewById(R.id.textAmount)).setText(data.optString("res_amount"));
            ((TextView) findViewById(R.id.textInvoice)).setText(data.optString("res_invoice"));
        } catch (JSONException e) {
            LogUtil.e("VAResultAlfa bad data: " + e);
            // The layout is already inflated, so closing here is what keeps an empty result screen
            // from staying up.
            finish();
        }
    }
}
