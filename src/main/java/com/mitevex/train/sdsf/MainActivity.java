/*
 * Hosts the React Native screen whose JS component is registered as sdsf.
 */
package com.mitevex.train.sdsf;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    /**
     * 主页面 JS 组件名
     */
    @Override
    protected String getMainComponentName() {
        return "sdsf";
    }
}
