package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;

import com.sellelor.uc.biz.settings.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upgrade check: the version description the upgrade server sends becomes the VersionInfo the
 * upgrade dialog shows and downloads from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionXmlParserTest
{
    @Test
    public void upgradeDescription() throws Exception
    {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<update><release version=\"5.1.0\" timestamp=\"1700000000\">"
                + "<file version=\"5.1.2\" path=\"https://upgrade.example/pkg/app.apk\" checksum=\"ab12\" size=\"2048\"/>"
                + "<notes>fixes</notes></release></update>";
        VersionInfo info = VersionXmlParser.parseVersionInfo(xml);
        // the file's version is the one installed, over the release's
        assertEquals("5.1.2", info.versionName);
        assertEquals(1700000000L, info.timestamp);
        assertEquals("https://upgrade.example/pkg/app.apk", info.url);
        assertEquals("ab12", info.checkSum);
        assertEquals(2048L, info.size);
        assertEquals("fixes", info.description);
    }

    /** Numbers the server leaves out or garbles read as 0 instead of failing the check. */
    @Test
    public void missingNumbersReadAsZero() throws Exception
    {
        VersionInfo info = VersionXmlParser.parseVersionInfo(
                "<update><release version=\"5\"/><file path=\"p\" size=\"big\"/></update>");
        assertEquals(0L, info.timestamp);
        assertEquals(0L, info.size);
        assertEquals("p", info.url);
    }
}
