/*
 * Requests a virtual account payment code from a server and hands the answer on to VAResultAlfa.
 * initData pulls a serialized DokuResponse out of the Intent extras and caches its order info and
 * Android parameters. The submit button then checks the phone-state permission, asks for it first
 * if it is missing, and starts VirtualAccountPayment. That task builds a JSON request with a SHA-1
 * digest field on a background thread and posts it to Constants.URL_REQUEST_VACODE. Back on the UI
 * thread it opens the result screen, finishes with RESULT_CANCELED, or shows a failure toast and
 * keeps the screen open.
 */
package com.ixviza.doku;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.sdk.bean.DokuResponse;
import com.dradenor.sdk.bean.ErrorCode;
import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.utils.ToastUtil;
import com.ixviza.fish.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAccountAlfa extends AppCompatActivity {

    /**
     * Set only by initData when extras exist; the payment task dereferences all three fields, so
     * they have to be filled before submit is pressed.
     */
    private DokuResponse dokuResponse;
    private DokuResponse.OrderInfoBean orderInfoBean;
    private DokuResponse.OrderInfoBean.AndroidParamBean paramBean;

    Button btnSubmit;

    /**
     * Request code that ties the phone-state permission request to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PHONE = 1;
    private static String[] PERMISSION_PHONE = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Used by the payment task for the device ID, which goes into both the request and its digest.
     */
    TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.va_alfa);
        // Applies the font to the text and the button; setupLayout looks up its own local Button,
        // separate from the btnSubmit field assigned further down.
        setupLayout();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Payment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing with RESULT_CANCELED reports a cancellation to the launching activity.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        initData();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task reads the device ID, which needs READ_PHONE_STATE; when the permission
                // is missing it is requested first, and the payment is started from
                // onRequestPermissionsResult once it is granted.
                if (ActivityCompat.checkSelfPermission(VirtualAccountAlfa.this, PERMISSION_PHONE[0]) != PackageManager.PERMISSION_GRANTED) {
                    getPermissionFirst();
                } else {
                    new VirtualAccountPayment().execute();
                }
            }
        });
    }

    private void initData() {
        // With no extras, dokuResponse, orderInfoBean and paramBean all stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            dokuResponse = (DokuResponse) bundle.getSerializable("DokuResponse");
            orderInfoBean = dokuResponse.getOrderInfo();
            paramBean = orderInfoBean.getAndroid_param();

            LogUtil.e("dokuResponse: " + dokuResponse.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissionFirst() {
        // Asks for READ_PHONE_STATE under REQUEST_PHONE; the user's answer arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(VirtualAccountAlfa.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
        } else {
            ActivityCompat.requestPermissions(VirtualAccountAlfa.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHONE) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial and only shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new VirtualAccountPayment().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupLayout() {
        TextView textVa = findViewById(R.id.textVa);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        AppUtil.applyFont(getApplicationContext(), textVa, "fonts/dokuregular.ttf");
        AppUtil.applyFont(getApplicationContext(), btnSubmit, "fonts/dokuregular.ttf");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Runs the request in three steps: onPreExecute shows a progress dialog, doInBackground builds
     * and posts the request off the UI thread, and onPostExecute closes the dialog and routes on
     * the reply.
     */
    private class VirtualAccountPayment extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VirtualAccountAlfa.this);
            pDialog.setMessage("Mohon Tunggu ...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog before onPostExecute runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Stays null when the reply cannot be parsed as JSON, and onPostExecute treats null as
            // a failure.
            JSONObject defResp = null;

            try {
                JSONObject jGroup = new JSONObject();
                try {
                    String res_name = "" + dokuResponse.getUserId();
                    String res_data_mobile_phone = paramBean.getMOBILEPHONE();
                    String res_data_email = paramBean.getEMAIL();
                    String res_data_address = paramBean.getADDRESS();
                    String req_transaction_id = orderInfoBean.getCode();

                    // res_words is the SHA-1 of amount + mall id + shared key + merchant
                    // transaction id + "360" + device ID, joined in that order; the digest depends
                    // on that order, and the shared key goes into it without being put in the
                    // request itself.
                    String res_words = AppUtil.SHA1(paramBean.getAMOUNT()+orderInfoBean.getMall_id()+orderInfoBean.getShared_key()+paramBean.getTRANSIDMERCHANT()+"360"+telephonyManager.getDeviceId());

                    jGroup.put("req_device_id", telephonyManager.getDeviceId());
                    jGroup.put("res_name", res_name);
                    jGroup.put("res_data_mobile_phone", res_data_mobile_phone);
                    jGroup.put("res_data_email", res_data_email);
                    jGroup.put("res_data_address", res_data_address);
                    jGroup.put("req_transaction_id", req_transaction_id);
                    jGroup.put("res_words", res_words);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtil.e("request VA: " + jGroup.toString());

                // The form carries a single field, data, holding the whole JSON request as text.
                List<NameValuePair> data = new ArrayList<NameValuePair>(3);
                data.add(new BasicNameValuePair("data", jGroup.toString()));

                // A blocking network call, safe here only because it runs on the background
                // thread; its string reply is logged and then parsed.
                String conResult = ApiConnection.httpsConnection(VirtualAccountAlfa.this, Constants.URL_REQUEST_VACODE, data);
                LogUtil.e("DATA PAYMENT: " + conResult);

                // A reply that is not valid JSON throws JSONException here, which is caught below,
                // so the task returns null.
                defResp = new JSONObject(conResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return defResp;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed first so the dialog closes on every outcome.
            pDialog.dismiss();
            if (json != null) {
                LogUtil.e("json: " + json.toString());

                try {
                    // An errorCode other than ErrorCode.SUCCESS shows a failure toast and keeps
                    // the screen open. On success, a res_response_code equal to "0000"
                    // (case-insensitive) opens VAResultAlfa, and any other code finishes the
                    // screen with RESULT_CANCELED.
                    int errorCode = json.getInt("errorCode");
                    if (errorCode == ErrorCode.SUCCESS) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // The amount and merchant transaction id are added so that VAResultAlfa
                        // gets them together with the server data in one JSON string.
                        jsonObject.put("res_amount", paramBean.getAMOUNT());
                        jsonObject.put("res_invoice", paramBean.getTRANSIDMERCHANT());

                        if (jsonObject.getString("res_response_code").equalsIgnoreCase("0000") && jsonObject != null) {
                            Intent intent = new Intent(getApplicationContext(), VAResultAlfa.class);
                            intent.putExtra("data", jsonObject.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    } else {
                        ToastUtil.showShort(VirtualAccountAlfa.this, R.string.text_payment_failed);
                    }
                } catch (JSONException e) {
                    LogUtil.e(e.toString());
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                    e.printStackTrace();
                }
            } else {
                // A null result means the reply was not parsed, so the screen stays open with a
                // failure toast and the submit button can be pressed again.
                ToastUtil.showShort(VirtualAccountAlfa.this, R.string.text_payment_failed);
            }
        }
    }
}
