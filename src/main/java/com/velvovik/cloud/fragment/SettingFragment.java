/*
 * Account settings screen that shows name, email, phone, avatar, app version, local cache size and
 * an enterprise usage entry, and dispatches each row to an edit activity or dialog. Name and phone
 * edits come back through onActivityResult, update the text at once and then reload the account on
 * a background task. An avatar change runs in stages: camera or picker, then a crop app, then a
 * PNG upload, with photoUri shared between the stages. Enterprise usage requests reply through
 * onResult, and onDetach cancels the stored avatar and enterprise tasks.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.BlankActivity;
import com.velvovik.cloud.activitys.PasswordModifyActivity;
import com.velvovik.cloud.activitys.PhoneModifyActivity;
import com.velvovik.cloud.activitys.SystemSettingActivity;
import com.velvovik.cloud.activitys.UserFeedbackActivity;
import com.velvovik.cloud.activitys.UserNameModifyActivity;
import com.velvovik.cloud.activitys.UserSecurityActivity;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.LoadingAvatarView;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every row and as the HttpEngine callback for enterprise info
 * requests.
 */
public class SettingFragment extends BaseSettingFragment implements View.OnClickListener, HttpEngine.ResultCallback {
    /**
     * View references bound in initViews; they stay null until onCreateView runs, so the refresh
     * methods must not be called before then.
     */
    LoadingAvatarView avatarView;
    TextView nameText;
    TextView accountText;
    TextView versionText;
    TextView cacheText;
    TextView phoneText;
    RelativeLayout headLayout;
    RelativeLayout nameLayout;
    RelativeLayout passwordLayout;
    RelativeLayout systemLayout;
    RelativeLayout cacheLayout;
    SwitchButton checkVersionSwitch;
    RelativeLayout phoneLayout;
    RelativeLayout securityLayout;
    RelativeLayout feedbackLayout;
    LinearLayout contentUsageLayout;

