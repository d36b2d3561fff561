package com.evralix.mvp_view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

/**
 * Base of the app's fragments. The view is inflated from getContentView and handed to
 * findViews; once it is in place initViews and initLisenter run.
 */
public abstract class BaseFragment extends Fragment {

    /** Set once the view is gone; late network answers check it. */
    public boolean ViewHadDestroy;

    public abstract int getContentView();

    public abstract void findViews(View view);

    public abstract void initViews();

    public abstract void initLisenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewHadDestroy = false;
        View view = inflater.inflate(getContentView(), container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initLisenter();
    }

    @Override
    public void onDestroyView() {
        ViewHadDestroy = true;
        super.onDestroyView();
    }

    /**
     * Tells the user why a server request failed. Code 100001 (signed in on another device)
     * clears the token and opens the login screen; codes without a message, such as 0, show
     * nothing.
     */
    public void visitHttpResult(int errorCode) {
        int errorCodeStrRes = RonStringUtils.getErrorCodeStrRes(errorCode);
        if (errorCodeStrRes == 0 || getActivity() == null) {
            return;
        }
        if (errorCode == 100001) {
            GduApplication.getSingleApp().setToken("");
            Intent loginIntent = new Intent(getActivity(), LoginAndRegisterActivity.class);
            loginIntent.putExtra("LoginAnotherDevice", true);
            startActivity(loginIntent);
        } else {
            new DialogUtils(getActivity()).Toast(getString(errorCodeStrRes));
        }
    }
}
