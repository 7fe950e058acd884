package com.tellania.activity.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tellania.dialog2.BaseAlertDialog;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.http.XXBaseResponse;

/**
 * Contract for fragments. Request results and dialog buttons arrive through these abstract
 * methods; loadData runs when the fragment's tab is shown.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * No-op by default; override to load content when the tab is shown.
     */
    public void loadData() {

    }

    public abstract void onSuccess(AsyncHttpHandler handler,
            XXBaseResponse response);
    
    public abstract void onFinish(AsyncHttpHandler handler);
    
    public abstract void onRequestError(AsyncHttpHandler handler,
            Throwable error);

    /**
     * No-op by default; override to reload content.
     */
    public void refresh() {

    }
    
    /**
     * Overrides the framework method with an empty body, so results are ignored unless a subclass
     * overrides it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    public abstract void onPositive(BaseAlertDialog dialog);

    public abstract void onNegative(BaseAlertDialog dialog);
}
