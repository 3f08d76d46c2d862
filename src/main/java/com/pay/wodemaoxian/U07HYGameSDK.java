/*
 * Connects a Unity game to Alipay payments. pay() pulls the out_trade_no out of the order string
 * into orderNo, then hands the string to payAli. payAli runs the blocking PayTask.payV2 call on a
 * new thread and posts the result map to mHandler. The handler runs on the Unity activity's main
 * looper and shows a toast; on status "9000" it also sends "100,<orderNo>" to the Unity object
 * PayObject through callUnity. The Unity activity and the handler are both created lazily by
 * getActivity, which the pay thread calls before it posts.
 */
package com.pay.wodemaoxian;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class U07HYGameSDK {

    private int REQUEST_PAY = 1;
    private int REQUEST_LOGIN=2;
    //unity activity
    private Activity _unityActivity;
    // 通过反射获取Unity当前的Activity
    Activity getActivity(){
        // The activity is looked up once and then cached. If reflection fails, the exception is
        // swallowed, null is returned, mHandler stays unset, and the lookup is tried again on the
        // next call.
        if (_unityActivity==null){
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                // currentActivity is a static field, so the argument passed to get is ignored.
                _unityActivity=(Activity) classtype.getDeclaredField("currentActivity").get(classtype);
                if(mHandler==null){
                    initHandler();
                }

            } catch (ClassNotFoundException e) {

            }catch (IllegalAccessException e){

            }catch (NoSuchFieldException e){

            }

        }
        return _unityActivity;
    }
    /**
     * SDK支付标志
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 支付成功
     */
    private static final int PAY_STATUS_OK = 100;
    Handler mHandler;
    private void initHandler(){
        // Bound to the main looper so the toasts and the Unity message run on the UI thread, not
        // on the payment thread.
        mHandler=new Handler(_unityActivity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        Log.d("ActPay",payResult.toString());
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为"9000"则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(_unityActivity, "支付成功", Toast.LENGTH_SHORT).show();
                            // orderNo is the value saved by the most recent pay() call, so the
                            // message looks like "100,A1".
                            callUnity("PayObject", "PayResult",PAY_STATUS_OK+","+orderNo);
                        } else {
                            Toast.makeText(_unityActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }
    /**
     * 向Unity发送消息
     */
    public  boolean  callUnity(String gameObject, String functionName, String args){
        boolean success = false;
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver is ignored. Any reflective failure below
            // shows the exception text as a toast and returns false.
            method.invoke(classtype, gameObject, functionName, args);
            success = true;
        } catch (ClassNotFoundException e) {
            success = false;
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }catch (NoSuchMethodException e)
        {
            success = false;
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }catch (IllegalAccessException e){
            success = false;
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }catch (InvocationTargetException e){
            success = false;
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return success;
    }
    String orderNo;
    public void pay(String ali_info){
        // Decodes percent-escapes, then keeps only the text between out_trade_no":" and the next
        // quote; (?s) lets the match span newlines. Example: {"out_trade_no":"A1","total":"1"}
        // gives A1. With no match, replaceAll leaves the whole decoded string.
        orderNo = Uri.decode(ali_info).replaceAll("(?s).*out_trade_no\":\"([^\"]*).*", "$1");
        // The undecoded string is what goes to Alipay.
        payAli(ali_info);
    }
    private void payAli(final String ali_info){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // payV2 blocks until the payment flow ends, which is why it runs off the UI
                // thread.
                Map<String, String> result = alipay.payV2(ali_info, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // mHandler was created by the getActivity call above if the lookup succeeded.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    public void showToast(String text){
        Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
    }
}
