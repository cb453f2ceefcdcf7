/*
 * Delivers the results of manifest operations to registered listeners, with each result posted
 * through MainThreadRunner.runOnMainThread. addListener sorts each listener into copy-on-write
 * lists by the callback interfaces it implements. An MfAllCallbacks implementer goes only into
 * mfs, and any other listener goes into every partial list it matches. Each callback method wraps
 * its sequence number and payload in a CallbackRunnable, whose deliver override notifies mfs first
 * and then the one partial list that declares that callback. Registration and removal may happen
 * on any thread, because each delivery iterates a snapshot of the lists.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfAllCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfIdCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfKeyCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfListCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfLoadCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfLocalListCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfLocalsCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfMemberListCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfMembersCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfRelationCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfSingleCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfStringCallback;
import com.sellelor.tasksdk.core.callback.MfCallbacks.MfUpdateCallback;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards manifest callbacks on the main thread to every registered listener:
 * full listeners get each callback, partial listeners only the ones they implement.
 */
public class ListenerDispatcher implements MfAllCallbacks {
    private static final String TAG = "ListenerDispatcher";
    /**
     * Holds listeners that implement the full callback interface. addListener stores such an
     * object only here and never in the partial lists, so it is called once per event and not
     * twice.
     */
    private CopyOnWriteArrayList<MfAllCallbacks> mfs = new CopyOnWriteArrayList<>();
    /**
     * Each list from here down holds listeners of one partial interface. An object that implements
     * several partial interfaces sits in each matching list and receives each of those callbacks
     * exactly once.
     */
    private CopyOnWriteArrayList<MfLocalsCallback> locals = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfSingleCallback> manifests = new CopyOnWriteArrayList<>();
    /**
     * Read by two callbacks, onMfKeyUpdate and onMfKeyLoad, so a key listener gets both update and
     * load results.
     */
    private CopyOnWriteArrayList<MfKeyCallback> keys = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfStringCallback> strings = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfMembersCallback> aMembers = new CopyOnWriteArrayList<>();
    /**
     * Shared by the name, description and status update callbacks. All three reach the same
     * MfUpdateCallback listeners.
     */
    private CopyOnWriteArrayList<MfUpdateCallback> updates = new CopyOnWriteArrayList<>();
    /**
     * Shared by relation update, add and remove, so one MfRelationCallback hears all three kinds
     * of relation change.
     */
    private CopyOnWriteArrayList<MfRelationCallback> relations = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfLocalListCallback> localLists = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfLoadCallback> mfLoads = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfMemberListCallback> mfMemberLists = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfListCallback> mfLists = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfIdCallback> idCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Passes the raw, untyped ReturnData through unchanged. The listener receives the same seq and
     * result object that arrived here.
     */
    @Override
    public void onMfLocalsLoad(int seq, ReturnData value) {
        // The seq and value are captured in the runnable, but the lists are only read inside
        // deliver. A listener added after this call and before the posted runnable runs still
        // receives the result, and one removed in that gap does not.
        MainThreadRunner.runOnMainThread(new CallbackRunnable(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData retData) {
                // CopyOnWriteArrayList iterators walk a snapshot. A listener that adds or removes
                // listeners inside its callback causes no ConcurrentModificationException, and its
                // change applies only to later deliveries.
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfLocalsLoad(mSeq, retData);
                }
                // Partial listeners are notified after every full listener. For example, with one
                // full listener A and one MfLocalsCallback B, A is called first and then B.
                for (MfLocalsCallback listener : locals) {
                    listener.onMfLocalsLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Routes to full listeners and then to the manifests list, which holds MfSingleCallback
     * implementers.
     */
    @Override
    public void onMfSingleLoad(int seq, ReturnData value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfSingleLoad(mSeq, retData);
                }
                for (MfSingleCallback listener : manifests) {
                    listener.onMfSingleLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * The member list result reaches full listeners and the aMembers list. The same payload type
     * also comes through onMfMemberListLoad, which fans out to a different list.
     */
    @Override
    public void onMFMembersLoad(int seq, ReturnData<List<Member>> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Member>>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<List<Member>> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMFMembersLoad(mSeq, retData);
                }
                for (MfMembersCallback listener : aMembers) {
                    listener.onMFMembersLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Name, description and status updates differ only in which listener method they call. Each
     * one notifies mfs and then the shared updates list.
     */
    @Override
    public void onMfNameUpdate(int seq, ReturnData<UpdateReturnValue> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<UpdateReturnValue> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfNameUpdate(mSeq, retData);
                }
                for (MfUpdateCallback listener : updates) {
                    listener.onMfNameUpdate(mSeq, retData);
                }
            }
        });
    }

    /**
     * Same fan-out as onMfNameUpdate, but it calls onMfDescUpdate on each listener.
     */
    @Override
    public void onMfDescUpdate(int seq, ReturnData<UpdateReturnValue> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<UpdateReturnValue> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfDescUpdate(mSeq, retData);
                }
                for (MfUpdateCallback listener : updates) {
                    listener.onMfDescUpdate(mSeq, retData);
                }
            }
        });
    }

    /**
     * Same fan-out as onMfNameUpdate, but it calls onMfStatusUpdate on each listener.
     */
    @Override
    public void onMfStatusUpdate(int seq, ReturnData<UpdateReturnValue> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<UpdateReturnValue> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfStatusUpdate(mSeq, retData);
                }
                for (MfUpdateCallback listener : updates) {
                    listener.onMfStatusUpdate(mSeq, retData);
                }
            }
        });
    }

    /**
     * Routes a string result to full listeners and then to the strings list.
     */
    @Override
    public void onMfStringLoad(int seq, ReturnData<String> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<String>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<String> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfStringLoad(mSeq, retData);
                }
                for (MfStringCallback listener : strings) {
                    listener.onMfStringLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Delivers a list of ILocal entries to full listeners and then to localLists.
     */
    @Override
    public void onMfLocalListLoad(int seq, ReturnData<List<ILocal>> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<List<ILocal>>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<List<ILocal>> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfLocalListLoad(mSeq, retData);
                }
                for (MfLocalListCallback listener : localLists) {
                    listener.onMfLocalListLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * The payload is an UpdateReturnValue parameterized with long[]. It is handed on as-is, so
     * every listener sees the same array instance.
     */
    @Override
    public void onMfRelationUpdate(int seq, ReturnData<UpdateReturnValue<long[]>> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue<long[]>>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<UpdateReturnValue<long[]>> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfRelationUpdate(mSeq, retData);
                }
                for (MfRelationCallback listener : relations) {
                    listener.onMfRelationUpdate(mSeq, retData);
                }
            }
        });
    }

    /**
     * Relation additions go to the relations list, the same list used for relation updates and
     * removals.
     */
    @Override
    public void onMfRelationAdd(int seq, ReturnData<MfMemRelation> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<MfMemRelation>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<MfMemRelation> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfRelationAdd(mSeq, retData);
                }
                for (MfRelationCallback listener : relations) {
                    listener.onMfRelationAdd(mSeq, retData);
                }
            }
        });
    }

    /**
     * Mirrors onMfRelationAdd but calls onMfRelationRemove on each listener.
     */
    @Override
    public void onMfRelationRemove(int seq, ReturnData<MfMemRelation> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<MfMemRelation>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<MfMemRelation> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfRelationRemove(mSeq, retData);
                }
                for (MfRelationCallback listener : relations) {
                    listener.onMfRelationRemove(mSeq, retData);
                }
            }
        });
    }

    /**
     * Key updates and key loads share the keys list. A key listener must be ready for both
     * methods.
     */
    @Override
    public void onMfKeyUpdate(int seq, ReturnData<UpdateReturnValue> result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue>(seq, result) {
            @Override
            public void deliver(int mSeq, ReturnData<UpdateReturnValue> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfKeyUpdate(mSeq, retData);
                }
                for (MfKeyCallback listener : keys) {
                    listener.onMfKeyUpdate(mSeq, retData);
                }
            }
        });
    }

    /**
     * Routes a list of manifests to full listeners and then to mfLists.
     */
    @Override
    public void onMfListLoad(int seq, ReturnData<List<Manifest>> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Manifest>>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<List<Manifest>> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfListLoad(mSeq, retData);
                }
                for (MfListCallback listener : mfLists) {
                    listener.onMfListLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * A single manifest load goes to mfLoads. onMfKeyLoad carries the same payload type but goes
     * to keys.
     */
    @Override
    public void onMfLoad(int seq, ReturnData<Manifest> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Manifest>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<Manifest> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfLoad(mSeq, retData);
                }
                for (MfLoadCallback listener : mfLoads) {
                    listener.onMfLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Carries a Manifest like onMfLoad, but only key listeners and full listeners receive it.
     */
    @Override
    public void onMfKeyLoad(int seq, ReturnData<Manifest> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Manifest>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<Manifest> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfKeyLoad(mSeq, retData);
                }
                for (MfKeyCallback listener : keys) {
                    listener.onMfKeyLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Routes to mfMemberLists, not to aMembers, even though the payload type matches
     * onMFMembersLoad.
     */
    @Override
    public void onMfMemberListLoad(int seq, ReturnData<List<Member>> value) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Member>>(seq, value) {
            @Override
            public void deliver(int mSeq, ReturnData<List<Member>> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfMemberListLoad(mSeq, retData);
                }
                for (MfMemberListCallback listener : mfMemberLists) {
                    listener.onMfMemberListLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Delivers a Long result to full listeners and then to idCallbacks.
     */
    @Override
    public void onMfIdLoad(int seq, ReturnData<Long> result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Long>(seq, result) {

            @Override
            public void deliver(int mSeq, ReturnData<Long> retData) {
                for (MfAllCallbacks listener : mfs) {
                    listener.onMfIdLoad(mSeq, retData);
                }
                for (MfIdCallback listener : idCallbacks) {
                    listener.onMfIdLoad(mSeq, retData);
                }
            }
        });
    }

    /**
     * Accepts any object and checks it against each callback interface. An object that matches
     * none, null included because instanceof is false for null, is ignored without error. Repeated
     * calls with the same object add it at most once per list.
     */
    public void addListener(Object listener) {
        // A full listener already receives every callback, so it is kept only in one list.
        if (listener instanceof MfAllCallbacks) {
            // contains compares with equals. Two distinct objects that are equal count as one
            // registration.
            if (!mfs.contains(listener))
                mfs.add((MfAllCallbacks) listener);
            return;
        }
        // These checks are independent ifs and not else-ifs, so one object can land in several
        // lists. For example, an object implementing MfKeyCallback and MfLoadCallback goes into
        // keys and mfLoads. It then receives onMfKeyUpdate, onMfKeyLoad and onMfLoad.
        if (listener instanceof MfLocalsCallback) {
            if (!locals.contains(listener))
                locals.add((MfLocalsCallback) listener);
        }
        if (listener instanceof MfSingleCallback) {
            if (!manifests.contains(listener))
                manifests.add((MfSingleCallback) listener);
        }
        if (listener instanceof MfKeyCallback) {
            if (!keys.contains(listener))
                keys.add((MfKeyCallback) listener);
        }
        if (listener instanceof MfStringCallback) {
            if (!strings.contains(listener))
                strings.add((MfStringCallback) listener);
        }
        if (listener instanceof MfMembersCallback) {
            if (!aMembers.contains(listener))
                aMembers.add((MfMembersCallback) listener);
        }
        if (listener instanceof MfUpdateCallback) {
            if (!updates.contains(listener))
                updates.add((MfUpdateCallback) listener);
        }
        if (listener instanceof MfListCallback) {
            if (!mfLists.contains(listener))
                mfLists.add((MfListCallback) listener);
        }
        if (listener instanceof MfRelationCallback) {
            if (!relations.contains(listener))
                relations.add((MfRelationCallback) listener);
        }
        if (listener instanceof MfLocalListCallback) {
            if (!localLists.contains(listener))
                localLists.add((MfLocalListCallback) listener);
        }
        if (listener instanceof MfLoadCallback) {
            if (!mfLoads.contains(listener))
                mfLoads.add((MfLoadCallback) listener);
        }
        if (listener instanceof MfMemberListCallback) {
            if (!mfMemberLists.contains(listener))
                mfMemberLists.add((MfMemberListCallback) listener);
        }
        // Order matches no delivery order. Each callback reads only its own list, so the order of
        // these checks does not change what a listener receives.
        if (listener instanceof MfIdCallback) {
            if (!idCallbacks.contains(listener)) {
                idCallbacks.add((MfIdCallback) listener);
            }
        }
    }

    /**
     * Undoes addListener for the same object. Removing an object that was never registered, or
     * passing null, leaves every list unchanged.
     */
    public void removeListener(Object listener) {
        // A full listener was stored only in mfs, so returning right after removing it from mfs
        // matches how it was added.
        if (listener instanceof MfAllCallbacks) {
            mfs.remove(listener);
            return;
        }
        // Removal runs against every list whose interface the object implements. This clears each
        // entry added by the matching addListener call.
        if (listener instanceof MfLocalsCallback) {
            locals.remove(listener);
        }
        if (listener instanceof MfSingleCallback) {
            manifests.remove(listener);
        }
        if (listener instanceof MfKeyCallback) {
            keys.remove(listener);
        }
        if (listener instanceof MfStringCallback) {
            strings.remove(listener);
        }
        if (listener instanceof MfMembersCallback) {
            aMembers.remove(listener);
        }
        if (listener instanceof MfLocalListCallback) {
            localLists.remove(listener);
        }
        if (listener instanceof MfRelationCallback) {
            relations.remove(listener);
        }
        if (listener instanceof MfUpdateCallback) {
            updates.remove(listener);
        }
        if (listener instanceof MfListCallback) {
            mfLists.remove(listener);
        }
        if (listener instanceof MfLoadCallback) {
            mfLoads.remove(listener);
        }
        if (listener instanceof MfMemberListCallback) {
            mfMemberLists.remove(listener);
        }
        // remove uses equals, like contains in addListener, so an equal but distinct object also
        // removes the stored entry.
        if (listener instanceof MfIdCallback) {
            idCallbacks.remove(listener);
        }
    }
}
