/*
 * Holds one process-wide set of event dispatchers and the data-access objects built on them, all
 * created together on the first getInstance call. Each dao receives its own dispatcher in the
 * constructor, so the results it reports reach the listeners registered on that dispatcher.
 * Callers fetch daos through typed getters. They register one listener object with every
 * dispatcher at once through addCallbackListener and undo it with removeCallbackListener. The
 * callbackListeners set records who is registered and makes repeated add or remove calls have no
 * further effect.
 */
package com.sellelor.tasksdk.core;

import com.sellelor.tasksdk.core.dispatch.AttachEventDispatcher;
import com.sellelor.tasksdk.core.dispatch.ChatDraftEventHub;
import com.sellelor.tasksdk.core.dispatch.InboxRuleDispatcher;
import com.sellelor.tasksdk.core.dispatch.ListenerDispatcher;
import com.sellelor.tasksdk.core.dispatch.ListenerDispatcher2;
import com.sellelor.tasksdk.core.dispatch.MemberEventDispatcher;
import com.sellelor.tasksdk.core.dispatch.MfThirdEventDispatcher;
import com.sellelor.tasksdk.core.dispatch.ReloadEventHub;
import com.sellelor.tasksdk.core.dispatch.SubTaskEventHub;
import com.sellelor.tasksdk.core.dispatch.TaskDispatcher;
import com.sellelor.tasksdk.core.dispatch.TaskEventDispatcher;
import com.sellelor.tasksdk.core.dispatch.TaskEventHub;
import com.sellelor.tasksdk.core.dispatch.TaskListenerHub;
import com.sellelor.tasksdk.core.dispatch.TaskMemberDispatcher;
import com.sellelor.tasksdk.core.dispatch.TaskRelevanceDispatcher;
import com.sellelor.tasksdk.core.dispatch.TaskRelevanceDispatcher2;
import com.sellelor.tasksdk.core.dispatch.UserDispatcher;
import com.sellelor.tasksdk.core.dao2.AttachDao;
import com.sellelor.tasksdk.core.dao2.ChatDao;
import com.sellelor.tasksdk.core.dao2.ChatDraftDao;
import com.sellelor.tasksdk.core.dao2.FolderDao;
import com.sellelor.tasksdk.core.dao2.InboxRuleDao;
import com.sellelor.tasksdk.core.dao2.LabelDao;
import com.sellelor.tasksdk.core.dao2.ManifestDao;
import com.sellelor.tasksdk.core.dao2.MemberDao;
import com.sellelor.tasksdk.core.dao2.NotifyCache;
import com.sellelor.tasksdk.core.dao2.SettingDao;
import com.sellelor.tasksdk.core.dao2.SmartFilterDao;
import com.sellelor.tasksdk.core.dao2.SubTaskDao;
import com.sellelor.tasksdk.core.dao2.SyncDao;
import com.sellelor.tasksdk.core.dao2.TaskContentDao;
import com.sellelor.tasksdk.core.dao2.TaskDao;
import com.sellelor.tasksdk.core.dao2.TaskUpdateDao;
import com.sellelor.tasksdk.core.dao2.UserDao;
import com.sellelor.tasksdk.core.sync.AsyncNotifyOperator;
import com.sellelor.tasksdk.core.sync.AttachAsyncOps;
import com.sellelor.tasksdk.core.sync.ChatDraftService;
import com.sellelor.tasksdk.core.sync.EventAsyncOps;
import com.sellelor.tasksdk.core.sync.FolderTask;
import com.sellelor.tasksdk.core.sync.InboxRuleTask;
import com.sellelor.tasksdk.core.sync.ManifestTaskQueue;
import com.sellelor.tasksdk.core.sync.MemberAsyncOps;
import com.sellelor.tasksdk.core.sync.MemberManager;
import com.sellelor.tasksdk.core.sync.MessageQueue;
import com.sellelor.tasksdk.core.sync.MfThirdFetcher;
import com.sellelor.tasksdk.core.sync.SubTaskOperation;
import com.sellelor.tasksdk.core.sync.TaskOperator;
import com.sellelor.tasksdk.core.sync.TaskRelevanceService;
import com.sellelor.tasksdk.core.sync.TaskRequestDispatcher;
import com.sellelor.tasksdk.core.sync.TaskRequester;
import com.sellelor.tasksdk.core.sync.UserService;
import com.sellelor.tasksdk.core.dispatch2.NotifyDispatcher;

