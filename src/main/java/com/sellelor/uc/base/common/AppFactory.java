/*
 * Hands out one shared instance per database access class, settings helper and image loader,
 * keeping them in the application object's cache under the class's fully qualified name. Each
 * typed getter locks, asks the cache, and on a miss builds the object with the application as
 * Context, stores it and returns it. The generic getDao does the same by reflection and returns
 * null instead of throwing. Because the typed getters and getDao use the same key, a class reached
 * through both yields the same cached object. LoginManager and DeviceDBHelper are not cached here
 * and come from their own getInstance methods.
 */
package com.sellelor.uc.base.common;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.db.AppInfoDAO;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.db.ExpressionDAO;
import com.sellelor.uc.base.db.FileSummaryInfoDAO;
import com.sellelor.uc.base.db.FileTransportDAO;
import com.sellelor.uc.base.db.InstantConfDAO;
import com.sellelor.uc.base.db.MessageDAO;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.db.TimestampDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.LoginManager;
import com.sellelor.uc.biz.settings.SettingsHelper;

import java.lang.reflect.Constructor;

/**
 * app工厂类，创建相应的实例
 */
public class AppFactory {

    /**
     * 构造db对象
     */
    public static MessageDAO getMessageDAO() {
        // Holding the class lock across lookup and creation means two threads racing through this
        // method get the same instance rather than two.
        synchronized (MessageDAO.class) {
            // The key is the fully qualified class name, the same key getDao derives, so
            // getDao(MessageDAO.class) returns this very instance.
            Object obj = MyApplication.getInstance().pullFromCache(MessageDAO.class.getName());
            if (null != obj) {
                return (MessageDAO) obj;
            } else {
                // The DAO receives the application object as its Context, not a caller's Context.
                MessageDAO baseDao = new MessageDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(MessageDAO.class.getName(), baseDao);
                return baseDao;
            }
        }
    }

