package com.sellelor.uc.biz.emojis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Dynamic emoji: the catalogue, a typed name offering its GIF, and a received emoji's name and url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiManagerTest {

    private static final String CATALOG = "[{\"type\":\"quiffguy\",\"iconUrl\":\"dyemoji/quiffguy/icon.png\",\"items\":["
            + "{\"index\":3,\"name\":\"笑\",\"localizedName\":\"Laugh\",\"gifPath\":\"dyemoji/quiffguy/3.gif\"},"
            + "{\"index\":4,\"name\":\"哭\",\"localizedName\":\"Cry\",\"gifPath\":\"dyemoji/quiffguy/4.gif\"}]}]";

    @Test
    public void aTypedNameFindsItsEmojiAndAReceivedEmojiItsNameAndUrl() {
        List<DynamicEmojiGroup> groups = EmojiManager.parseCatalog(CATALOG);
        assertEquals(1, groups.size());
        DynamicEmojiItem cry = groups.get(0).items.get(1);
        assertEquals("quiffguy", cry.packageId);
        assertEquals("dyemoji/quiffguy/4.gif", cry.path);

        EmojiManager manager = EmojiManager.getInstance();
        manager.init(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(1, manager.getDynamicEmojis().size()); // the catalogue asset in the build

        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("Cry", EmojiManager.displayName(null, cry));
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("哭", EmojiManager.displayName(null, cry));
        } finally {
            Locale.setDefault(saved);
        }

        manager.setEmojiAddress("https://emoji.example/pkg/");
        assertEquals("https://emoji.example/pkg/quiffguy/4", manager.getEmojiUrl("quiffguy", 4));
        manager.setEmojiAddress(null);
        assertNull(manager.getEmojiUrl("quiffguy", 4));
    }

    @Test
    public void brokenCatalogueGivesNoPackages() {
        assertEquals(0, EmojiManager.parseCatalog("{not json").size());
        assertSame(null, EmojiManager.getInstance().getEmojiItem("none", 1));
    }
}
