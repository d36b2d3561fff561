package com.evralix.mvp_view.iview;

/**
 * Bind screens (mail or phone): verify checks the input and starts the binding.
 */
public interface IBindView {

    void verify();
}