    /**
     * 联系人数据库
     */
    public static ContacterDAO getContacterDAO() {
        synchronized (ContacterDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(ContacterDAO.class.getName());
            if (null != obj) {
                return (ContacterDAO) obj;
            } else {
                ContacterDAO contacterDAO = new ContacterDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ContacterDAO.class.getName(), contacterDAO);
                return contacterDAO;
            }
        }
    }

    /**
     * 讨论组数据库
     */
    public static DiscussionDAO getDiscussionDAO() {
        synchronized (DiscussionDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(DiscussionDAO.class.getName());
            if (null != obj) {
                return (DiscussionDAO) obj;
            } else {
                DiscussionDAO discussionDAO = new DiscussionDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(DiscussionDAO.class.getName(), discussionDAO);
                return discussionDAO;
            }
        }
    }

    /**
     * 会议数据库
     */
    public static ConferenceDAO getConferenceDAO() {
        synchronized (ConferenceDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(ConferenceDAO.class.getName());
            if (null != obj) {
                return (ConferenceDAO) obj;
            } else {
                ConferenceDAO confDAO = new ConferenceDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ConferenceDAO.class.getName(), confDAO);
                // This log line is written only on the creation path, so it appears once per cache
                // fill.
                LogUtil.log("AppFactory", "getConferenceDAO->create a new confDAO: %s", confDAO);
                return confDAO;
            }
        }
    }

    /**
     * 设置数据库
     */
    public static SettingsDAO getSettingsDAO() {
        synchronized (SettingsDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(SettingsDAO.class.getName());
            if (null != obj) {
                return (SettingsDAO) obj;
            } else {
                SettingsDAO settingsDAO = new SettingsDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(SettingsDAO.class.getName(), settingsDAO);
                LogUtil.log("AppFactory", "getSettingActivityDAO->create a new settingsDAO: %s", settingsDAO);
                return settingsDAO;
            }
        }
    }

    /**
     * 文件传输数据库
     */
    public static FileTransportDAO getFileTransportDAO() {
        synchronized (FileTransportDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(FileTransportDAO.class.getName());
            if (null != obj) {
                return (FileTransportDAO) obj;
            } else {
                FileTransportDAO fileTransportDAO = new FileTransportDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(FileTransportDAO.class.getName(), fileTransportDAO);
                return fileTransportDAO;
            }
        }
    }

    /**
     * 会话管理数据库
     */
    public static SessionInfoDAO getSessionInfoDAO() {
        synchronized (SessionInfoDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(SessionInfoDAO.class.getName());
            if (null != obj) {
                return (SessionInfoDAO) obj;
            } else {
                SessionInfoDAO sessionInfoDAO = new SessionInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(SessionInfoDAO.class.getName(), sessionInfoDAO);
                return sessionInfoDAO;
            }
        }
    }

    /**
     * 构造属性操作对象
     * @return 返回对象
     */
    public static SettingsHelper getSettingsManager() {
        synchronized (SettingsHelper.class) {
            Object obj = MyApplication.getInstance().pullFromCache(SettingsHelper.class.getName());
            if (null != obj) {
                return (SettingsHelper) obj;
            } else {
                // Unlike the DAOs, SettingsHelper is built with its no-argument constructor and
                // gets no Context.
                SettingsHelper settingManager = new SettingsHelper();
                MyApplication.getInstance().pushToCache(SettingsHelper.class.getName(), settingManager);
                return settingManager;
            }
        }
    }

    /**
     * app应用数据库
     */
    public static AppInfoDAO getAppInfoDAO() {
        synchronized (AppInfoDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(AppInfoDAO.class.getName());
            if (null != obj) {
                return (AppInfoDAO) obj;
            } else {
                AppInfoDAO appInfoDAO = new AppInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(AppInfoDAO.class.getName(), appInfoDAO);
                return appInfoDAO;
            }
        }
    }

    /**
     * 获取LoginManager单例
     * @return 返回对象
     */
    public static LoginManager getSettingsCenter() {
        // No cache entry is used; the single instance is whatever LoginManager.getInstance keeps.
        return LoginManager.getInstance();
    }

    /**
     * 构造afinal对象
     * @return 返回对象
     */
    public static net.tsz.afinal.FinalBitmap getFinalDb() {
        synchronized (net.tsz.afinal.FinalBitmap.class) {
            Object obj = MyApplication.getInstance().pullFromCache(net.tsz.afinal.FinalBitmap.class.getName());
            if (null != obj) {
                return (net.tsz.afinal.FinalBitmap) obj;
            } else {
                // The object comes from AppBootstrap.createImageLoader and is then cached under
                // the class name of net.tsz.afinal.FinalBitmap.
                net.tsz.afinal.FinalBitmap finalDb = AppBootstrap.createImageLoader(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(net.tsz.afinal.FinalBitmap.class.getName(), finalDb);
                return finalDb;
            }
        }
    }

    /**
     * 时间戳数据表
     */
    public static TimestampDAO getTimestampDAO() {
        synchronized (TimestampDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(TimestampDAO.class.getName());
            if (null != obj) {
                return (TimestampDAO) obj;
            } else {
                TimestampDAO timestampDAO = new TimestampDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(TimestampDAO.class.getName(), timestampDAO);
                return timestampDAO;
            }
        }
    }

    /**
     * 文件摘要信息数据库
     */
    public static FileSummaryInfoDAO getFileSummaryInfoDAO() {
        synchronized (FileSummaryInfoDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(FileSummaryInfoDAO.class.getName());
            if (null != obj) {
                return (FileSummaryInfoDAO) obj;
            } else {
                FileSummaryInfoDAO fileSummaryInfoDAO = new FileSummaryInfoDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(FileSummaryInfoDAO.class.getName(), fileSummaryInfoDAO);
                return fileSummaryInfoDAO;
            }
        }
    }

    /**
     * 通话记录数据库
     */
    public static CallRecordDAO getCallRecordDAO() {
        synchronized (CallRecordDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(CallRecordDAO.class.getName());
            if (null != obj) {
                return (CallRecordDAO) obj;
            } else {
                CallRecordDAO callRecordDAO = new CallRecordDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(CallRecordDAO.class.getName(), callRecordDAO);
                return callRecordDAO;
            }
        }
    }

    /**
     * 表情数据库
     */
    public static ExpressionDAO getExpressionDAO() {
        synchronized (CallRecordDAO.class) {
            Object obj = MyApplication.getInstance().pullFromCache(ExpressionDAO.class.getName());
            if (null != obj) {
                return (ExpressionDAO) obj;
            } else {
                ExpressionDAO dao = new ExpressionDAO(MyApplication.getInstance());
                MyApplication.getInstance().pushToCache(ExpressionDAO.class.getName(), dao);
                return dao;
            }
        }
    }

    /**
     * 统一获取DB Dao的key完全取决于Dao类的classname
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDao(Class<T> classType) {
        // A null class returns at once, before synchronized, which would throw
        // NullPointerException on a null monitor.
        if (null == classType) {
            return null;
        }

        Object obj = null;
        // Locking on the Class object uses the same monitor as a typed getter that locks that
        // class, so the two paths cannot both create an instance.
        synchronized (classType) {
            try {
                obj = MyApplication.getInstance().pullFromCache(classType.getName());
                if (null != obj) {
                    return (T) obj;
                } else {
                    // getConstructor finds only a public constructor taking exactly one Context; a
                    // class without one throws NoSuchMethodException, which the catch below turns
                    // into null.
                    Constructor<T> c = classType.getConstructor(Context.class);
                    obj = c.newInstance(MyApplication.getInstance());
                    if (null != obj) {
                        MyApplication.getInstance().pushToCache(classType.getName(), obj);
                    }
                }
            } catch (Exception e) {
                // Any failure, including an exception thrown inside the constructor, is logged and
                // yields null; nothing is cached, so the next call tries again.
                e.printStackTrace();
                LogUtil.e("AppFactory", "getDBDao->get db dao error!" + e.toString());
                return null;
            }
        }
        // Reached only on the creation path, returning the object just stored.
        return (T) obj;
    }

    /**
     * 即时会议数据库
     */
    public static InstantConfDAO getInstantConfDAO() {
        // InstantConfDAO therefore needs a public (Context) constructor; if creation fails,
        // callers receive null.
        return getDao(InstantConfDAO.class);
    }

    public static DeviceDBHelper getDeviceDBHelper() {
        // The helper is held by DeviceDBHelper's own getInstance, not by the application cache
        // used above.
        return DeviceDBHelper.getInstance(MyApplication.getInstance());
    }
}
