package com.evralix.mvp_view.iview;

/**
 * Nickname change: resultCode 0 means the server stored the new name.
 */
public interface IChangeNickNameView {

    void onPreChange();

    void onChangeResult(int resultCode);
}
