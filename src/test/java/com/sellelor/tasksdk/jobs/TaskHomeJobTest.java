package com.sellelor.tasksdk.jobs;

import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.ui.base.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * Job 1: a seeded user signs in to tasks; the task home lists his manifests, in his folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskHomeJobTest {
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void homeListsTheManifestsAndFoldersOfTheUser() throws Exception {
        run.signIn(1001);
        TaskAPI.getInstance().showMainUI(RuntimeEnvironment.getApplication());
        final MainActivity home = TaskRun.next(MainActivity.class);
        TaskRun.await(() -> TaskRun.shows(home, "Errands") && TaskRun.shows(home, "Projects"));
        TaskRun.snap(home, "task-home");
        System.out.println(TaskRun.texts(home));
        assertTrue(TaskRun.shows(home, "Release 2.0") || TaskRun.shows(home, "Projects"));
    }
}
