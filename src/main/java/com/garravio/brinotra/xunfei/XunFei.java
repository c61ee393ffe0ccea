/*
 * Wraps a speech recognizer and its built-in dialog so a caller receives dictated text as a plain
 * string. The constructor runs init, which creates the recognizer, the dialog and the preferences
 * store that setParam reads. speak must come after that: it stores the caller's listener, applies
 * the parameters and shows the dialog. Results then arrive in mRecognizerDialogListener, which
 * joins the recognized words, drops punctuation and passes any non-empty text to the stored
 * listener.
 */
package com.garravio.brinotra.xunfei;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.garravio.brinotra.util.Common;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunFei {
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private Context context;
    // 引擎类型
    private String mEngineType = "cloud";
    // 语音听写
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    /**
     * Name of the preferences store from which setParam reads language, endpoint and punctuation
     * settings.
     */
    public static final String PREFER_NAME = "com.iflytek.setting";
    private SharedPreferences mSharedPreferences;
    private SpeakResultListener listener;

    /**
     * init runs here so the recognizer, dialog and preferences exist before speak or setParam use
     * them.
     */
    public XunFei(Context context) {
        this.context = context;
        init();
    }

    /**
     * Calling it again replaces the recognizer and dialog with new ones; the dialog gets its
     * result listener only later, in speak.
     */
    public void init() {
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        // 初始化听写Dialog
        mIatDialog = new RecognizerDialog(context, mInitListener);
        mSharedPreferences = context.getSharedPreferences(PREFER_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * The listener is replaced on each call, so later results go only to the newest caller.
     */
    public void speak(SpeakResultListener listener) {
        this.listener = listener;
        setParam();
        // Attaching the listener right before show ties this session's results to the listener
        // stored above.
        mIatDialog.setListener(mRecognizerDialogListener);
        mIatDialog.show();
    }

    /**
     * Only logs the init code; speak neither waits for nor checks it.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Common.println("SpeechRecognizer init() code = " + code);
        }
    };

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Common.println("识别结果:" + results.getResultString());
            String str = "";
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());

                // Words sit in the "ws" array, each with candidates in "cw"; every candidate's "w"
                // text is appended, not just the first.
                JSONArray jsonArray = resultJson.optJSONArray("ws");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray itemJsonArray = jsonArray.optJSONObject(i).optJSONArray("cw");
                    for (int j = 0; j < itemJsonArray.length(); j++) {
                        String w = itemJsonArray.optJSONObject(j).optString("w");
                        Common.println("jsonObject:" + itemJsonArray.optJSONObject(j).optString("w"));
                        // 跳过标点
                        if (w.endsWith("。") || w.endsWith("，") || w.endsWith(".") || w.endsWith(","))
                            continue;
                        str += w;
                    }
                }
                // The sequence number is only logged, not used to order or merge fragments.
                String sn = resultJson.optString("sn");
                Common.println(":str:" + str);
                // A result made only of punctuation leaves str empty and never reaches the
                // listener.
                if (!TextUtils.isEmpty(str))
                    listener.onSpeakResult(str);
                Common.println("sn:" + sn + ":isLast:" + isLast);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError error) {
            Common.println("onError:" + error.getPlainDescription(true));
        }
    };
    /**
     * Only logs speech events and results; it does not forward text to the listener.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            Common.println("开始说话");
        }

        @Override
        public void onError(SpeechError error) {// 会话发生错误回调接口
            // 获取错误码描述
            Common.println(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            Common.println("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {//会话结果回调接口
            Common.println(results.getResultString());
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());

                String sn = resultJson.optString("sn");
                Common.println("sn:" + sn + ":isLast:" + isLast);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Common.println("当前正在说话，音量大小：" + volume);
            Common.println("返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public interface SpeakResultListener {
        void onSpeakResult(String str);
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // Defaults to "mandarin"; any value other than "en_us" is sent as the accent with zh_cn as
        // the language, so the default yields zh_cn with accent mandarin.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
        // 设置音频保存格式和路径
        mIat.setParameter("audio_format", "wav");
        // The same fixed path is set on every call, so each session targets one file under
        // external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        // Like the endpoint and punctuation values above, this is read from preferences as a
        // string and passed on unchanged, defaulting to "0".
        mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));
    }
}
