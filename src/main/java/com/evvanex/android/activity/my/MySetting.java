/*
 * Lets the user pick the app language and reach the login screen. initContent fills a
 * LanguageAdapter from CountryTables.languageNames, passing each entry's value and key to
 * addLanguage, one row per entry. A tapped row stores its code, runs initApp from the parent
 * activity and closes the screen. The login button leaves the whole sign-in flow to openLogin from
 * SocialLoginActivity.
 */
package com.evvanex.android.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.evvanex.android.CountryTables;
import com.evvanex.android.R;
import com.evvanex.android.activity.SocialLoginActivity;
import com.evvanex.android.adapter.LanguageAdapter;
import com.evvanex.android.model.LanguageInfo;

import java.util.Map;

/**
 * Settings: the app language and the way to the Login screen. A chosen language is stored as
 * LANGUAGE_CODE, which initLanguage prefers at every start.
 */
public class MySetting extends SocialLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView languageList;
    private LanguageAdapter languageAdapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.my_setting);

        tracker.setScreenName("MySetting");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Rows follow the order of languageNames; the code travels as the row's symbol.
        languageList = (ListView) findViewById(R.id.languageList);
        languageAdapter = new LanguageAdapter(this);
        // The row order is the map's iteration order, so the list shows languages in whatever
        // order CountryTables keeps them.
        for (Map.Entry<String, String> language : CountryTables.languageNames.entrySet())
            languageAdapter.addLanguage(language.getValue(), language.getKey());
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(this);

        findViewById(R.id.settingBackBtn).setOnClickListener(this);
        findViewById(R.id.settingLoginBtn).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageInfo language = (LanguageInfo) languageAdapter.getItem(position);
        // Stored first, so initApp applies it now as Intro does at the next start.
        prefs.putString("LANGUAGE_CODE", language.getSymbol());
        initApp();
        // The screen closes right after initApp, which returns the user to the screen that opened
        // settings.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingBackBtn:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
                break;
            case R.id.settingLoginBtn:
                // The sign-in flow itself lives in SocialLoginActivity; nothing here handles its
                // result.
                openLogin();
                break;
        }
    }
}
