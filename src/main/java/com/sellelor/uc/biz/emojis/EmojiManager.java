package com.sellelor.uc.biz.emojis;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 动态表情管理: the catalogue of the dynamic emoji packages and the lookups of the chat screens.
 * <p>
 * The catalogue is the asset {@link #CATALOG_ASSET}, a JSON array of packages:
 * {"type", "iconUrl", "isLocal", "items": [{"index", "name", "localizedName", "imageUrl", "gifPath",
 * "path", "isAsset"}]}. Without it there are no dynamic emoji; a received emoji is then loaded
 * from the emoji server (setEmojiAddress).
 */
public class EmojiManager
{
    private static final String TAG = "EmojiManager";

    public static final String CATALOG_ASSET = "dyemoji/emojis.json";

    private Context context;

    private List<DynamicEmojiGroup> dynamicEmojis = Collections.emptyList();

    /** 表情服务器地址(登录返回) */
    private String emojiAddress;

    private EmojiManager()
    {
    }

    private static class InstanceHolder
    {
        private static final EmojiManager INSTANCE = new EmojiManager();
    }

    public static EmojiManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载表情目录
     */
    public synchronized void init(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String json = readAsset(this.context, CATALOG_ASSET);
        dynamicEmojis = json == null ? Collections.<DynamicEmojiGroup>emptyList() : parseCatalog(json);
        LogUtil.info(TAG, "init->%d dynamic emoji packages", dynamicEmojis.size());
    }

    public void setEmojiAddress(String emojiAddress)
    {
        this.emojiAddress = emojiAddress;
    }

    public String getEmojiAddress()
    {
        return emojiAddress;
    }

    public List<DynamicEmojiGroup> getDynamicEmojis()
    {
        return dynamicEmojis;
    }

    public DynamicEmojiItem getEmojiItem(String packageId, int emIndex)
    {
        for (DynamicEmojiGroup group : dynamicEmojis)
        {
            if (group.packageId != null && group.packageId.equals(packageId))
            {
                for (DynamicEmojiItem item : group.items)
                {
                    if (item.index == emIndex)
                    {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 表情在表情服务器上的地址: address/packageId/emIndex; null while no address is known.
     */
    public String getEmojiUrl(String packageId, int emIndex)
    {
        if (TextUtils.isEmpty(emojiAddress) || TextUtils.isEmpty(packageId))
        {
            return null;
        }
        String base = emojiAddress.endsWith("/") ? emojiAddress : emojiAddress + "/";
        return base + packageId + "/" + emIndex;
    }

    /**
     * 表情的名称(会话列表、通知中显示), in the language of the device; null for an unknown emoji.
     */
    public String getEmojiDesc(Context context, String packageId, int emIndex)
    {
        DynamicEmojiItem item = getEmojiItem(packageId, emIndex);
        if (item == null)
        {
            return null;
        }
        return displayName(context, item);
    }

    /**
     * 输入的文字是否正好是一个表情的名称(忽略大小写), e.g. typing a name offers its GIF.
     */
    public DynamicEmojiItem matchEmoji(Context context, String text)
    {
        if (text == null || TextUtils.isEmpty(text.trim()))
        {
            return null;
        }
        String key = text.trim();
        for (DynamicEmojiGroup group : dynamicEmojis)
        {
            for (DynamicEmojiItem item : group.items)
            {
                if (key.equalsIgnoreCase(item.name) || key.equalsIgnoreCase(item.localizedName))
                {
                    return item;
                }
            }
        }
        return null;
    }

    static String displayName(Context context, DynamicEmojiItem item)
    {
        // name is the Chinese name, localizedName the name in the other languages.
        if ("zh".equals(Locale.getDefault().getLanguage()) || TextUtils.isEmpty(item.localizedName))
        {
            return item.name;
        }
        return item.localizedName;
    }

    static List<DynamicEmojiGroup> parseCatalog(String json)
    {
        List<DynamicEmojiGroup> groups = new ArrayList<DynamicEmojiGroup>();
        try
        {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.getJSONObject(i);
                DynamicEmojiGroup group = new DynamicEmojiGroup();
                group.type = obj.optString("type", null);
                group.packageId = obj.optString("packageId", group.type);
                group.iconUrl = obj.optString("iconUrl", null);
                group.isLocal = obj.optBoolean("isLocal", true);
                JSONArray items = obj.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++)
                {
                    JSONObject io = items.getJSONObject(j);
                    DynamicEmojiItem item = new DynamicEmojiItem();
                    item.packageId = group.packageId;
                    item.index = io.optInt("index", j);
                    item.name = io.optString("name", null);
                    item.localizedName = io.optString("localizedName", null);
                    item.imageUrl = io.optString("imageUrl", null);
                    item.gifPath = io.optString("gifPath", null);
                    item.path = io.optString("path", item.gifPath);
                    item.isAsset = io.optBoolean("isAsset", group.isLocal);
                    group.items.add(item);
                }
                groups.add(group);
            }
        }
        catch (Exception e)
        {
            LogUtil.warn(TAG, "parseCatalog->invalid catalogue: %s", e.getMessage());
        }
        return groups;
    }

    private static String readAsset(Context context, String name)
    {
        InputStream in = null;
        try
        {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            LogUtil.info(TAG, "readAsset->no %s", name);
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }
}
