package com.sellelor.uc.api.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The contact server's answers as the address book and the contact card read them: each value
 * under the name it reads (avatar in avatarUrl, position in title ...), the sort key, the name
 * made of its parts, the department paths and the members of an organization.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactResponseParserTest
{
    private static final String USER = "{\"user_id\":42,\"user_account\":\"ann@site\",\"display_name\":\"Ann Lee\","
            + "\"name_pinyin\":\"ann lee\",\"position\":\"Engineer\",\"department_id\":7,\"department\":\"R&D\","
            + "\"avatar\":\"https://fs.example/a.png\",\"card_version\":5,\"personal_sign\":\"hello%20world\",\"site_id\":3,"
            + "\"email\":\"ann@site.example\",\"sex\":1,\"mobile\":\"13800000000\",\"fix_tel\":\"010-1\",\"leader_id\":9,"
            + "\"leader_name\":\"Boss\",\"colleague_num\":12,\"is_ldap\":1,\"pbx_code\":\"8001\",\"status\":1,"
            + "\"department_path\":[[{\"name\":\"Company\"},{\"name\":\"R&D\"}]]}";

    @Test
    public void aContactHoldsEachValueUnderTheNameItReads() throws Exception
    {
        Contacter c = new ContactResponseParser().parseContacterResponse(new JSONObject("{\"code\":0,\"data\":" + USER + "}"));

        assertEquals(42, c.contacterId);
        assertEquals("https://fs.example/a.png", c.avatarUrl);
        assertEquals("Engineer", c.title);
        assertEquals("R&D", c.department);
        assertEquals(7, c.deptId);
        assertEquals("hello world", c.signature);
        assertEquals(3, c.siteId);
        assertEquals("ann@site.example", c.email);
        assertEquals(1, c.gender);
        assertEquals("13800000000", c.mobile);
        assertEquals("010-1", c.detail.fixTel);
        assertEquals("Boss", c.detail.leaderName);
        assertEquals(12, c.detail.colleagueCount);
        assertTrue(c.detail.isLDAP);
        assertEquals("8001", c.detail.pbxCode);
    }

    @Test
    public void theListSortsByPinyinAndMakesNamesAndDepartmentPaths() throws Exception
    {
        String noName = "{\"user_id\":43,\"first_name\":\"Ming\",\"last_name\":\"Li\",\"name_pinyin\":\"3d\"}";
        List<Contacter> list = new ContactResponseParser().parseContacterListResponse(
                new JSONObject("{\"code\":0,\"data\":[" + USER + "," + noName + "]}"));

        assertEquals(2, list.size());
        Contacter ann = list.get(0);
        assertEquals("A", ann.sortKey);
        assertEquals("https://fs.example/a.png", ann.avatarUrl);
        assertEquals("Engineer", ann.title);
        assertArrayEquals(new String[] { "Company - R&D" }, ann.tags);

        Contacter li = list.get(1);
        assertEquals("LiMing", li.name);
        assertEquals("#", li.sortKey);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrganizationPutsItsAdminFirstAndMembersOnlyForAVisitor() throws Exception
    {
        String org = "{\"code\":0,\"data\":[{\"dept_list\":{\"org_id\":7,\"org_name\":\"R&D\",\"parent_id\":1,"
                + "\"member_list\":["
                + "{\"user_id\":1,\"card_version\":1,\"display_name\":\"Al\",\"position\":\"Dev\",\"avatar\":\"a1\",\"department\":\"R&D\"},"
                + "{\"user_id\":2,\"card_version\":1,\"display_name\":\"Bo\",\"position\":\"Head\",\"avatar\":\"a2\",\"is_admin\":1}],"
                + "\"dept_list\":[{\"org_id\":8,\"org_name\":\"QA\",\"parend_id\":7,\"count\":4}]}}]}";

        Map<String, Object> visitor = new ContactResponseParser().parseOrgInfoResponse(new JSONObject(org), true);
        assertEquals(7, ((Department) visitor.get("org_current_info")).deptId);
        List<Contacter> staff = (List<Contacter>) visitor.get("need_cache_stafflist");
        assertEquals(2, staff.size());
        assertEquals("Bo", staff.get(0).name);
        assertEquals("a2", staff.get(0).avatarUrl);
        assertEquals("Head", staff.get(0).title);
        // organization members belong to the department shown
        assertEquals(7, staff.get(1).deptId);

        Map<String, Object> member = new ContactResponseParser().parseOrgInfoResponse(new JSONObject(org), false);
        assertTrue(((List<Contacter>) member.get("need_cache_stafflist")).isEmpty());
    }
}
