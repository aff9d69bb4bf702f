package com.pa.caller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import app.util.Prefs;

import com.pa.caller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TalkerWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private String shown(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.txtWidgetStatus)).getText().toString();
    }

    @Test
    public void widgetShowsTalkerStateTapFlipsItAndAppChangesRedrawIt() {
        int id = widgets.createWidget(TalkerWidget.class, R.layout.widget_talker);
        assertEquals(app.getString(R.string.talker_on), shown(id));

        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isTalkerEnabled(app));
        assertEquals(app.getString(R.string.talker_off), shown(id));

        Prefs.setTalkerEnabled(app, true);
        Prefs.disableTalkerWidget(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.talker_on), shown(id));
    }
}
