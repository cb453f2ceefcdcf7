package com.sellelor.uc.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.biz.contact.Department;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the session list: a tapped result opens the screen of its kind; the messages row searches on in messages only. */
@RunWith(RobolectricTestRunner.class)
public class SearchFromSessionTest {

    @Test
    public void tappedDepartmentOpensItsOrganizationPageAndAnUnknownItemNothing() {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        Department dept = new Department();
        dept.deptId = 12;
        dept.deptName = "Sales";

        new SearchFromSession().onItemClick(search, dept);

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getIntExtra("extra_organization_id", 0));
        assertEquals("Sales", opened.getStringExtra("extra_organization_name"));

        new SearchFromSession().onItemClick(search, Integer.valueOf(3));
        assertNull("an unknown kind opens nothing", shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void tappedMessagesRowSearchesOnlyMessagesWithTheSameKeyword() {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        SearchFromSession from = new SearchFromSession();
        from.setKeyword("budget");

        from.onItemClick(search, "chat records");

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("budget", opened.getStringExtra("extra_keyword"));
        SearchFrom next = (SearchFrom) opened.getSerializableExtra("extra_search_from");
        assertTrue(next.scope.isSingleScope());
        assertTrue(next.scope.containsMessage());
    }
}
