/*
 * Keeps one shared registry of whiteboard sessions from the Tang SDK, each wrapped in an inner
 * WhiteboardSession that registers itself as the SDK callback sink for its session. SDK property,
 * start and stop events arrive on that wrapper, which updates per-session flags and passes the
 * events on to each listener registered on the manager. Sessions are stored under an integer id
 * given when they are added, and one id is tracked as the current session, which callers can step
 * through in turn. Most wrapper methods call straight into the SDK session and return a fixed
 * default when none is held.
 */
package com.tang.gnettangsdkui.tangsdkwapper;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdkui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WhiteboardManager {
	private static final String TAG = "WhiteboardManager";

	/**
	 * A non-static inner class, so each wrapper reads the listener list and session map of the
	 * manager instance that created it.
	 */
	public class WhiteboardSession extends IGNetTangWhiteboardSessionSink {
		private IGNetTangWhiteboardSession m_whiteboardSession;
		private ImageView m_pImageView;

		private int m_iSessionId;
		private boolean m_iCreateAnnotation;
		private boolean m_enable;
		private boolean m_iCreateSuccess;
		/**
		 * Holds the latest annotation user count reported through the property-change callback.
		 */
		private long m_annotationUserNum;

		@Override
		public void onSessionErrorHandle(CGNetTangSessionErrorInfo arg0) {

		}

		/**
		 * Caches the SDK session id and registers this object as the session's callback, so later
		 * SDK events for that session come to this wrapper.
		 */
		public WhiteboardSession(IGNetTangWhiteboardSession sesion) {
			m_whiteboardSession = sesion;

			m_iSessionId = m_whiteboardSession.getSessionID();
			m_whiteboardSession.setSessionCallback(this);
		}

		@Override
		public void onWhiteboardPageAdded(int sessionid, int pageIndex) {

		}

		@Override
		public void onWhiteboardPageDeleted(int sessionid, int pageIndex) {

		}

		@Override
		public void onWhiteboardFocusChanged(int sessionid, boolean bFocus) {

		}

		@Override
		public void onWhiteboardPropertyChanged(int sessionid, String bsKey,
				CGNetTangVariant oldVal, CGNetTangVariant newVar) {
			// Both stay at their defaults when the variant type doesn't match: a BOOL variant
			// leaves newPageId at 0, and any non-BOOL variant leaves newWBFlag false.
			long newPageId = 0;
			boolean newWBFlag = false;
			// The variant type is read from newVar, and newPageId always ends up holding newVar's
			// value, since the second assignment overwrites the first.
			if (TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
				newPageId = oldVal.getUintVal();
				newPageId = newVar.getUintVal();
			} else if (TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_I4) {
				newPageId = oldVal.getIntVal();
				newPageId = newVar.getIntVal();
			} else if (TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_BSTR) {
				oldVal.getPUtf8Val();
				newVar.getPUtf8Val();
			}

			if (TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_BOOL) {
				newWBFlag = newVar.getBoolVal();
			}

			// 监听白板状态改变属性

			if ("currentPageID".equals(bsKey)) {
				for (WhiteboardSessionListener listener : mWBObservers) {
					listener.onCurrentPageChanged(sessionid, (int) newPageId);
				}
			}
			if ("WhiteboardCreateNotify".equals(bsKey)) {
				// 通过sessionid，找到当前的whiteboardsession，记录创建结果
				WhiteboardSession session = WhiteboardManager.getInstance()
						.getSession(sessionid);
				if (session != null) {
					session.setCreateSuccess(newWBFlag);
				}

				for (WhiteboardSessionListener listener : mWBObservers) {
					listener.onCreateNotify(sessionid, newWBFlag);
				}
			}

			// 更新当前标注人的名字
			if ("WhiteboardUsersName".equals(bsKey)
					&& TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_BSTR) {
				for (WhiteboardSessionListener listener : mWBObservers) {
					listener.onUpdateAnnotationOwner(sessionid,
							newVar.getPUtf8Val());
				}
			}
			/**
			 * 监听标注人数量的改变
			 */
			if ("WhiteboardVideoAnnotationUserNumChange".equals(bsKey)
					&& TANG_VARENUM.swigToEnum(newVar.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
				WhiteboardSession session = WhiteboardManager.getInstance()
						.getSession(sessionid);
				if (session != null) {
					session.setAnnotationUserNum(newVar.getUintVal());

					//当标注人为0的时候，清屏
					if (0 == newVar.getUintVal()) {
						// Passes 1 and 3 straight through to the SDK clearScreen call.
						session.clearScreen(1, 3);
					}
				}
			}
		}

		@Override
		public void onWhiteboardStarted(int sessionid) {
			LogUtil.info(TAG, "onWhiteboardStarted, sessionId:" + sessionid);

			for (WhiteboardSessionListener listener : mWBObservers) {
				// The map lookup yields null when no wrapper is stored under this id, so listeners
				// must accept a null session.
				listener.onStarted(sessionid, m_sessionsMap.get(sessionid));
			}
		}

		@Override
		public void onWhiteboardStopped(int sessionid) {
			LogUtil.info(TAG, "onWhiteboardStopped, sessionId:" + sessionid);

			for (WhiteboardSessionListener listener : mWBObservers) {
				listener.onStopped(sessionid, m_sessionsMap.get(sessionid));
			}
		}

		/**
		 * MATRIX scale type makes Android draw the image using the view's image matrix instead of
		 * fitting it to the view bounds.
		 */
		public void setImageView(ImageView view) {
			m_pImageView = view;
			if (m_pImageView != null) {
				m_pImageView.setScaleType(ImageView.ScaleType.MATRIX);
			}
		}

		/**
		 * Reads the id from the SDK session on each call rather than using the value cached in the
		 * constructor.
		 */
		public int getSessionID() {
			if (m_whiteboardSession == null) {
				return 0;
			}
			return m_whiteboardSession.getSessionID();
		}

		public boolean isCreated() {
			if (m_whiteboardSession == null) {
				return false;
			}
			return m_whiteboardSession.isCreated();
		}

		/**
		 * Methods from here on follow one pattern: call the SDK session, or return a default when
		 * none is held (-1 for most int actions, 0 or false for most queries).
		 */
		public int create(int type, int width, int heigth) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.create(type, width, heigth);
		}

		public int create(int type, int width, int heigth, long userCount,
				long userAuth) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.create(type, width, heigth, userCount,
					userAuth);
		}

		public int setImageResFolder(String szImageResUrl) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.setImageResFolder(szImageResUrl);
		}

		public int setToolType(long eToolType) {
			if (m_whiteboardSession == null) {
				return -1;
			}
			return m_whiteboardSession.setToolType(eToolType);
		}

		public int setColor(long eColorType, long uColor) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.setColor(eColorType, uColor);
		}

		public int setLineStyle(long eLineStyleType, long eLineStyle) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.setLineStyle(eLineStyleType, eLineStyle);
		}

		public int setLineCap(long eLineCapType, long eDirection) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.setLineCap(eLineCapType, eDirection);
		}

		public int showView(Object pwnd) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.showView(pwnd);
		}

		public int stopView() {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.stopView();
		}

		public int getColor() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getColor();
		}

		public void update() {
			if (m_whiteboardSession != null) {
				m_whiteboardSession.update();
			}
		}

		public long getPageCount() {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.getPageCount();
		}

		public int getFocusPageIndex() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getFocusPageIndex();
		}

		public boolean pageHaveFigure(int uPageIndex) {
			if (m_whiteboardSession == null) {
				return false;
			}

			return m_whiteboardSession.pageHaveFigure(uPageIndex);
		}

		public int setFocus() {
			if (m_whiteboardSession == null) {
				return -1;
			}
			return m_whiteboardSession.setFocus();
		}

		public boolean hasFocus() {
			if (m_whiteboardSession == null) {
				return false;
			}
			return m_whiteboardSession.hasFocus();
		}

		public int addPage(int uAfterPageIndex, int eWhiteboardPageType) {
			if (m_whiteboardSession == null) {
				return -1;
			}
			return m_whiteboardSession.addPage(uAfterPageIndex,
					eWhiteboardPageType);
		}

		public int turnToPage(int uPageIndex) {
			if (m_whiteboardSession == null) {
				return -1;
			}
			return m_whiteboardSession.turnToPage(uPageIndex);
		}

		public void scroll(long uHpos, long uVpos) {
			if (m_whiteboardSession == null) {
				return;
			}

			m_whiteboardSession.scroll(uHpos, uVpos);
		}

		public int clearScreen(int bHasClear, long uClearType) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.clearScreen(bHasClear, uClearType);
		}

		public long getType() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getType();
		}

		public long getAssociateMagicNumber() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getAssociateMagicNumber();
		}

		public void getPageSize(CGNetTangVariant variantWidth,
				CGNetTangVariant variantHeight) {
			if (m_whiteboardSession == null) {
				return;
			}

			m_whiteboardSession.getPageSize(variantWidth, variantHeight);
		}

		public int zoom(int uZoom) {
			if (m_whiteboardSession == null) {
				return -1;
			}

			return m_whiteboardSession.zoom(uZoom);
		}

		/**
		 * Returns 100 instead of 0 when no session is held, so callers scaling by the zoom value
		 * don't get zero.
		 */
		public int getZoom() {
			if (m_whiteboardSession == null) {
				return 100;
			}

			return m_whiteboardSession.getZoom();
		}

		public long getScrollPosX() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getScrollPosX();
		}

		public long getScrollPosY() {
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.getScrollPosY();
		}

		/**
		 * 视频标注
		 * 
		 * @param userCount
		 *            白板最大支持标注人数
		 * @param enable
		 *            是否发起视频标注
		 */
		public int enableVideoAnnotation(long userCount, boolean enable) {
			// Returns 0 rather than -1 when no session is held, unlike the other action methods.
			if (m_whiteboardSession == null) {
				return 0;
			}

			return m_whiteboardSession.enableVideoAnnotation(userCount, enable);
		}

		/**
		 * These flags are set only by callers or by the property callback; the getters report them
		 * only while an SDK session is held.
		 */
		public boolean getCreateAnnotation() {
			if (m_whiteboardSession != null) {
				return m_iCreateAnnotation;
			}
			return false;
		}

		public void setCreateAnnotation(boolean iCreateAnnotation) {
			m_iCreateAnnotation = iCreateAnnotation;
		}

		public boolean getEnable() {
			if (m_whiteboardSession != null) {
				return m_enable;
			}
			return false;
		}

		public void setEnable(boolean enable) {
			m_enable = enable;
		}

		public boolean getCreateSuccess() {
			if (m_whiteboardSession != null) {
				return m_iCreateSuccess;
			}
			return false;
		}

		public void setCreateSuccess(boolean iCreateSuccess) {
			m_iCreateSuccess = iCreateSuccess;
		}

		public long getAnnotationUserNum() {
			return m_annotationUserNum;
		}

		public void setAnnotationUserNum(long annotationUserNum) {
			m_annotationUserNum = annotationUserNum;
		}
	}

	/**
	 * Callbacks run on whatever thread calls into the manager or the SDK sink; onCreated and
	 * onRemoved come from the manager, the rest from session events.
	 */
	public interface WhiteboardSessionListener {
		void onCreated(WhiteboardSession session);

		void onRemoved(int sessionID);

		void onStarted(int sessionId, WhiteboardSession session);

		void onStopped(int sessionId, WhiteboardSession session);

		void onCurrentPageChanged(int sessionId, int pageId);

		void onCreateNotify(int sessionId, boolean bCreateSuccess);

		void onUpdateAnnotationOwner(int sessionId, String bsUserName);
	}

	/**
	 * Package-private so the inner wrapper can read it; keys are the ids given to newSession, not
	 * necessarily the SDK session ids.
	 */
	HashMap<Integer, WhiteboardSession> m_sessionsMap = new HashMap<Integer, WhiteboardSession>();

	/**
	 * Notified in insertion order; adding the same listener twice makes it receive each event
	 * twice.
	 */
	ArrayList<WhiteboardSessionListener> mWBObservers = new ArrayList<WhiteboardSessionListener>();

	/**
	 * Zero means no current session; getCurrentSession returns null in that state.
	 */
	private int m_currentSession = 0;
	private static WhiteboardManager mInstance;

	/**
	 * Created lazily on the first call, with no locking around the check.
	 */
	public static WhiteboardManager getInstance() {
		if (mInstance == null) {
			mInstance = new WhiteboardManager();
		}
		return mInstance;
	}

	public WhiteboardSession newSession(int id,
			IGNetTangWhiteboardSession session) {
		WhiteboardSession wbSession = new WhiteboardSession(session);
		// An existing entry under the same id is replaced, and listeners are told only after
		// insertion, so they can already find the session by id.
		m_sessionsMap.put(id, wbSession);
		if (mWBObservers.size() > 0) {
			for (WhiteboardSessionListener observer : mWBObservers) {
				observer.onCreated(wbSession);
			}
		}
		return wbSession;
	}

	public void removeSession(int id, boolean isNotify) {
		if (m_sessionsMap.containsKey(id)) {
			// Listeners are notified before the entry is removed, so getSession(id) still works
			// inside onRemoved; an unknown id does nothing.
			if (isNotify && (mWBObservers.size() > 0)) {
				for (WhiteboardSessionListener observer : mWBObservers) {
					observer.onRemoved(id);
				}
			}
			m_sessionsMap.remove(id);
		}
	}

	public boolean existSession(int id) {
		return m_sessionsMap.containsKey(id);
	}

	public WhiteboardSession getSession(int id) {
		return m_sessionsMap.get(id);
	}

	/**
	 * Linear scan that returns the first match in HashMap iteration order, or null if no session
	 * has the given magic number.
	 */
	public WhiteboardSession getSessionByMagicNumber(long magicNumber) {
		Iterator<Map.Entry<Integer, WhiteboardSession>> entries = m_sessionsMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, WhiteboardSession> entry = entries.next();
			WhiteboardSession session = entry.getValue();
			if (session != null
					&& session.getAssociateMagicNumber() == magicNumber) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Calls setFocus only when the id changes; if no session exists under a new id, the current id
	 * is left unchanged.
	 */
	public void setCurrentSession(int id) {
		if (m_currentSession != id) {
			WhiteboardSession session = getSession(id);
			if (session == null)
				return;

			session.setFocus();
		}
		m_currentSession = id;
	}

	public int getNextSessionId() {
		// Key order is HashMap iteration order, not the order sessions were added.
		Object[] keys = m_sessionsMap.keySet().toArray();
		int len = keys.length;
		if (len == 0) {
			return 0;
		}
		// Example: keys [3, 5, 7] with current 7 gives i = 2, next = 3, 3 % 3 = 0, so 3 is
		// returned; a current id not in the map gives 0.
		for (int i = 0; i < len; i++) {
			if (keys[i].equals(m_currentSession)) {
				int next = i + 1;
				return (Integer) keys[next % len];
			}
		}
		return 0;
	}

	public WhiteboardSession getCurrentSession() {
		if (m_currentSession == 0) {
			return null;
		}
		return m_sessionsMap.get(m_currentSession);
	}

	/**
	 * Returns a copy of the keys as an array, so changes to the map afterwards don't affect it.
	 */
	public Object[] getAllSession() {
		return m_sessionsMap.keySet().toArray();
	}

	public void addListener(WhiteboardSessionListener listener) {
		mWBObservers.add(listener);
	}

	public void removeListener(WhiteboardSessionListener listener) {
		mWBObservers.remove(listener);
	}

	public void clearAllListeners() {
		mWBObservers.clear();
	}

	/**
	 * Drops the wrappers without notifying listeners, leaves the current id unchanged, and leaves
	 * the wrappers registered as SDK callbacks.
	 */
	public void clearAllSessions() {
		m_sessionsMap.clear();
	}
}
