package com.xiaomi.cloudkit.filesync.provider;

import androidx.core.content.FileProvider;

/**
 * 自定义实现的fileprovider类
 */
public final class CloudKitFileProvider extends FileProvider {
}
