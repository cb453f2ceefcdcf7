package com.sellelor.uc.biz.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact cache the address book, chat titles and avatars read: who enters the contact list
 * and in what order, what a removal keeps, and the names a group is titled with.
 */
@RunWith(RobolectricTestRunner.class)
public class ContacterCacheTest {

    private static Contacter contacter(int id, String name, String sortKey, boolean favorite) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        c.nickName = "nick" + id;
        c.sortKey = sortKey;
        c.isFavorite = favorite;
        return c;
    }

    private static List<String> names(List<Contacter> list) {
        List<String> names = new ArrayList<>();
        for (Contacter c : list) {
            names.add(c.name);
        }
        return names;
    }

    @Test
    public void onlyOtherPeoplesFavoritesEnterTheSortedListAndARemovalKeepsTheName() {
        UserInfo me = new UserInfo();
        me.contacterId = 1;
        me.name = "Me";
        me.isFavorite = true;
        me.sortKey = "m";
        MyApplication.getInstance().setUser(me);

        ContacterCache cache = ContacterCache.getInstance();
        cache.reset();
        cache.cacheContacter(5, contacter(5, "Bo", "b", true));
        cache.cacheContacter(6, contacter(6, "123", "#", true));
        cache.cacheContacter(7, contacter(7, "Ann", "a", true));
        cache.cacheContacter(8, contacter(8, "Cy", "c", false));
        cache.cacheContacter(1, me);
        // The same contact cached again replaces its entry instead of adding a second one.
        cache.cacheContacter(5, contacter(5, "Bob", "b", true));

        assertEquals(Arrays.asList("Ann", "Bob", "123"), names(cache.getContacters()));
        assertArrayEquals(new String[]{"nick8", "Cy"}, cache.getNames(8));

        cache.removeContacter(5);
        assertEquals(Arrays.asList("Ann", "123"), names(cache.getContacters()));
        assertEquals("Bob", cache.getCachedName(5));

        cache.reset();
        assertNull(cache.getNames(7));
    }

    @Test
    public void aGroupIsTitledWithAtMostFourShortNames() {
        List<Contacter> members = Arrays.asList(
                contacter(1, "Ann", "a", false),
                contacter(2, "An unusually long display name", "a", false),
                contacter(3, null, "a", false),
                contacter(4, "Bo", "b", false),
                contacter(5, "Cy", "c", false),
                contacter(6, "Di", "d", false),
                contacter(7, "Ed", "e", false));

        assertEquals("Ann、Bo、Cy、Di", ContacterCache.joinNames(members));
        assertEquals("", ContacterCache.joinNames(new ArrayList<Contacter>()));
    }
}
