/*
 * Collects a report against a news item and its author: the launching intent supplies nid and
 * toUid, and the user ticks one or more of seven reasons and writes an explanation. The submit
 * button runs isAllRight, which validates the form and stores reportType and reason in fields.
 * Only then does it start TipOffUp, which posts everything from a background thread and shows the
 * outcome.
 */
package com.garlelor.baoliaoyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvarex.bly.R;
import com.garlelor.custom.ToastView;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipOffActivity extends AppCompatActivity {
    private RelativeLayout back;
    private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;
    private Button button;
    private EditText ed_reason;
    private Intent intent;
    private String nid,toUid;
    /**
     * Shared between isAllRight and TipOffUp. isAllRight writes them on the UI thread before
     * execute is called, so doInBackground reads the validated values.
     */
    private String reportType = "";
    String reason= "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_off);
        intent = getIntent();
        // An extra the caller did not supply comes back as null and goes into the request map as
        // null.
        nid = intent.getStringExtra("nid");
        toUid = intent.getStringExtra("toUid");
        init();
        initListener();

    }

    private void init(){
        back= (RelativeLayout) findViewById(R.id.back);
        checkBox1= (CheckBox) findViewById(R.id.checkBox1);
        checkBox2= (CheckBox) findViewById(R.id.checkBox2);
        checkBox3= (CheckBox) findViewById(R.id.checkBox3);
        checkBox4= (CheckBox) findViewById(R.id.checkBox4);
        checkBox5= (CheckBox) findViewById(R.id.checkBox5);
        checkBox6= (CheckBox) findViewById(R.id.checkBox6);
        checkBox7= (CheckBox) findViewById(R.id.checkBox7);
        ed_reason= (EditText) findViewById(R.id.ed_reason);
        button= (Button) findViewById(R.id.button);
    }


    private void initListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipOffActivity.this.finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAllRight()){
                    new TipOffUp().execute();
                }
            }
        });
    }

    private boolean isAllRight(){
        boolean issuccess=false;
        // Validation stops at the first problem and shows a long toast: first when no box is
        // ticked, then when the reason is empty after trimming. Either case returns false.
        if(!checkBox1.isChecked()&&!checkBox2.isChecked()&&!checkBox3.isChecked()&&!checkBox4.isChecked()&&
                !checkBox5.isChecked()&&!checkBox6.isChecked()&&!checkBox7.isChecked()){
            ToastView.showToast(TipOffActivity.this,"请选择至少一项举报理由",Toast.LENGTH_LONG);
        }else{
            reason=ed_reason.getText().toString().trim();
            if("".equals(reason)){
                ToastView.showToast(TipOffActivity.this,"请详细说明举报理由",Toast.LENGTH_LONG);
            }else{
                // Reset first, so a repeated submission does not append to the previous value.
                reportType="";
                if(checkBox1.isChecked()){
                    reportType=reportType+"1";
                }
                if(checkBox2.isChecked()){
                    reportType=reportType+"2";
                }
                if(checkBox3.isChecked()){
                    reportType=reportType+"3";
                }
                if(checkBox4.isChecked()){
                    reportType=reportType+"4";
                }
                if(checkBox5.isChecked()){
                    reportType=reportType+"5";
                }
                if(checkBox6.isChecked()){
                    reportType=reportType+"6";
                }
                if(checkBox7.isChecked()){
                    reportType=reportType+"7";
                }
                // Commas are inserted from the end backwards so the earlier indices stay valid.
                // For example, boxes 2, 5 and 7 give "257"; i=2 yields "25,7", then i=1 yields
                // "2,5,7". A single box such as "3" skips the loop.
                StringBuffer sb = new StringBuffer(reportType);
                for(int i = sb.length()-1;i>0;i--){
                    sb.insert(i,",");
                }
                reportType = sb.toString();
                issuccess=true;
            }
        }
        return issuccess;
    }


    class TipOffUp extends AsyncTask<String, String, String> {
        /**
         * These start empty, so if the request fails before success is read, onPostExecute takes
         * the failure branch.
         */
        private String resul="",code="",success = "",message="";
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", MyApplication.getInstance().getUserId_2());
            map.put("toUid", toUid);
            map.put("nid", nid);
            map.put("reportType", reportType);
            map.put("reportReason", reason);
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.reportUserNews, map, new ArrayList<String>());
                JSONObject obj = new JSONObject(result);
                success = obj.getString("success");
                // success is stored before code, message and data are read, so a reply with
                // success "true" but missing later keys still counts as success, with message left
                // empty.
                code=obj.getString("code");
                message = obj.getString("message");
                JSONArray data = obj.getJSONArray("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The results travel to onPostExecute through the fields, not through this return
            // value.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread. On success, the server message is appended to the thank-you
            // toast and the screen closes 1.5 s later so the toast can be read. Any other value,
            // including "", shows the busy-network toast and leaves the screen open.
            if (success .equals("true") ) {
                ToastView.showToast(TipOffActivity.this,"举报成功，非常感谢！"+message,Toast.LENGTH_SHORT);
                Handler h=new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipOffActivity.this.finish();
                    }
                },1500);
            } else {
                ToastView.showToast(TipOffActivity.this,"网络繁忙！",Toast.LENGTH_SHORT);
            }
            super.onPostExecute(s);
        }
    }
}
