/*
 * Checks that SlotParamMgr.initInApp reads the bundled slot_config.json into SlotMgr's
 * JsonToClient and into SlotParamMgr's channel lists. The first test relies on
 * SlotTestSupport.startApp to run the whole start-up. The failure tests clear both singletons by
 * reflection and hand initInApp an Application whose getAssets returns a chosen AssetManager, so
 * each run parses from a blank state. A missing config and a truncated config must both leave an
 * empty JsonToClient with no SDK params and no encoded data.
 */
package com.jalrimex.slot.common.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.param.JsonToClient;
import com.jalrimex.slot.common.param.SdkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotParamMgrTest {

	@Test
	public void initInAppReadsTheConfigChannelsAndEncParams() throws Exception {
		// Start-up reads the config inside startApp, so the server can be stopped before the
		// assertions; nothing below talks to it.
		SlotServer server = SlotTestSupport.startApp();
		server.stop();
		JsonToClient jtc = SlotMgr.getInstance().getJtc();
		assertEquals(1001, jtc.getDcGameKindId());
		assertEquals("2001", jtc.getChId());
		// the application meta-data overrides the config's channel
		assertEquals("slot_dc_default", jtc.getDcChannel());
		assertEquals(2, jtc.getSplashList().size());
		// Entry 0 is the first configured channel; its proxy class and its first fixed-pay product
		// come straight from the config.
		SdkParam param = SlotParamMgr.getInstance().getSdkParamList().get(0).getSdkParam();
		assertEquals("standin.ChannelSdk", param.getSdkProxyClass());
		assertEquals("com.game.gem60", param.getFixPayInfoList().get(0).getProductId());
		// The encoded-data map is keyed by sdk id, so key 1 selects the entry for the channel
		// whose sdkId is 1.
		assertEquals("c2xvdC1jaGFubmVsLTE=", SlotParamMgr.getInstance().getSdkEncDataMap().get(1));
		assertEquals(1, SlotParamMgr.getInstance().getAppliList().size());
		assertEquals(1, SlotParamMgr.getInstance().getAppliList().get(0).getParam().getSdkId());
	}

	/**
	 * Both singletons are cleared first because statics survive between Robolectric tests. Without
	 * this, getInstance would return the state left by another test and initInApp would not run on
	 * a blank manager. The closing asserts apply to every caller: a config that can't be used
	 * yields no channels.
	 */
	private static void initInAppWith(final AssetManager assets) throws Exception {
		SlotTestSupport.clearStatic(SlotMgr.class, "instance");
		SlotTestSupport.clearStatic(SlotParamMgr.class, "instance");
		SlotParamMgr.getInstance().initInApp(new Application() {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		assertTrue(SlotParamMgr.getInstance().getSdkParamList().isEmpty());
		assertTrue(SlotParamMgr.getInstance().getSdkEncDataMap().isEmpty());
	}

	@Test
	public void missingConfigLeavesAnEmptyJtcAndNoChannels() throws Exception {
		// AssetManager.getSystem holds only framework assets, so slot_config.json is absent; the
		// JsonToClient still exists but has no server host.
		initInAppWith(AssetManager.getSystem());
		assertNull(SlotMgr.getInstance().getJtc().getServerHost());
	}

	@Test
	public void malformedConfigLeavesAnEmptyJtcAndNoChannels() throws Exception {
		// A temporary zip named .apk carries one asset whose JSON is cut off after its first
		// field, so parsing must fail as a whole.
		File apk = File.createTempFile("slotbad", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/slot_config.json"));
			zip.write("{\"chId\":\"2001\",".getBytes("UTF-8"));
		}
		AssetManager assets = AssetManager.class.newInstance();
		// addAssetPath is hidden API, reached by reflection, so a standalone AssetManager reads
		// the zip's assets folder.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		initInAppWith(assets);
		// chId stays null, which shows the "2001" written before the cut was not kept.
		assertNull(SlotMgr.getInstance().getJtc().getChId());
	}
}
