/*
 * Reports changes to an employee's rights to registered listeners. Objects implementing the whole
 * IOrganizationEvent and objects implementing only the rights-changed callback are kept in two
 * Vectors. OnEmployeeRightsChanged posts one Runnable through MainThreadUtil that forwards all six
 * values to every entry of the first list, and then to every entry of the second.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.IOrganizationEvent;
import com.sellelor.uc.base.util.MainThreadUtil;

import java.util.Iterator;
import java.util.Vector;

public class OrganizationEventListener implements IOrganizationEvent {

    private Vector<IOrganizationEvent> mOrganizationEvents = new Vector<IOrganizationEvent>();

    private Vector<IOrganizationEvent.OnEmployeeRightsChangedListener> mOnEmployeeRightsChangedListener = new Vector<IOrganizationEvent.OnEmployeeRightsChangedListener>();

    /**
     * Each list ignores an object it already contains. An object implementing both interfaces is
     * held in both lists and receives each event twice, once per loop.
     */
    public void registerEventListener(Object obj) {
        if (obj instanceof IOrganizationEvent) {
            if (!mOrganizationEvents.contains(obj)) {
                mOrganizationEvents.add((IOrganizationEvent) obj);
            }
        }
        if (obj instanceof IOrganizationEvent.OnEmployeeRightsChangedListener) {
            if (!mOnEmployeeRightsChangedListener.contains(obj)) {
                mOnEmployeeRightsChangedListener.add((IOrganizationEvent.OnEmployeeRightsChangedListener) obj);
            }
        }
    }

    /**
     * Passing null or an object of neither type does nothing.
     */
    public void unregisterEventListener(Object obj) {
        if (obj instanceof IOrganizationEvent) {
            mOrganizationEvents.remove(obj);
        }

        if (obj instanceof IOrganizationEvent.OnEmployeeRightsChangedListener) {
            mOnEmployeeRightsChangedListener.remove(obj);
        }

    }

    @Override
    public void OnEmployeeRightsChanged(final int operatorId,
            final int userId,
            final String userName,
            final int departmentId,
            final String departmentName,
            final String description) {
        // The six arguments are final so the anonymous Runnable can capture them, and they are
        // passed to every listener in the order received.
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                for (Iterator<IOrganizationEvent> iter = mOrganizationEvents.iterator(); iter.hasNext(); ) {
                    IOrganizationEvent organizationEvent = iter.next();
                    organizationEvent.OnEmployeeRightsChanged(
                            operatorId, userId, userName,
                            departmentId, departmentName, description);
                }

                for (Iterator<IOrganizationEvent.OnEmployeeRightsChangedListener> iter = mOnEmployeeRightsChangedListener.iterator(); iter.hasNext(); ) {
                    IOrganizationEvent.OnEmployeeRightsChangedListener onEmployeeRightsChangedListener = iter.next();
                    onEmployeeRightsChangedListener.OnEmployeeRightsChanged(
                            operatorId, userId, userName,
                            departmentId, departmentName, description);
                }
            }
        });
    }

}
