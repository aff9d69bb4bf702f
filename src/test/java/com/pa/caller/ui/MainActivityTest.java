package com.pa.caller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Prefs;

import com.pa.caller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreenWithTilesAndTalkerOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMenu);
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleTalkerStatus);

        assertEquals("Caller Name Talker", activity.getSupportActionBar().getTitle().toString());
        assertEquals(7, grid.getAdapter().getCount());
        String[] titles = activity.getResources().getStringArray(R.array.men_items);
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtMenuTitle);
            assertEquals(titles[i], title.getText().toString());
        }
        assertTrue(toggle.isChecked());

        // what the home screen shows, for the README's start command
        System.out.println("Home screen: " + activity.getSupportActionBar().getTitle() + " | " + toggle.getText());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            TextView text = tile instanceof TextView ? (TextView) tile : (TextView) tile.findViewById(R.id.txtMenuTitle);
            System.out.println("  tile " + i + ": " + text.getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void talkerToggleShowsStoredOffState() {
        Prefs.setTalkerEnabled(RuntimeEnvironment.getApplication(), false);
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleTalkerStatus)).isChecked());
    }
}
