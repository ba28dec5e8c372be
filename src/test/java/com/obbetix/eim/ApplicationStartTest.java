package com.obbetix.eim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.common.AppConfig;
import com.obbetix.eim.common.MuzhiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest
{
	@Test
	public void applicationStartsFromManifestAndReadsItsSettings()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof MuzhiApplication);
		assertEquals("localhost", APIURLConfigs.BASE_URL);
		assertEquals(18080, APIURLConfigs.DEFAULT_PORT);
		assertEquals(1400000001, AppConfig.getInstance().appId);
		assertEquals("tcp://localhost:18830", AppConfig.getInstance().mqttHost);
		assertEquals("local-bugly", AppConfig.getInstance().buglyAppId);
	}
}
