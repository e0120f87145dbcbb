package com.valtalia.base.frame.mosby.delegate;

/** The presenter side: it holds its view from attachView until detachView. */
public interface MvpPresenter<V extends MvpView> {
    void attachView(V view);

    void detachView();
}
