/*
 * Test-only application subclass that changes just the startup order: SoLoader's test mode is
 * switched on before the inherited onCreate runs.
 */
package kr.tordania.android.quotesfix.infrastructure;

import com.facebook.soloader.SoLoader;

/**
 * The host's adaptation: Robolectric has no native library folder for SoLoader, so it is put in
 * test mode before the app initialises Fresco.
 */
public class TestQNFApplication extends QNFApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