public class TaskSdkManager {
    /**
     * Each dispatcher below is passed to exactly one dao in the constructor and receives listeners
     * through addCallbackListener.
     */
    private UserDispatcher userDispatcher;
    private ListenerDispatcher listenerDispatcher;
    private TaskEventDispatcher taskEventDispatcher;
    private MemberEventDispatcher memberEventDispatcher;
    private TaskEventHub taskEventHub;
    private SubTaskEventHub subTaskEventHub;
    private AttachEventDispatcher attachEventDispatcher;
    private TaskDispatcher taskDispatcher;
    private ListenerDispatcher2 listenerDispatcher2;
    private TaskListenerHub taskListenerHub;
    private TaskMemberDispatcher taskMemberDispatcher;
    private TaskRelevanceDispatcher taskRelevanceDispatcher;
    private ReloadEventHub reloadEventHub;
    private ChatDraftEventHub chatDraftEventHub;
    private TaskRelevanceDispatcher2 taskRelevanceDispatcher2;
    private InboxRuleDispatcher inboxRuleDispatcher;
    private MfThirdEventDispatcher mfThirdEventDispatcher;

    /**
     * Daos are held by their interface types; each getter casts back to the implementation the
     * constructor assigned, so the casts cannot fail.
     */
    private UserDao userDao;
    private ManifestDao manifestDao;
    private TaskDao taskDao;
    private MemberDao memberDao;
    private SettingDao settingDao;
    private SubTaskDao subTaskDao;
    private AttachDao attachDao;
    private FolderDao folderDao;
    private TaskContentDao taskContentDao;
    private SmartFilterDao smartFilterDao;
    private ChatDao chatDao;
    private TaskUpdateDao taskUpdateDao;
    private ChatDraftDao chatDraftDao;
    private LabelDao labelDao;
    private InboxRuleDao inboxRuleDao;
    private SyncDao syncDao;

    /**
     * These two take no part in listener registration; the notify dispatcher is obtained from its
     * own singleton rather than created here.
     */
    private NotifyCache notifyCache;
    private NotifyDispatcher notifyDispatcher;

