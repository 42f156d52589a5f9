package org.ralravo.wow.UI;

import static org.junit.Assert.assertEquals;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InvolvementPageTest {

	/** The example host: a plain screen showing the page; the page asks for the type at once. */
	@Test
	public void hostedPagePublishesText() {
		logIn("13800000004", "pass4444");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		InvolvementPage page = new InvolvementPage(host);
		host.setContentView(page);

		ListView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
		types.performItemClick(null, 2, 2); // 写文字
		assertEquals("发布文字", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		LinearLayout grids = page.findViewById(R.id.ll_itemType);
		waitFor(() -> grids.getChildCount() == 1);
		((EditText) page.findViewById(R.id.edtDesc)).setText("旧页面发的字");
		((GridViewRadio) grids.getChildAt(0)).performItemClick(null, 0, 0);
		page.findViewById(R.id.btn_title_save).performClick();
		waitForToast("发布文字成功");

		Data.Clip c = StubServer.data().clips.get(0);
		assertEquals("旧页面发的字", c.title);
		assertEquals("", ((EditText) page.findViewById(R.id.edtDesc)).getText().toString());
	}
}
