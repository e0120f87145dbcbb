/*
 * Holds a single view reference for a presenter. attachView replaces any earlier view without
 * detaching it, and subclasses reach it through getView, guarding with isViewAttached.
 */
package com.pelmebex.common.base;

import com.valtalia.base.frame.mosby.delegate.MvpPresenter;
import com.valtalia.base.frame.mosby.delegate.MvpView;

/** Presenter base: the view is null before attachView and after detachView. */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
