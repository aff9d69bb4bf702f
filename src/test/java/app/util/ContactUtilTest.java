package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.pa.caller.R;
import com.pa.caller.utils.ContactsUtil;
import com.pa.caller.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences.Editor prefs = Prefs.getPreferences(app).edit();

    @Before
    public void registerContacts() {
        FakeContactsProvider.register();
    }

    @Test
    public void knownCallerIsNamedInEachNameFormat() {
        String[] formats = app.getResources().getStringArray(R.array.name_pref_array);
        String[] john = {"John Smith", "Jonathan Smith", "Jonathan", "Johnny", "Jon Smyth", "Smith Jonathan"};
        String[] bob = {"Bob Stone", "Stone", "Bob Stone", "Bob Stone", "Bob Stone", "Stone"}; // no given name
        for (int i = 0; i < formats.length; i++) {
            prefs.putString("namePreference", formats[i]).commit();
            assertEquals(formats[i], john[i], ContactUtil.resolveDisplayName(app, "555-1234"));
            assertEquals(formats[i], bob[i], ContactUtil.resolveDisplayName(app, "5554444").trim());
            if (i == 3 || i == 4) // Anna has no nickname or phonetic name
                assertEquals(formats[i], "Anna Lee", ContactUtil.resolveDisplayName(app, "5559876"));
        }
    }

    @Test
    public void unknownNumberIsSpelledOrSilentAndEmptyNumberUsesUnknownName() {
        assertEquals("5 5 5 0 0 0 0 ", ContactUtil.resolveDisplayName(app, "5550000"));
        assertEquals("5 5 5 0 0 0 0 ", Utils.lookupContactName(app, "5550000"));
        assertEquals("", ContactUtil.resolveDisplayName(app, ""));
        prefs.putString("editUnknownName", "Unknown").putBoolean("chkOnlyContacts", true).commit();
        assertEquals("Unknown", ContactUtil.resolveDisplayName(app, null));
        assertEquals("", ContactUtil.resolveDisplayName(app, "5550000"));
        assertEquals("", Utils.lookupContactName(app, "5550000"));
        assertEquals("John Smith", Utils.lookupContactName(app, "5551234"));
    }

    @Test
    public void lookupsByNumberAndContactId() {
        assertEquals(7, ContactUtil.lookupContactId(app, "555-1234"));
        assertEquals(-1, ContactUtil.lookupContactId(app, "5550000"));
        assertEquals("John Smith", ContactUtil.loadContact(app, 7).getName());
        assertNull(ContactUtil.loadContact(app, 99));
        assertEquals("Johnny", ContactUtil.findNickname(app, "7"));
        assertNull(ContactUtil.findNickname(app, "3"));
        assertEquals("John Smith", ContactsUtil.lookupContactNickName(app, "5551234"));
        assertNull(ContactsUtil.lookupContactNickName(app, "5550000"));
        assertEquals("", ContactsUtil.lookupContactNickName(app, ""));
    }
}
