package com.draritra.android.zbm.chsh.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
	@Test
	public void readSPGivesEmptyForAKeyNeverWrittenAndTheValueAfterAWrite() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", DAO.readSP(context, "TOKEN"));
		DAO.writeSP(context, "TOKEN", "abc");
		assertEquals("abc", DAO.readSP(context, "TOKEN"));
	}
}
