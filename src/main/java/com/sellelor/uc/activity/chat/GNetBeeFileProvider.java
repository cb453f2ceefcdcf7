package com.sellelor.uc.activity.chat;

import android.support.v4.content.FileProvider;

/**
 * 应用自定义的FileProvider
 */

public class GNetBeeFileProvider extends FileProvider
{
}
