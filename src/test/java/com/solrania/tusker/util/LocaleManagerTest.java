package com.solrania.tusker.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    /** English until another language is chosen in Settings; then Settings, the drawer and the app read it. */
    @Test
    public void choosingALanguageInSettingsRedrawsTheScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = SettingFragmentTest.openSettings();
        assertEquals("Language", AppHost.text(main, R.id.tv_language));
        main.findViewById(R.id.switch_online).performClick();

        ((Spinner) main.findViewById(R.id.sp_lang)).setSelection(1);
        AppHost.settle(100);

        assertEquals("pt", LocaleManager.getLanguage(app));
        assertEquals("Idioma", AppHost.text(main, R.id.tv_language));
        assertEquals("Você está offline e não receberá tarefas", AppHost.text(main, R.id.tv_online_hint));
        assertEquals("Configurações", app.getString(R.string.navSettings));
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1000, 3000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            android.widget.TextView title = drawer.getChildAt(i).findViewById(R.id.tv_title);
            titles.append(title != null ? title.getText() + "|" : "");
        }
        assertEquals(titles.toString(), true, titles.toString().contains("Configurações|") && titles.toString().contains("Pedidos|"));
    }
}
