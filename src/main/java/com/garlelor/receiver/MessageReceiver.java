/*
 * Turns push-service callbacks into app actions. A shown notification is saved with a local
 * timestamp through NotificationService, and then the fixed broadcast is sent. A clicked
 * notification opens the activity that matches the "pushType" field in its custom JSON. A
 * pass-through text message updates counters and flags on the MyApplication singleton and tells
 * MainActivity which page to refresh, or it posts a Danmu on EventBus. The register, unregister
 * and tag callbacks only log their result. The click and text callbacks both write the same
 * pushType field.
 */
package com.garlelor.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.garlelor.baoliaoyuan.MainActivity;
import com.garlelor.baoliaoyuan.MyApplication;
import com.garlelor.danmu.mode.Danmu;
import com.garlelor.personalcenter.MessageCenterActivity;
import com.garlelor.personalcenter.MyFansActivity;
import com.garlelor.personalcenter.MyfollowActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 信鸽推送接收并处理后事推送信息广播
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	/**
	 * Holds the last pushType parsed by either callback and is kept between calls, so a message
	 * whose custom content has no pushType is routed by the value an earlier message left on this
	 * instance.
	 */
	private String pushType;
	private static final String TAG = "MessageReceiver";
	
	/**
	 * Built once per receiver instance and sent again for each shown notification; it carries only
	 * the action and no extras.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	// 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // Second precision on a 24-hour clock, taken from the device clock when the callback runs,
        // not from the push payload.
        notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(Calendar.getInstance().getTime()));
        // The entry is stored before the broadcast, so a listener that reloads from the store when
        // the broadcast arrives finds it.
        NotificationService.getInstance(context).save(notific);
        context.sendBroadcast(intent);
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Zero means success; any other value is logged along with the code.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 设置tag
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is wrapped in quotes, so an empty or space-padded name can be seen in
            // the log.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 删除tag
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // Empty content or a JSON parse error leaves pushType unchanged; the exception is only
        // printed.
        String msg = message.getCustomContent();
		if (msg != null && msg.length() != 0) {
			try {
				JSONObject obj = new JSONObject(msg);
				if (!obj.isNull("pushType")) {// 消息通知的类型
					pushType = obj.getString("pushType");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        String text = "";
        // An action type other than 0 or 2 leaves text empty, and an empty line is logged.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击，按推送类型打开对应页面
        	text = "通知被打开 :" + message;
        	if("push_attention_new_news".equals(pushType)){//我有的关注有更新的消息
        		Intent myFollowIntent = new Intent(context,MyfollowActivity.class);
        		// The receiver's Context is not an Activity, and Android refuses startActivity
        		// from such a context unless FLAG_ACTIVITY_NEW_TASK is set.
        		myFollowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myFollowIntent);
        	}else if("push_new_fans".equals(pushType)){//新增粉丝
        		Intent myFansIntent = new Intent(context,MyFansActivity.class);
        		myFansIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myFansIntent);
        	}else if("push_news_new_comment".equals(pushType)){//有人评论你的爆料
        		// A new comment or a reply opens the message center with no "index" extra; likes,
        		// tips, collects and shares pass index 2.
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_someonecomment_new_commnet".equals(pushType)){//有人回复你的评论
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_new_assist".equals(pushType)){//有人赞你的爆料
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		messageCenterIntent.putExtra("index", 2);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_new_pay".equals(pushType)){//有人打赏你的爆料
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		messageCenterIntent.putExtra("index", 2);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_new_collect".equals(pushType)){//有人收藏你的爆料
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		messageCenterIntent.putExtra("index", 2);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_new_share".equals(pushType)){//有人分享你的爆料
        		Intent messageCenterIntent = new Intent(context,MessageCenterActivity.class);
        		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		messageCenterIntent.putExtra("index", 2);
        		context.startActivity(messageCenterIntent);
        	}else if("push_news_nowview_new_comment".equals(pushType)){//当前页面显示新的评论
        		
        	}else if("push_money_autogetcash_success".equals(pushType)){//你的自动提现打款成功
        		
        	}
        } else if (message.getActionType() == 2L) {
            // 通知被清除
        	text = "通知被清除 :" + message;
        }
        // Logged at error level for both the click case and the clear case.
        Log.e(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Zero means registration succeeded; otherwise the SDK's error code is appended to the log
        // text.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    	String text = "收到消息:" + message.toString();
		// Without custom content, or without a pushType key, nothing but the log line happens.
		String msg = message.getCustomContent();
		if (msg != null && msg.length() != 0) {
			try {
				JSONObject obj = new JSONObject(msg);
				if (!obj.isNull("pushType")) {// 消息通知的类型
					pushType = obj.getString("pushType");
					// A followed-account update sets the "guan" flag and refreshes page 2 without
					// touching the push counter.
					if("push_attention_new_news".equals(pushType)){//我有的关注有更新的消息
						MyApplication.getInstance().setGuan(true);
						MainActivity.notifyPage(2);
					}else if("push_new_fans".equals(pushType)){//新增粉丝
						// Each social or cash message raises pushCount by one and refreshes page
						// 1; for example, two new-fan messages and one comment raise it by 3.
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MainActivity.notifyPage(1);
						
						
					}else if("push_news_new_comment".equals(pushType)){//有人评论你的爆料
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						// setBao(true) is called only for comments, likes, tips and collects, not
						// for fans, replies, shares or cash messages.
						MyApplication.getInstance().setBao(true);
						MainActivity.notifyPage(1);
						
					}else if("push_news_someonecomment_new_commnet".equals(pushType)){//有人回复你的评论
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MainActivity.notifyPage(1);
						
					}else if("push_news_new_assist".equals(pushType)){//有人赞你的爆料
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MyApplication.getInstance().setBao(true);
						MainActivity.notifyPage(1);
						
					}else if("push_news_new_pay".equals(pushType)){//有人打赏你的爆料
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MyApplication.getInstance().setBao(true);
						MainActivity.notifyPage(1);
						
					}else if("push_news_new_collect".equals(pushType)){//有人收藏你的爆料
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MyApplication.getInstance().setBao(true);
						MainActivity.notifyPage(1);
						
					}else if("push_news_new_share".equals(pushType)){//有人分享你的爆料
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MainActivity.notifyPage(1);
					}
					else if("push_money_autogetcash_success".equals(pushType)){//你的自动提现打款成功
						MyApplication.getInstance().setPushCount(MyApplication.getInstance().getPushCount()+1);
						MainActivity.notifyPage(1);
					}
					else if("push_news_new_news_of_nouse_user".equals(pushType)){//新手用户新的爆料进入系统      
						
						// The static flag is set before notifyPage(3), so the page is already
						// flagged by the time it is told to refresh.
						MainActivity.isFresh = true;
						Log.i("TTTT", "**********");
						MainActivity.notifyPage(3);
					}else if("push_news_nowview_new_comment".equals(pushType)){//当前页面显示新的评论     
						// "detail" holds a second JSON document stored as a string, so it is
						// parsed on its own; if it lacks uid, nickName, headImg or content, a
						// JSONException is thrown and nothing is posted.
						String detail = obj.getString("detail");
						JSONTokener commentsParser = new JSONTokener(detail);
						JSONObject json = (JSONObject) commentsParser.nextValue();
						Danmu danmu = new Danmu(2L, json.getInt("uid"), json.getString("nickName"), "Comment", json.getString("headImg"),json.getString("content"));
					    // The Danmu goes to the default EventBus, so any registered subscriber for
					    // Danmu receives it on this thread.
					    EventBus.getDefault().post(danmu);
					}
				}
			
			} catch (JSONException e) {
				// State already changed before a JSONException stays changed; the message is still
				// logged below.
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);

    }

}
