/*
 * Receives the outcome of log packaging: either the created zip with its log directory, or a call
 * with no package.
 */
package com.neusoft.si.base.core.logger;

import java.io.File;

/**
 * 网络日志打包结果的监听
 */
public interface HttpLoggerPackageFinishListener {

    void onPackageFinish(File zip, File logDir);

    void onPackageNull();
}
