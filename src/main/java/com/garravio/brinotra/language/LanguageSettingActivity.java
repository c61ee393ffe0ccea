/*
 * Shows three check images for follow-system, Chinese and English and applies a choice as soon as
 * it is tapped, through LanguageControl. After each tap the check marks and the header title are
 * redrawn. If any choice was made, leaving through the header back control or the back key sets
 * result code LANGUAGE_SETTING so the calling screen can react.
 */
package com.garravio.brinotra.language;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the result code in setResult, so the caller compares resultCode with it.
     */
    public static int LANGUAGE_SETTING = 6060;
    private Header header;
    private ImageView systemLanguageImg;
    private ImageView chineseImg;
    private ImageView englishImg;
    private String language = "";

    private LanguageControl lControl;

    /**
     * Set on any tap, even when the option already selected is chosen again.
     */
    private boolean languageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate instance rather than the singleton; it shares the choice only through
        // preferences and Resources.
        lControl = new LanguageControl(LanguageSettingActivity.this);
        setContentView(R.layout.language_setting_activity);
        header = findViewById(R.id.header);

        systemLanguageImg = findViewById(R.id.system_language_check_img);
        chineseImg = findViewById(R.id.chinese_check_img);
        englishImg = findViewById(R.id.english_check_img);
        systemLanguageImg.setOnClickListener(this);
        chineseImg.setOnClickListener(this);
        englishImg.setOnClickListener(this);

        // Header left clicks reach onClick, where the new_back branch handles leaving.
        header.setLeftClickListener(this);
        header.setHeaderText(R.string.language_setting);

        setCheck();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_language_check_img) {
            lControl.setFollowingSystemLanguage();
            languageChanged = true;
            setCheck();
            // Setting the title again after the configuration change loads the string in the newly
            // chosen language.
            header.setHeaderText(R.string.language_setting);
        } else if (v.getId() == R.id.chinese_check_img) {
            lControl.setChineseLanguage();
            languageChanged = true;
            setCheck();
            header.setHeaderText(R.string.language_setting);

        } else if (v.getId() == R.id.english_check_img) {
            lControl.setEnglishLanguage();
            languageChanged = true;
            setCheck();
            header.setHeaderText(R.string.language_setting);

        } else if (v.getId() == R.id.new_back) {
            if (languageChanged) {
                // setResult has to run before finish for the code to reach the caller.
                setResult(LanguageSettingActivity.LANGUAGE_SETTING);
            }

            finish();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (languageChanged) {
                setResult(LanguageSettingActivity.LANGUAGE_SETTING);
            }

            finish();
        }

        // Returns false for every key, including back after finish has been called.
        return false;
    }

    /**
     * Clears all three marks and then marks the one matching the stored value; an unrecognised
     * value leaves all three unmarked.
     */
    private void setCheck() {
        language = lControl.getLanguage();
        englishImg.setImageResource(R.drawable.btn_unselected);
        chineseImg.setImageResource(R.drawable.btn_unselected);
        systemLanguageImg.setImageResource(R.drawable.btn_unselected);
        if (language.equals(lControl.followingSystem)) {
            systemLanguageImg.setImageResource(R.drawable.btn_selected_v2);
        } else if (language.equals(lControl.Chinese)) {
            chineseImg.setImageResource(R.drawable.btn_selected_v2);
        } else if (language.equals(lControl.English)) {
            englishImg.setImageResource(R.drawable.btn_selected_v2);
        }
    }
}
