package com.sellelor.uc.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's layouts inflate, and the start screens hold the views their activities look up, of the
 * classes the code casts them to. The app's own view classes (and those of libraries outside the
 * support library) are inflated as plain framework views of their kind (a list, a scroll view or a
 * FrameLayout), so that these tests check the layouts alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    private LayoutInflater inflater() {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).cloneInContext(
                new ContextThemeWrapper(app, R.style.AppTheme));
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (name.indexOf('.') < 0 || name.startsWith("android.")) {
                    return null;
                }
                // Of the kind its name says: a list holds no children, a scroll view one.
                String simple = name.substring(name.lastIndexOf('.') + 1);
                if (simple.contains("ListView") || simple.contains("GridView")) {
                    return new ListView(context, attrs);
                }
                if (simple.endsWith("ScrollView")) {
                    return new ScrollView(context, attrs);
                }
                return new FrameLayout(context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        return inflater;
    }

    /** The layouts of src/main/res (the R class also holds those of the libraries). */
    private static List<String> appLayouts() {
        List<String> names = new ArrayList<String>();
        File dir = new File("src/main/res/layout");
        String[] files = dir.list();
        if (files != null) {
            for (String f : files) {
                names.add(f.substring(0, f.indexOf('.')));
            }
        }
        return names;
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = inflater();
        List<String> failures = new ArrayList<String>();
        List<String> names = appLayouts();
        assertTrue("layouts " + names.size(), names.size() > 300);
        for (String name : names) {
            int id = R.layout.class.getField(name).getInt(null);
            FrameLayout parent = new FrameLayout(inflater.getContext());
            try {
                inflater.inflate(id, parent, true);
                assertTrue(name, parent.getChildCount() > 0);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
    }

    @Test
    public void loginScreenHasTheViewsLoginActivityUses() {
        View root = inflater().inflate(R.layout.init_login, null);
        assertTrue(root.findViewById(R.id.useable_layout) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.init_loginlogo_iv) instanceof ImageView);
        assertTrue(root.findViewById(R.id.init_loginpwd_tv) instanceof EditText);
        assertTrue(root.findViewById(R.id.init_forgotpwd_linkbtn) instanceof TextView);
        assertTrue(root.findViewById(R.id.init_domain_btn) instanceof Button);
        assertTrue(root.findViewById(R.id.init_login_btn) instanceof Button);
        assertTrue(root.findViewById(R.id.init_loginaccount_clear_btn) instanceof ImageButton);
        assertTrue(root.findViewById(R.id.btn_pwd_state) instanceof ImageButton);
        assertTrue(root.findViewById(R.id.top_tips_layout) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.err_tip_tv) instanceof TextView);
        assertTrue(root.findViewById(R.id.password_relative_section) instanceof RelativeLayout);
        assertNotNull(root.findViewById(R.id.login_othertype_ll));
    }

    @Test
    public void mainScreenIsATabHostWithFiveTabButtons() {
        View root = inflater().inflate(R.layout.main, null);
        assertTrue(root instanceof TabHost);
        assertEquals(android.R.id.tabhost, root.getId());
        assertNotNull(root.findViewById(android.R.id.tabs));
        assertTrue(root.findViewById(android.R.id.tabcontent) instanceof FrameLayout);
        int[] frames = {R.id.main_menu_1, R.id.main_menu_2, R.id.main_menu_3, R.id.main_menu_4, R.id.main_menu_5};
        int[] radios = {R.id.main_rbt_1, R.id.main_rbt_2, R.id.main_rbt_3, R.id.main_rbt_4, R.id.main_rbt_5};
        int[] badges = {R.id.main_num_1, R.id.main_num_2, R.id.main_num_3, R.id.main_num_4, R.id.main_num_5};
        for (int i = 0; i < frames.length; i++) {
            View frame = root.findViewById(frames[i]);
            assertTrue(frame instanceof FrameLayout);
            // MainActivity looks the radio and the badge up inside their tab frame.
            assertTrue(frame.findViewById(radios[i]) instanceof RadioButton);
            assertTrue(frame.findViewById(badges[i]) instanceof TextView);
        }
        assertNotNull(root.findViewById(R.id.bottomPanel));
        assertTrue(root.findViewById(R.id.iv_new_version) instanceof ImageView);
    }
}
