package com.valtefen.ta.sc.qa;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity: it shows the React Native root component.
 */
public class MainActivity extends ReactActivity {

    /**
     * The name of the component that the JavaScript bundle registers: the app's name.
     */
    @Override
    protected String getMainComponentName() {
        return "Security";
    }
}
