/*
 * Settings screen that lets the user go back, clear cached data, rate the app in a market app,
 * open the about page or log out; the share entry only shows a toast. GetCacheSize works out the
 * cache size off the main thread each time the screen resumes and again after a clear, then writes
 * it into tv_size. Logging out asks for confirmation, clears the "loginMsg" preferences, starts
 * WelcomeActivity and finishes this screen.
 */
package com.garlelor.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.WelcomeActivity;
import com.garlelor.custom.ToastView;
import com.garlelor.update.dialog.SweetAlertDialog;
import com.garlelor.utils.ClearUtil;
import com.garlelor.voicerecord.DBHelper;

public class SettingsAcivity extends Activity {
    private RelativeLayout back, rl_clear, rl_share, rl_score, about_us;
    private TextView tv_size;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        init();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task runs on every resume, so the shown size is current whenever the screen comes
        // back into view.
        new GetCacheSize().execute();

    }

    private void init() {
        back = (RelativeLayout) findViewById(R.id.back);
        rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);
        about_us = (RelativeLayout) findViewById(R.id.about_us);
        tv_size = (TextView) findViewById(R.id.tv_size);
        button = (Button) findViewById(R.id.button3);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes the voice-record database through DBHelper, then the app cache
                // directory and the external SoundRecorder directory.
                DBHelper db = new DBHelper(SettingsAcivity.this);
                db.deleteDatabases();
                // 清空应用缓存目录
                ClearUtil.deleteFolderFile(getApplication().getCacheDir() + "", true);
                // 清空外部存储的录音目录
                ClearUtil.cleanCustomCache(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                // The deletes run on the main thread before this line, so the new size is measured
                // after they finish.
                new GetCacheSize().execute();
            }
        });
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastView.showToast(SettingsAcivity.this, "暂未开放分享功能", Toast.LENGTH_SHORT);
            }
        });

        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsAcivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        rl_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the market scheme, startActivity throws and the catch
                    // shows a dialog instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    new AlertDialog.Builder(SettingsAcivity.this).setMessage("您的手机还没有应用市场，请下载后再评分！").setPositiveButton("确定", null).show();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(SettingsAcivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("退出!").setContentText("是否退出当前账号？").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        SharedPreferences sp = getSharedPreferences("loginMsg",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor dEditor = sp.edit();
                        // commit writes the cleared preferences synchronously, so they are empty
                        // before WelcomeActivity starts.
                        dEditor.clear().commit();
                        Intent intent = new Intent(SettingsAcivity.this,
                                WelcomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the settings screen, so going back from the welcome
                        // screen does not return here.
                        finish();
                    }
                }).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * 异步任务获取缓存大小
     */
    class GetCacheSize extends AsyncTask<String, String, String> {
        /**
         * Starts at "0"; if getTotalCacheSize throws, doInBackground returns this default, and
         * that is what is shown.
         */
        String size = "0";

        /**
         * 主要是用于异步后台操作代码块
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                size = ClearUtil.getTotalCacheSize(getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        }

        /**
         * 主要是更新ui,运行于ui线程
         */
        @Override
        protected void onPostExecute(String s) {
            // Uses the field rather than s; both hold the same value because doInBackground
            // returns size.
            tv_size.setText(size + "");
            super.onPostExecute(s);
        }
    }
}
