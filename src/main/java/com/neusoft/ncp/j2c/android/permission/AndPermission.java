/*
 * Builds permission requests from a context. with wraps the context in a ContextSource, and
 * Options hands that one source to every request it creates; the caller then configures and starts
 * the returned request. The runtime branch yields PermissionRequest objects, or an AllRequest for
 * the settings page, while setting() leads to the write-settings flow.
 */
package com.neusoft.ncp.j2c.android.permission;

import android.content.Context;
import android.support.annotation.NonNull;

import com.neusoft.ncp.j2c.android.permission.runtime.PermissionRequest;
import com.neusoft.ncp.j2c.android.permission.runtime.option.RuntimeOption;
import com.neusoft.ncp.j2c.android.permission.runtime.setting.AllRequest;
import com.neusoft.ncp.j2c.android.permission.runtime.setting.SettingRequest;
import com.neusoft.ncp.j2c.android.permission.setting.Setting;
import com.neusoft.ncp.j2c.android.permission.source.ContextSource;
import com.neusoft.ncp.j2c.android.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请的入口：AndPermission.with(context).runtime().permission(...).onGranted(...).onDenied(...).start()
 */
public class AndPermission {

    /**
     * A new Options and source are created on each call, and nothing is cached between calls.
     */
    public static Options with(Context context) {
        return new Options(new ContextSource(context));
    }

    /**
     * 可申请的权限种类：运行时权限、系统设置的写权限
     */
    public static class Options {
        private final Source source;

        Options(Source source) {
            this.source = source;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption() {
                @Override
                public PermissionRequest permission(@NonNull String... permissions) {
                    return new PermissionRequest(source, permissions);
                }

                @Override
                public PermissionRequest permission(@NonNull String[]... groups) {
                    // Groups are flattened in order with duplicates kept, so {A, B} and {B, C}
                    // yield A, B, B, C; an empty group adds nothing.
                    List<String> all = new ArrayList<String>();
                    for (String[] group : groups) {
                        all.addAll(Arrays.asList(group));
                    }
                    return new PermissionRequest(source, all.toArray(new String[all.size()]));
                }

                @Override
                public SettingRequest setting() {
                    // The settings-page request gets the same source that runtime permission
                    // requests use.
                    return new AllRequest(source);
                }
            };
        }

        /**
         * Unlike runtime().setting(), this returns the Setting entry point rather than an
         * AllRequest.
         */
        public Setting setting() {
            return new Setting(source);
        }
    }
}