    /**
     * Enterprises read from the local mount database; refreshEntUsage sets it and the usage bottom
     * sheet iterates it, so it must be set before the usage row is clicked.
     */
    private ArrayList<EntData> entList;
    /**
     * Pending enterprise info request, also handed to the loading dialog; cancelled in onDetach.
     */
    private AsyncTask requestTask;
    /**
     * Pending avatar upload, cancelled in onDetach so its callback does not touch views after
     * detach.
     */
    private AsyncTask avatarTask;
    /**
     * Request codes for the three avatar stages; the name and phone edits use the literal codes
     * 1011 and 1202 in onClick and onActivityResult.
     */
    private static final int REQUEST_CODE_CAPTURE_AVATAR = 1;
    private static final int REQUEST_CODE_CROP_AVATAR = 2;
    private static final int REQUEST_CODE_SELECT_AVATAR = 3;
    /**
     * Image being cropped: set to the temp capture file before the camera starts, or replaced by
     * the picked image's uri, then passed to the crop intent; the crop result also reads its path
     * to delete the temp file.
     */
    private Uri photoUri;
    /**
     * Start empty so the edit activities receive a non-null extra even when no account info is
     * held.
     */
    private String accountName = "";
    private String accountPhone = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the view to the container.
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        setHasOptionsMenu(true);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        avatarView = (LoadingAvatarView) rootView.findViewById(R.id.user_head_iv);
        nameText = (TextView) rootView.findViewById(R.id.tv_setting_name);
        accountText = (TextView) rootView.findViewById(R.id.tv_setting_account);
        versionText = (TextView) rootView.findViewById(R.id.tv_setting_version);
        cacheText = (TextView) rootView.findViewById(R.id.setting_cache_tv);
        phoneText = (TextView) rootView.findViewById(R.id.tv_setting_phone);
        headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_head);
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_name);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_password);
        systemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_system);
        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_cache);
        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_cache);
        checkVersionSwitch = (SwitchButton) rootView.findViewById(R.id.btn_setting_check_version);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_phone);
        contentUsageLayout = (LinearLayout) rootView.findViewById(R.id.content_usage_ll);
        securityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_security);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_feedback);

        // Fills the rows from current data on every view creation, before any listener is
        // attached.
        refreshAccountInfo();
        refreshEntUsage();
        refreshCacheSize();

        // The usage row is not wired here; refreshEntUsage attaches its listener only when at
        // least one enterprise exists.
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    /**
     * Reads the account CloudApi currently holds; when it is null the name, email, phone and
     * avatar keep whatever they showed before, but the version label is set in either case.
     */
    private void refreshAccountInfo() {
        AccountInfoData account = CloudApi.getInstance().getAccountInfo();
        if (account != null) {
            accountName = account.getMemberName();
            accountPhone = account.getMemberPhone();
            nameText.setText(account.getMemberName());
            accountText.setText(account.getEmail());
            avatarView.bindImage(account.getMemberId(), account.getMemberName());

            // TextUtils.isEmpty covers both null and "", so either shows the not-set string
            // instead of a blank row.
            if (TextUtils.isEmpty(accountPhone)) {
                phoneText.setText(R.string.main_setting_no_set);
            } else {
                phoneText.setText(accountPhone);
            }
        }
        versionText.setText(AppInfo2.getVersionName(getActivity()));
    }

    private void refreshEntUsage() {
        entList = MountDataBaseManager.getInstance().queryEnts(false);
        // At least one enterprise shows the row and makes it clickable; an empty list hides it
        // with GONE so it takes no space.
        if (entList.size() > 0) {
            contentUsageLayout.setVisibility(View.VISIBLE);
            contentUsageLayout.setOnClickListener(this);
        } else {
            contentUsageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs initAccount on a background thread and, only when it returns true, refreshes the rows
     * in onPostExecute on the UI thread; used after a name or phone edit returns OK.
     */
    public void reloadAccountAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return loadAccount(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                refreshAccount(aBoolean);
            }

            protected Boolean loadAccount(Void... voids) {
                return CloudApi.getInstance().initAccount();
            }

            protected void refreshAccount(Boolean aBoolean) {
                // Called from onPostExecute, so the super call and the refresh run on the UI
                // thread.
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    refreshAccountInfo();
                }
            }
        }.execute();
    }

    /**
     * Shows a placeholder until YKConfig reports the size; the callback parses the result's string
     * form as a long byte count, so a non-numeric result would throw NumberFormatException.
     */
    private void refreshCacheSize() {
        cacheText.setText(R.string.computing);
        YKConfig.calculateCacheSize(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                long bytes = Long.parseLong(result.toString());
                cacheText.setText(AppInfo2.formatSize(getActivity(), bytes));
            }
        });
    }

    @Override
    public void loadIfNeeded() {
        if (!watermarkEnabled) {
            refreshAccountInfo();
            refreshEntUsage();
            refreshCacheSize();
            // getView() is non-null only after onCreateView, so this must not be called before the
            // view exists.
            getView().findViewById(R.id.ll_setting_check_version).setVisibility(View.GONE);
            watermarkEnabled = true;
        }
    }

    @Override
    public void refreshData() {
        refreshAccountInfo();
        refreshEntUsage();
        refreshCacheSize();
    }

    @Override
    public void forceReload() {
        // Clearing the flag first makes the following loadIfNeeded call run its full refresh.
        watermarkEnabled = false;
        loadIfNeeded();
    }

    @Override
    public void onResult(int category, Object obj, int errorCode) {
        DialogUtils2.dismissLoadingDialog(getActivity());
        if (errorCode == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        if (category == 156) {
            // A null object shows the connect-failed toast; code 200 passes the EntData to
            // BlankActivity under "ent_data", and any other code shows the error message it
            // carries.
            if (obj != null) {
                EntData entData = (EntData) obj;
                if (entData.getCode() == 200) {
                    Intent intent = new Intent(getActivity(), BlankActivity.class);
                    intent.putExtra("ent_data", entData);
                    startActivity(intent);
                } else {
                    DialogUtils2.showText(entData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * Stores the task so onDetach can cancel it and hands it to the loading dialog; the answer
     * arrives in onResult.
     */
    private void requestEntUsage(int entId) {
        requestTask = CloudApi.getInstance().getEntInfoAsync(this, entId);
        DialogUtils2.showLoadingDialog(getActivity(), getString(R.string.dialog_loading), requestTask);
    }

    @Override
    public void onClick(View view) {
        // A view tagged with EntData requests that enterprise's usage directly, before any
        // id-based dispatch.
        Object object = view.getTag();
        if (object instanceof EntData) {
            EntData entData = (EntData) object;
            requestEntUsage(entData.getEntId());
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.rl_setting_head) {
            changeAvatar();
        } else if (viewId == R.id.rl_setting_name) {
            Intent nameModifyIntent = new Intent(getActivity(), UserNameModifyActivity.class);
            nameModifyIntent.putExtra("member_name", accountName);
            // The name edit returns under 1011; onActivityResult reads the new name from the
            // "member_name" extra.
            startActivityForResult(nameModifyIntent, 1011);
        } else {
            if (viewId == R.id.rl_setting_phone) {
                Intent intent = new Intent(getActivity(), PhoneModifyActivity.class);
                intent.putExtra("member_phone", accountPhone);
                // The phone edit returns under 1202; onActivityResult reads the new phone from the
                // "member_phone" extra.
                startActivityForResult(intent, 1202);
            } else if (viewId == R.id.rl_setting_password) {
                startActivity(new Intent(getActivity(), PasswordModifyActivity.class));
            } else if (viewId == R.id.rl_setting_cache) {
                // The callback reports success and recomputes the size, so the row shows the cache
                // after clearing.
                DialogUtil.showClearCacheDialog(getActivity(), new OnResultListener() {
                    @Override
                    public void onResult() {
                        DialogUtils2.showText(String.format(getString(R.string.action_succuss), getString(R.string.clear_cache)));
                        refreshCacheSize();
                    }
                });
            } else if (viewId == R.id.rl_setting_system) {
                startActivity(new Intent(getActivity(), SystemSettingActivity.class));
            } else if (viewId == R.id.rl_setting_security) {
                startActivity(new Intent(getActivity(), UserSecurityActivity.class));
            } else if (viewId == R.id.rl_setting_feedback) {
                startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
            } else if (viewId == R.id.content_usage_ll) {
                // The sheet starts from an empty menu resource; the listener passes which to
                // requestEntUsage as an enterprise id, matching the item ids added below.
                BottomSheet bottomSheet = new BottomSheet.Builder(getActivity())
                        .title(R.string.main_setting_ent_usage_title)
                        .sheet(R.menu.menu_sheet_empty)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestEntUsage(which);
                            }
                        }).build();
                // One menu entry per enterprise, keyed by its id
                Menu menu = bottomSheet.getMenu();
                for (EntData entData : entList) {
                    menu.add(0, entData.getEntId(), 0, entData.getEntName());
                }
                bottomSheet.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera wrote to the temp file already held in photoUri, so cropping can start at
            // once.
            case REQUEST_CODE_CAPTURE_AVATAR:
                if (resultCode == Activity.RESULT_OK) {
                    cropAvatar();
                }
                break;
            case REQUEST_CODE_SELECT_AVATAR:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image's uri replaces photoUri so the crop stage works on it.
                    photoUri = data.getData();
                    cropAvatar();
                }
                break;
            case REQUEST_CODE_CROP_AVATAR:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop intent asked for return-data, so the cropped bitmap comes back
                    // inline under "data"; a missing bundle or bitmap skips the upload.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        final Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            // Upload the cropped avatar as PNG
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            ByteArrayInputStream is = new ByteArrayInputStream(bos.toByteArray());
                            // The spinner stays on until the upload callback clears it on each
                            // path it handles.
                            avatarView.setLoading(true);
                            // The upload reads from the in-memory PNG bytes, not from photoUri, so
                            // the file deletion below does not affect it.
                            avatarTask = CloudApi.getInstance().uploadAvatarAsync(new HttpEngine.ResultCallback() {
                                @Override
                                public void onResult(int category, Object obj, int errorCode) {
                                    if (errorCode == 1) {
                                        avatarView.setLoading(false);
                                        DialogUtils2.showToast(R.string.tip_net_is_not_available);
                                        return;
                                    }

                                    // Only category 106 is handled; the spinner is cleared
                                    // whether or not a response object arrives.
                                    if (category == 106) {
                                        if (obj != null) {
                                            BaseData avatar = (BaseData) obj;
                                            if (avatar.getCode() == 200) {
                                                // On success the bitmap is saved locally and shown,
                                                // and the host activity's result is set to OK.
                                                avatarView.bindImage(AppInfo2.saveBitmap(bitmap, getActivity(), false));
                                                getActivity().setResult(Activity.RESULT_OK);
                                            } else {
                                                DialogUtils2.showText(avatar.getErrorMsg());
                                            }
                                            avatarView.setLoading(false);
                                        } else {
                                            avatarView.setLoading(false);
                                            DialogUtils2.showToast(R.string.tip_connect_server_failed);
                                        }
                                    }
                                }
                            }, is);
                        }
                    }
                    // Runs whether or not an upload started; the path comparison deletes only the
                    // temp capture file, so an image picked from the gallery is never removed.
                    File file = new File(photoUri.getPath());
                    if (file.exists() && file.getAbsolutePath().equals(new File(YKConfig.getAvatarTempPath()).getAbsolutePath())) {
                        file.delete();
                    }
                }
                break;
            case 1011:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the returned name at once, then reloads the account so the other rows
                    // catch up.
                    accountName = data.getStringExtra("member_name");
                    nameText.setText(accountName);
                    reloadAccountAsync();
                }
                break;
            case 1202:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the returned phone at once, then reloads the account so the other rows
                    // catch up.
                    accountPhone = data.getStringExtra("member_phone");
                    phoneText.setText(accountPhone);
                    reloadAccountAsync();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 of upload_avatar_select_images opens the camera and any other position opens an
     * image picker; both lead through onActivityResult to cropAvatar.
     */
    public void changeAvatar() {
        AlertDialogBuilder dialogBuilder = AlertDialogBuilder.create(getActivity());
        dialogBuilder.setTitleText(getString(R.string.upload_avatar_change_avatar));
        dialogBuilder.setItemsRes(R.array.upload_avatar_select_images);
        dialogBuilder.setItemCallback(new AlertDialogBuilder.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(YKConfig.getAvatarTempPath());
                    // Creates the temp file's directory first so the camera app has somewhere to
                    // write its output.
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }
                    // Set before launch so the capture result branch can crop this file without
                    // reading the returned intent.
                    photoUri = Uri.fromFile(file);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // If no camera activity exists the exception is only printed and nothing else
                    // happens.
                    try {
                        captureIntent.putExtra("return-data", true);
                        startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE_AVATAR);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Below API 19 a chooser over ACTION_GET_CONTENT is shown; from API 19 on,
                    // ACTION_PICK is sent against the external image store.
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.tip_select_file_tool)),
                                REQUEST_CODE_SELECT_AVATAR);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_SELECT_AVATAR);
                    }
                }
            }
        });

        dialogBuilder.build().show();
    }

    /**
     * Queries activities for the crop action with only a MIME type set; zero matches shows a toast
     * and stops, one match is launched directly, and more than one shows a chooser of crop apps.
     */
    private void cropAvatar() {
        final ArrayList<CropAppItem> apps = new ArrayList<>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<android.content.pm.ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {
            DialogUtils2.showToast(R.string.upload_avartar_cant_find_any_crop_app);
            return;
        } else {
            // Data and extras are added only after the query; they ask for a 1:1, 200 by 200 crop
            // returned inline as a bitmap, which the crop result branch reads.
            intent.setData(photoUri);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                // Copies the shared intent and pins it to the single match, so no system chooser
                // appears.
                Intent cropIntent = new Intent(intent);
                android.content.pm.ResolveInfo res = list.get(0);

                cropIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(cropIntent, REQUEST_CODE_CROP_AVATAR);
            } else {
                // Several crop apps: let the user pick one
                for (android.content.pm.ResolveInfo res : list) {
                    final CropAppItem item = new CropAppItem();

                    item.label = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each item gets its own copy, because setComponent would otherwise overwrite
                    // the same intent for every app.
                    item.intent = new Intent(intent);
                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    apps.add(item);
                }
                CropAppAdapter adapter = new CropAppAdapter(getActivity(), apps);
                AlertDialogBuilder builder = AlertDialogBuilder.create(getActivity());
                builder.setTitleText(getString(R.string.upload_avartar_select_crop_tools));
                builder.setAdapter(adapter);
                builder.setItemCallback(new AlertDialogBuilder.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // apps is filled in the same order as the adapter, so position selects the
                        // intent of the row that was tapped.
                        startActivityForResult(apps.get(position).intent, REQUEST_CODE_CROP_AVATAR);
                    }
                });
                builder.build().show();
            }
        }
    }

    /**
     * Label, icon and explicit crop intent for one app in the crop chooser.
     */
    public class CropAppItem {
        public CharSequence label;
        public Drawable icon;
        public Intent intent;
    }

    /**
     * Adapter for the crop chooser that renders each CropAppItem with its icon and label.
     */
    public class CropAppAdapter extends ArrayAdapter<CropAppItem> {
        private ArrayList<CropAppItem> items;
        private LayoutInflater inflater;

        public CropAppAdapter(Context context, ArrayList<CropAppItem> cropItems) {
            super(context, R.layout.crop_selector, cropItems);
            this.items = cropItems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.crop_selector, null);
            }
            CropAppItem item = items.get(position);
            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.label);
                return convertView;
            }
            return null;
        }
    }

    /**
     * Sends a broadcast with ACTION_REFRESH_SETTING through the given context; no receiver for it
     * is registered in this class.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(BroadcastIntents.ACTION_REFRESH_SETTING);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a pending avatar upload or enterprise request so its callback does not run after detach.
        if (avatarTask != null) {
            avatarTask.cancel(true);
        }
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }
}
