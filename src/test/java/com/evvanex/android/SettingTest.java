/*
 * Robolectric tests for MySetting: picking a row in the language list stores its code and closes
 * the screen, and the login button starts Login and closes it.
 */
package com.evvanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.evvanex.android.activity.login.Login;
import com.evvanex.android.activity.my.MySetting;
import com.evvanex.android.lib.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends AppTestBase {

    @Test
    public void chosenLanguageIsAppliedAndStored() {
        MySetting setting = Robolectric.buildActivity(MySetting.class).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.languageList);
        // getView builds row 9 straight from the adapter, so the row does not need to be on screen
        // before its label is checked and clicked.
        android.view.View row = list.getAdapter().getView(9, null, list);
        assertEquals("日本語", ((TextView) row.findViewById(R.id.languageName)).getText().toString());
        list.performItemClick(row, 9, 9);
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals("ja", GlobalApplication.getUserLanguageCode(prefs));
        // Both reads have to agree: GlobalApplication's getter and the raw LANGUAGE_CODE key.
        assertEquals("ja", prefs.getString("LANGUAGE_CODE", ""));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void loginButtonOpensLoginScreen() {
        MySetting setting = Robolectric.buildActivity(MySetting.class).setup().get();
        setting.findViewById(R.id.settingLoginBtn).performClick();
        opened(Login.class);
        assertTrue(setting.isFinishing());
    }
}
