/*
 * Wires each subclass to the application's shared Bus and QnfApi in onCreate and ties its bus
 * registration to the fragment's create-to-destroy span, so subscriber methods of subclasses get
 * events even while the fragment's view is gone.
 */
package kr.tordania.android.quotesfix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;

/**
 * Base for the main screen's fragments. It takes the shared event bus and API service on creation
 * and stays registered on the bus until it is destroyed.
 */
public class BaseFragment extends Fragment {
    protected QNFApplication app;
    protected Bus eventBus;
    protected QnfApi apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QNFApplication.getInstance();
        eventBus = app.getEventBus();
        apiService = app.getApiService();
        // Registered last, once the fields are set, because the bus may call subscriber methods
        // that use them.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
