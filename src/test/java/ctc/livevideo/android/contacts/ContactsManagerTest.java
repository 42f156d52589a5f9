/*
 * Robolectric test that registers a fake contacts provider under the contacts authority, builds a
 * ContactsManager over the app's content resolver, and checks its list and two searches. The
 * provider answers queries from an in-memory SQLite database and picks the table from the URI
 * path. List entries take the form name<number>. Search results are indexes into that list, which
 * names() turns back into names.
 */
package ctc.livevideo.android.contacts;

import static org.junit.Assert.assertEquals;
import static org.ralravo.wow.TestSupport.waitFor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's contacts: mobile numbers read from the contacts provider, searched by name, full pinyin or initials. */
@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {

	/** The device's contacts provider: its contacts and phones tables, queried with the caller's selection. */
	public static class Contacts extends TestSupport.QueryProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// Passing null creates an in-memory database, so each provider instance starts with
			// fresh tables.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data2 INTEGER, data1 TEXT)");
			// Each row holds contact id, name, phone type and number. One contact has two phones,
			// of types 2 and 1. Only type 2, mobile in the contacts contract, reaches the list, so
			// three entries are expected from four rows.
			Object[][] rows = { { 1, "李四", 2, "13700000003" }, { 2, "张三", 2, "13800000001" }, { 2, "张三", 1, "02155555555" },
					{ 3, "张三丰", 2, "13900000002" } };
			for (Object[] r : rows) {
				// INSERT OR IGNORE lets the repeated contact id skip the contacts insert instead
				// of failing on the primary key, while its second phone is still added.
				db.execSQL("INSERT OR IGNORE INTO contacts VALUES (?, ?)", new Object[] { r[0], r[1] });
				db.execSQL("INSERT INTO phones VALUES (?, ?, ?)", new Object[] { r[0], r[2], r[3] });
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Any path other than /contacts is answered from the phones table.
			String table = uri.getPath().equals("/contacts") ? "contacts" : "phones";
			return db.query(table, projection, selection, args, null, null, sortOrder);
		}
	}

	@Test
	public void readsMobileNumbersAndSearchesByNamePinyinAndInitials() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ContactsManager contacts = new ContactsManager(RuntimeEnvironment.getApplication().getContentResolver(), Build.VERSION.SDK_INT);
		// The test waits until all three entries have loaded before comparing the list.
		waitFor(() -> contacts.getContactsList().size() == 3);
		assertEquals(Arrays.asList("张三<13800000001>", "张三丰<13900000002>", "李四<13700000003>"), contacts.getContactsList());

		assertEquals(Arrays.asList("张三", "张三丰"), names(contacts, contacts.complexSearch("张三")));
		// Capital pinyin initials match both contacts whose names start with the same two
		// characters.
		assertEquals(Arrays.asList("张三", "张三丰"), names(contacts, contacts.complexSearch("ZS")));
		// A longer full-pinyin prefix narrows the result to the three-character name.
		assertEquals(Arrays.asList("张三丰"), names(contacts, contacts.complexSearch("zhangsanf")));
		assertEquals(Arrays.asList("李四"), names(contacts, contacts.complexSearch("li")));
		assertEquals(Arrays.asList("张三", "张三丰"), names(contacts, contacts.simplifySearch("张")));
	}

	private static List<String> names(ContactsManager contacts, List<Integer> found) {
		List<String> names = new ArrayList<String>();
		for (int i : found)
			names.add(contacts.getContactsList().get(i).replaceAll("<.*", ""));
		return names;
	}
}
