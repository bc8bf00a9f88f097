/*
 * Checks the typed nickname on the UI thread and posts the network login to the app's cached
 * thread pool. The result comes back through a main-thread Handler. If the reply's success field
 * is "true", the user's id, nickname, sex, head image and push name are saved and MainActivity
 * replaces this screen. Any other reply, or any exception, shows a retry toast.
 */
package com.garlelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvarex.bly.R;
import com.garlelor.baoliaoyuan.MainActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.custom.ToastView;
import com.garlelor.utils.CommantUtil;
import com.garlelor.utils.NullFomat;
import com.garlelor.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs in by nickname and keeps the user in the loginMsg preferences that MyApplication reads.
 */
public class LoginActivity extends Activity {
    private EditText nickNameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        nickNameET = (EditText) findViewById(R.id.et_nickname);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                final String nickName = nickNameET.getText().toString().trim();
                if ("".equals(nickName)) {
                    ToastView.showToast(LoginActivity.this, "请输入昵称", Toast.LENGTH_SHORT);
                    return;
                }
                // The request runs off the UI thread; nickName is final so the Runnable can
                // capture it.
                MyApplication.getInstance().getCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        login(nickName);
                    }
                });
            }
        });
    }

    private void login(String nickName) {
        Map<String, String> map = new HashMap<>();
        map.put("nickName", nickName);
        Message msg = new Message();
        try {
            // Any exception from the request or from JSON parsing skips the success branch and
            // leaves msg.arg1 at 0.
            JSONObject obj = new JSONObject(CommantUtil.uploadSubmit(RequestPath.userLogin, map, new ArrayList<String>()));
            // The value is compared as a string; getString turns a JSON boolean true into "true",
            // so either form is accepted.
            if ("true".equals(obj.getString("success"))) {
                JSONObject data = obj.getJSONObject("data");
                // commit writes synchronously, so the values are on disk before the Handler opens
                // MainActivity.
                getSharedPreferences("loginMsg", Context.MODE_PRIVATE).edit()
                        .putString("userid", data.getString("id"))
                        .putString("nickName", NullFomat.nullSafeStringToEmpty(data.getString("nickName")))
                        .putString("sex", NullFomat.nullSafeStringToEmpty(data.getString("sex")))
                        .putString("headImg", NullFomat.nullSafeStringToEmpty(data.getString("headImg")))
                        .putString("pushName", NullFomat.nullSafeStringToEmpty(data.getString("pushName")))
                        .commit();
                // arg1 marks success; a new Message starts with arg1 at 0, which means failure.
                msg.arg1 = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is sent on both outcomes, so the UI always gets an answer.
        mHandler.sendMessage(msg);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there,
     * where startActivity and toasts belong.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing here means Back from the main screen does not return to the login
                // screen.
                finish();
            } else {
                ToastView.showToast(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT);
            }
        }
    };
}