    /**
     * Dispatchers are built first because the dao constructors take them as arguments; creating a
     * dao before its dispatcher would hand it null.
     */
    private TaskSdkManager() {
        userDispatcher = new UserDispatcher();
        listenerDispatcher = new ListenerDispatcher();
        taskEventDispatcher = new TaskEventDispatcher();
        memberEventDispatcher = new MemberEventDispatcher();
        taskEventHub = new TaskEventHub();
        subTaskEventHub = new SubTaskEventHub();
        attachEventDispatcher = new AttachEventDispatcher();
        taskDispatcher = new TaskDispatcher();
        listenerDispatcher2 = new ListenerDispatcher2();
        taskListenerHub = new TaskListenerHub();
        taskMemberDispatcher = new TaskMemberDispatcher();
        taskRelevanceDispatcher = new TaskRelevanceDispatcher();
        reloadEventHub = new ReloadEventHub();
        chatDraftEventHub = new ChatDraftEventHub();
        taskRelevanceDispatcher2 = new TaskRelevanceDispatcher2();
        inboxRuleDispatcher = new InboxRuleDispatcher();
        mfThirdEventDispatcher = new MfThirdEventDispatcher();

        // Pairing matters: a dao reports only through the dispatcher given here, so a listener for
        // its results must be on that dispatcher.
        userDao = new UserService(userDispatcher);
        manifestDao = new ManifestTaskQueue(listenerDispatcher);
        taskDao = new TaskOperator(taskEventDispatcher);
        memberDao = new MemberManager(memberEventDispatcher);
        settingDao = new TaskRequestDispatcher(taskEventHub);
        subTaskDao = new SubTaskOperation(subTaskEventHub);
        attachDao = new AttachAsyncOps(attachEventDispatcher);
        folderDao = new FolderTask(taskDispatcher);
        taskContentDao = new AsyncNotifyOperator(listenerDispatcher2);
        smartFilterDao = new TaskRequester(taskListenerHub);
        chatDao = new MemberAsyncOps(taskMemberDispatcher);
        taskUpdateDao = new EventAsyncOps(taskRelevanceDispatcher);
        chatDraftDao = new ChatDraftService(chatDraftEventHub);
        labelDao = new TaskRelevanceService(taskRelevanceDispatcher2);
        inboxRuleDao = new InboxRuleTask(inboxRuleDispatcher);
        syncDao = new MfThirdFetcher(mfThirdEventDispatcher);

        // The cache is stored under its interface type and returned as MessageQueue by
        // getNotifyCache.
        notifyCache = new MessageQueue();
        notifyDispatcher = NotifyDispatcher.getInstance();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the manager, once and
     * thread-safely on first access from getInstance; if the constructor throws, class
     * initialization fails and later calls fail too.
     */
    private static class ManagerHolder {
        private static TaskSdkManager INSTANCE;
        static {
            INSTANCE = new TaskSdkManager();
        }
    }

    public static TaskSdkManager getInstance() {
        // Every call returns the same instance, so all callers share these dispatchers and daos.
        return ManagerHolder.INSTANCE;
    }

    /**
     * get user dao
     * @return user dao
     */
    public UserService getUserDao() {
        // The cast holds because the constructor always stores a UserService in this field.
        return (UserService) userDao;
    }

    /**
     * get manifest dao
     * @return manifest dao
     */
    public ManifestTaskQueue getManifestDao() {
        return (ManifestTaskQueue) manifestDao;
    }

    public TaskOperator getTaskDao() {
        return (TaskOperator) taskDao;
    }

    public TaskRelevanceService getLabelDao() {
        return (TaskRelevanceService) labelDao;
    }

    public TaskRequester getSmartFilterDao() {
        return (TaskRequester) smartFilterDao;
    }

    public AsyncNotifyOperator getTaskContentDao() {
        return (AsyncNotifyOperator) taskContentDao;
    }

    public MemberManager getMemberDao() {
        return (MemberManager) memberDao;
    }

    public ListenerDispatcher getListenerDispatcher() {
        return listenerDispatcher;
    }

    public UserDispatcher getUserDispatcher() {
        return userDispatcher;
    }

    /**
     * get setting dao
     * @return setting dao
     */
    public TaskRequestDispatcher getSettingDao() {
        ((TaskRequestDispatcher)settingDao).registerCallbacks();
        // registerCallbacks on the previous line runs on every call to this getter, before the dao
        // is returned, not only on the first.
        return (TaskRequestDispatcher) settingDao;
    }

    public TaskEventDispatcher getTaskEventDispatcher() {
        return taskEventDispatcher;
    }

    public MemberEventDispatcher getMemberEventDispatcher() {
        return memberEventDispatcher;
    }

    public TaskEventHub getTaskEventHub() {
        return taskEventHub;
    }

    public ManifestDao getManifestDaoAlias() {
        // Same object as getManifestDao returns, but typed by the interface, so no cast is
        // involved.
        return manifestDao;
    }

    public FolderTask getFolderDao() {
        return (FolderTask) folderDao;
    }

    public SubTaskOperation getSubTaskDao() {
        return (SubTaskOperation) subTaskDao;
    }

    public AttachAsyncOps getAttachDao() {
        return (AttachAsyncOps) attachDao;
    }

    public MfThirdFetcher getSyncDao() {
        return (MfThirdFetcher) syncDao;
    }

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    public AttachEventDispatcher getAttachEventDispatcher() {
        return attachEventDispatcher;
    }

    public SubTaskEventHub getSubTaskEventHub() {
        return subTaskEventHub;
    }

    public ListenerDispatcher2 getListenerDispatcher2() {
        return listenerDispatcher2;
    }

    public TaskListenerHub getTaskListenerHub() {
        return taskListenerHub;
    }

    public TaskRelevanceDispatcher2 getTaskRelevanceDispatcher2() {
        return taskRelevanceDispatcher2;
    }

    public InboxRuleTask getInboxRuleDao() {
        return (InboxRuleTask) inboxRuleDao;
    }

    public InboxRuleDispatcher getInboxRuleDispatcher() {
        return inboxRuleDispatcher;
    }

    public NotifyDispatcher getNotifyDispatcher() {
        // Comes from NotifyDispatcher.getInstance, so it is the same object code elsewhere gets
        // from that singleton directly.
        return notifyDispatcher;
    }

    public MessageQueue getNotifyCache() {
        return (MessageQueue) notifyCache;
    }

    public MemberAsyncOps getChatDao() {
        return (MemberAsyncOps) chatDao;
    }

    public TaskMemberDispatcher getTaskMemberDispatcher() {
        return taskMemberDispatcher;
    }

    public ChatDraftService getChatDraftDao() {
        return (ChatDraftService) chatDraftDao;
    }

    public ChatDraftEventHub getChatDraftEventHub() {
        return chatDraftEventHub;
    }

    public EventAsyncOps getTaskUpdateDao() {
        return (EventAsyncOps) taskUpdateDao;
    }

    public TaskRelevanceDispatcher getTaskRelevanceDispatcher() {
        return taskRelevanceDispatcher;
    }

    public ReloadEventHub getReloadEventHub() {
        return reloadEventHub;
    }

    public MfThirdEventDispatcher getMfThirdEventDispatcher() {
        return mfThirdEventDispatcher;
    }

    /**
     * Although it appears after the constructor, this initializer runs before the constructor
     * body. The ConcurrentHashMap backing allows add and remove from several threads, and entries
     * match by equals and hashCode.
     */
    private final java.util.Set<Object> callbackListeners = java.util.Collections.newSetFromMap(
            new java.util.concurrent.ConcurrentHashMap<Object, Boolean>());

    /**
     * Adds a callback listener to every dispatcher, once however often it is called. Each dispatcher keeps it only for the callback
     * interfaces it implements and ignores it otherwise.
     */
    public void addCallbackListener(Object listener) {
        // add returns false for a listener already present, so a second call returns before any
        // dispatcher sees the listener again; null is ignored.
        if (listener == null || !callbackListeners.add(listener)) {
            return;
        }
        // The same object goes to every dispatcher in turn; the user dispatcher and the second
        // relevance dispatcher use register naming instead of add.
        userDispatcher.registerListener(listener);
        listenerDispatcher.addListener(listener);
        taskEventDispatcher.addListener(listener);
        memberEventDispatcher.addListener(listener);
        taskEventHub.addListener(listener);
        subTaskEventHub.addListener(listener);
        attachEventDispatcher.addListener(listener);
        taskDispatcher.addListener(listener);
        listenerDispatcher2.addListener(listener);
        taskListenerHub.addListener(listener);
        taskMemberDispatcher.addListener(listener);
        taskRelevanceDispatcher.addListener(listener);
        reloadEventHub.addListener(listener);
        chatDraftEventHub.addListener(listener);
        taskRelevanceDispatcher2.registerListener(listener);
        inboxRuleDispatcher.addListener(listener);
        mfThirdEventDispatcher.addListener(listener);
    }

    /**
     * Removes a callback listener from every dispatcher it was added to.
     */
    public void removeCallbackListener(Object listener) {
        // remove returns false for a listener never added or already removed, so dispatchers are
        // only touched for a registered listener; once removed it can be added again.
        if (listener == null || !callbackListeners.remove(listener)) {
            return;
        }
        // Mirrors the order and dispatchers of addCallbackListener, so every dispatcher given the
        // listener there drops it here.
        userDispatcher.unregisterListener(listener);
        listenerDispatcher.removeListener(listener);
        taskEventDispatcher.removeListener(listener);
        memberEventDispatcher.removeListener(listener);
        taskEventHub.removeListener(listener);
        subTaskEventHub.removeListener(listener);
        attachEventDispatcher.removeListener(listener);
        taskDispatcher.removeListener(listener);
        listenerDispatcher2.removeListener(listener);
        taskListenerHub.removeListener(listener);
        taskMemberDispatcher.removeListener(listener);
        taskRelevanceDispatcher.removeListener(listener);
        reloadEventHub.removeListener(listener);
        chatDraftEventHub.removeListener(listener);
        taskRelevanceDispatcher2.unregisterListener(listener);
        inboxRuleDispatcher.removeListener(listener);
        mfThirdEventDispatcher.removeListener(listener);
    }

}
