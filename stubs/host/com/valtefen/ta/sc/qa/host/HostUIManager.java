package com.valtefen.ta.sc.qa.host;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.List;

/**
 * Stand-in for the part of React Native's UI manager that JavaScript's batches drive: addUIBlock
 * runs its block on the UI thread against the views that the host made by tag.
 */
public class HostUIManager extends UIManagerModule {

    final NativeViewHierarchyManager views;

    public HostUIManager(ReactApplicationContext context, List<ViewManager> viewManagers) {
        super(context, viewManagers, -1);
        views = new NativeViewHierarchyManager(new ViewManagerRegistry(viewManagers));
    }

    @Override
    public void addUIBlock(UIBlock block) {
        UiThreadUtil.runOnUiThread(() -> block.execute(views));
    }
}
