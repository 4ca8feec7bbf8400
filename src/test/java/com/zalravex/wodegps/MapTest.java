package com.zalravex.wodegps;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTestBase {

	@Test
	public void startShowsSimNumber() throws Exception {
		setSim(PHONE);
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		settle(300);
		assertEquals(PHONE, ((EditText) map.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals(null, dialogMessage());
	}
}
