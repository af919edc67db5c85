package com.neusoft.gopayyt.function.provider;

import android.support.v4.content.FileProvider;

/**
 * 应用自己的 FileProvider（authority：com.neusoft.gopayyt.GopayFileProvider，路径见 res/xml/views_file_paths.xml），
 * 用于把拍照文件、更新安装包以 content:// 形式交给相机与安装程序。
 * 单独成类，避免与其他库声明的 FileProvider 冲突。
 */
public class MyFileProvider extends FileProvider {
}
