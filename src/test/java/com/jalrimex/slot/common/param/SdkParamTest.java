/*
 * Checks SdkParam's comma-separated type lists and its fixed-pay lookup. Support types are matched
 * as whole tokens without trimming spaces, adding skips duplicates, removing a need type drops
 * every occurrence, and findFpi chooses by diyId while its amount argument decides nothing here.
 */
package com.jalrimex.slot.common.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkParamTest {

	@Test
	public void supportTypesMatchWholeTokensAndAddWithoutNullOrDuplicates() {
		SdkParam p = new SdkParam();
		assertFalse(p.isSupportType(1));
		// A fresh param reports an empty support list, while its need-type list below starts as
		// null.
		assertEquals("", p.getSupportType());
		p.addSupportType(5);
		p.addSupportType(12);
		p.addSupportType(5);
		// The second add of 5 is skipped, so "5" appears once.
		assertEquals("5,12", p.getSupportType());
		// 1 is not found inside "12" because whole tokens are compared.
		assertFalse(p.isSupportType(1));
		p.setSupportType("1, 2");
		// "1, 2" splits into "1" and " 2", and " 2" is not equal to 2 because tokens are not
		// trimmed.
		assertFalse(p.isSupportType(2));
	}

	@Test
	public void delNeedTypeDropsEveryMatchAndLeavesEmptyAlone() {
		SdkParam p = new SdkParam();
		p.delNeedType(1);
		assertNull(p.getNeedType());
		p.setNeedType("1,2,1");
		// Both 1s go and the separators collapse, leaving just "2".
		p.delNeedType(1);
		assertEquals("2", p.getNeedType());
		p.addNeedType(3);
		assertTrue(p.isNeedType(3));
	}

	@Test
	public void findFpiMatchesDiyIdOnly() {
		SdkFixPayItem a = new SdkFixPayItem();
		a.setDiyId("gem60");
		SdkFixPayItem b = new SdkFixPayItem();
		b.setDiyId("gem300");
		SdkParam p = new SdkParam();
		p.setFixPayInfoList(Arrays.asList(a, b));
		// An amount of 1 matches no item's price, yet b is still returned by diyId alone.
		assertSame(b, p.findFpi(1, "gem300"));
		assertNull(p.findFpi(600, "gem1"));
		assertNull(p.findFpi(600, ""));
	}

	@Test
	public void findFpiWithoutAFixPayListFindsNothing() {
		assertNull(new SdkParam().findFpi(600, "gem60"));
	}
}
