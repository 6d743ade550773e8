package com.torrator.qingyan;

import androidx.core.content.FileProvider;

/**
 * 自定义 FileProvider
 */
public class AMFileProvider extends FileProvider {
}
