/*
 * Supplies the React packages the app loads: React Native's main package plus four library
 * packages, built anew on each getPackages call; the constructor ignores its host.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.garretec.smartidreader.SmartIDPackage;
import com.garvoto.HapticFeedbackPackage;
import com.talnonor.TalnoNorPackage;

import dvtd.biometric.reader.BiometricScanningPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autolinked packages: React Native's own and those of the libraries in this repository.
 */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // A fresh mutable ArrayList on each call, so a caller can add packages of its own without
        // changing what later calls return.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new HapticFeedbackPackage(),
                new SmartIDPackage(),
                new TalnoNorPackage(),
                new BiometricScanningPackage()));
    }
}
