package com.sellelor.uc.base.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The organization tree, the staff of a department, the contact card tags and the card versions
 * the contact sync compares (ContacterCache, ContacterMgr, OrganizationActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContacterDAOTest
{
    private ContacterDAO dao;

    @Before
    public void setUp() throws Exception
    {
        UserDb.create();
        dao = new ContacterDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        UserDb.drop();
    }

    private static Department department(int id, String name, int parentId)
    {
        Department d = new Department();
        d.deptId = id;
        d.deptName = name;
        d.parentId = parentId;
        return d;
    }

    private static Contacter contacter(int id, String name, String sortKey, int cardVersion)
    {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        c.sortKey = sortKey;
        c.cardVersion = cardVersion;
        return c;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTreeAndTheStaffOfADepartment()
    {
        dao.saveDepartments(Arrays.asList(department(1, "Company", 0), department(2, "Sales", 1), department(3, "R&D", 1)));
        // a department saved again keeps the time its staff was loaded
        assertTrue(dao.saveStaffUpdateTime(2, 1234).isSuccess());
        dao.saveDepartments(Arrays.asList(department(2, "Sales & Marketing", 1)));

        List<Department> top = (List<Department>) dao.queryChildDepartments(0).body;
        assertEquals(1, top.size());
        assertEquals(2, ((List<Department>) dao.queryChildDepartments(1).body).size());
        Department sales = (Department) dao.queryDepartment(2).body;
        assertEquals("Sales & Marketing", sales.deptName);
        assertEquals(1234L, sales.updateTime);
        // a leaf has no children, an unknown id no row
        assertEquals(ContacterDAO.RESULT_NOT_FOUND, dao.queryChildDepartments(3).errorCode);
        assertEquals(ContacterDAO.RESULT_NOT_FOUND, dao.queryDepartment(9).errorCode);

        dao.mergeContacters(Arrays.asList(contacter(10, "Bo", "b", 1), contacter(11, "Al", "a", 1), contacter(12, "Cy", "c", 1)));
        dao.saveStaffIds(2, new int[] { 10, 11 });
        dao.saveStaffIds(2, new int[] { 11, 12 });
        assertArrayEquals(new int[] { 11, 12 }, (int[]) dao.getStaffIds(2).body);
        List<Contacter> staff = (List<Contacter>) dao.queryStaff(2).body;
        assertEquals("Al", staff.get(0).name);
        assertEquals("Cy", staff.get(1).name);
    }

    @Test
    public void aTagIsFoundByItsCodeAndValueAndReplacedWithTheUsersList()
    {
        CustomTag ext = new CustomTag();
        ext.code = "tag_u_pbx_extension";
        ext.tagName = "Extension";
        ext.tagValue = "8001";
        CustomTag room = new CustomTag();
        room.code = "room";
        room.tagValue = "3F";
        assertTrue(dao.saveOrUpdateCustomTags(42, Arrays.asList(ext, room)).isSuccess());

        ReturnMessage rm = dao.queryTag("tag_u_pbx_extension", "8001");
        assertTrue(rm.isSuccess());
        assertEquals(42, ((CustomTag) rm.body).userId);
        assertEquals(ContacterDAO.RESULT_NOT_FOUND, dao.queryTag("tag_u_pbx_extension", "8002").errorCode);

        // the user's list replaces all his tags
        dao.saveOrUpdateCustomTags(42, Arrays.asList(room));
        assertEquals(ContacterDAO.RESULT_NOT_FOUND, dao.queryTag("tag_u_pbx_extension", "8001").errorCode);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardVersionsOfTheOwnContactsOnly()
    {
        // none stored yet: the sync takes every remote id (158)
        assertEquals(158, dao.queryContacterVersionList().errorCode);

        dao.replaceContacters(Arrays.asList(contacter(1, "Ann", "a", 3), contacter(2, "Bob", "b", 5)));
        dao.mergeContacters(Arrays.asList(contacter(3, "Other", "o", 9)));
        dao.updateContactFlag(3, false);

        SparseArray<Long> versions = (SparseArray<Long>) dao.queryContacterVersionList().body;
        assertEquals(2, versions.size());
        assertEquals(Long.valueOf(5), versions.get(2));
        assertEquals(null, versions.get(3));
        // the version survives the round trip of the row
        assertEquals(5, ((Contacter) dao.queryContacter(2).body).cardVersion);
    }

    @Test
    public void aContacterComesWithItsDetailAndCustomTags()
    {
        Contacter c = contacter(7, "Dee", "d", 1);
        c.detail = new com.sellelor.uc.biz.contact.ContacterDetail();
        c.detail.position = "Engineer";
        dao.mergeContacters(Arrays.asList(c));
        dao.saveContacterDetails(Arrays.asList(c));
        CustomTag phone = new CustomTag();
        phone.code = "tag_u_phone";
        phone.tagValue = "010-1234";
        dao.saveOrUpdateCustomTags(7, Arrays.asList(phone));

        // the user info screen reads the work phone from the detail's custom tags
        Contacter read = (Contacter) dao.queryContacter(7).body;
        assertEquals("Engineer", read.detail.position);
        assertEquals("010-1234", read.detail.findCustomTag("tag_u_phone").tagValue);
    }
}
